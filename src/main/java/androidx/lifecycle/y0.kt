package androidx.lifecycle

// An owner of view-model state (androidx ViewModelStoreOwner under R8's name).
interface y0
