/*
 * Singleton predicate that returns true only for null, usable wherever a function is expected.
 */
package app.nullcheck

internal object NullCheckFunction : (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean {
        return value == null
    }
}
