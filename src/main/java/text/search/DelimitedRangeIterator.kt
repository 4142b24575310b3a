/*
 * Iterates the ranges of text lying between delimiter matches that are supplied by the sequence's
 * getNextMatch. nextState is -1 when the next item has not been computed, 1 when it is ready and 0
 * when iteration is done. hasNext and next compute the item lazily, and next resets the state to
 * -1.
 */
package text.search

internal class DelimitedRangeIterator(private val sequence: DelimitedSequence) : Iterator<IntRange> {
    private var nextState: Int = -1
    private var counter: Int = 0
    private var nextSearchIndex: Int = sequence.startIndex.coerceIn(0, sequence.input.length)
    private var nextItem: IntRange? = null
    private var nextStartIndex: Int = nextSearchIndex

    private fun computeNext() {
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
        } else {
            val limit = sequence.limit
            // counter counts the items produced. Once it reaches limit, the rest of the input
            // becomes the final range. For example, with limit 2 on "a,b,c" the result is 0..0,
            // then 2..4.
            if (limit > 0 && ++counter >= limit || nextSearchIndex > sequence.input.length) {
                nextItem = IntRange(nextStartIndex, sequence.input.lastIndex)
                nextSearchIndex = -1
            } else {
                val match = sequence.getNextMatch(sequence.input, nextSearchIndex)
                if (match == null) {
                    nextItem = IntRange(nextStartIndex, sequence.input.lastIndex)
                    nextSearchIndex = -1
                } else {
                    val (index, length) = match
                    nextItem = nextStartIndex until index
                    nextStartIndex = index + length
                    // After a zero-length match the search moves one character forward, so the
                    // same empty match is not found forever.
                    nextSearchIndex = nextStartIndex + (if (length == 0) 1 else 0)
                }
            }
            nextState = 1
        }
    }

    override fun hasNext(): Boolean {
        if (nextState == -1)
            computeNext()
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1)
            computeNext()
        if (nextState == 0)
            throw NoSuchElementException()
        val result = nextItem as IntRange
        // Clean next to avoid keeping reference on yielded instance
        nextItem = null
        nextState = -1
        return result
    }
}
