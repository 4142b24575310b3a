/*
 * Finds the earliest index at or after currentIndex where any delimiter matches, and returns the
 * index with that delimiter's length. At a single index, list order decides, so ["a","ab"] always
 * reports length 1.
 */
package text.search

internal class DelimiterFinder(
    private val delimiters: List<String>,
    private val ignoreCase: Boolean
) : (CharSequence, Int) -> Pair<Int, Int>? {

    override fun invoke(sequence: CharSequence, currentIndex: Int): Pair<Int, Int>? {

        // Fast path: case-sensitive, single delimiter
        if (!ignoreCase && delimiters.size == 1) {
            val delimiter = delimiters.single()
            val index = sequence.indexOf(delimiter, currentIndex, ignoreCase = false)
            return if (index >= 0) Pair(index, delimiter.length) else null
        }

        // The range includes sequence.length, so an empty delimiter can match at the very end.
        for (index in currentIndex.coerceAtLeast(0)..sequence.length) {
            val string = delimiters.firstOrNull { it.regionMatches(0, sequence, index, it.length, ignoreCase) }
            if (string != null)
                return Pair(index, string.length)
        }
        return null
    }

}
