// Stands in for androidx SavedStateHandleSupport: makes the saved-state holder for an owner.
package androidx.lifecycle

/**
 * Each read makes a new holder, unlike androidx, which keeps one per owner in its view-model
 * store.
 */
val ViewModelStoreOwner.savedStateHandlesVM: SavedStateHandlesVM
    get() = SavedStateHandlesVM()
