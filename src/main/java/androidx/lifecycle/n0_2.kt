package androidx.lifecycle

// Makes the saved-state holder for an owner (androidx SavedStateHandleSupport under R8's name).
object n0_2 {
    fun c(owner: y0): q0_2 = q0_2()
}
