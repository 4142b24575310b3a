// Stands in for androidx ViewModelStoreOwner: an owner of view-model state.
package androidx.lifecycle

/**
 * Declares no viewModelStore, unlike androidx's interface.
 */
interface ViewModelStoreOwner
