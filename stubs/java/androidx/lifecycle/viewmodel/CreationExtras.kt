// Stands in for androidx CreationExtras: the extras a view-model factory receives.
package androidx.lifecycle.viewmodel

/**
 * Has no get(key), unlike androidx's, so nothing can be read from it.
 */
abstract class CreationExtras
