package androidx.lifecycle

class m0_2 : (w0.c_2) -> q0_2 {
    override fun invoke(receiver: w0.c_2): q0_2 = q0_2()

    companion object {
        @JvmField
        val c = m0_2()
    }
}
