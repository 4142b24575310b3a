/*
 * Singleton factory that ignores the given extras and returns a fresh SavedStateHandlesVM per
 * call.
 */
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras

class m0_2 : (CreationExtras) -> SavedStateHandlesVM {
    override fun invoke(receiver: CreationExtras): SavedStateHandlesVM = SavedStateHandlesVM()

    companion object {
        @JvmField
        val c = m0_2()
    }
}
