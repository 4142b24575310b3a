// Stands in for androidx SavedStateHandlesVM: the saved-state holder of a view-model store owner.
package androidx.lifecycle

/**
 * Not a ViewModel and holds no handles, unlike androidx's, which keeps a map of them.
 */
class SavedStateHandlesVM
