package text.search

// The input and search settings that DelimitedRangeIterator walks (Kotlin's DelimitedRangesSequence)
internal class DelimitedSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?
)
