package ranges

// The first index a delimiter search starts from: the start index kept within the input.
fun firstSearchIndex(startIndex: Int, length: Int): Int = startIndex.coerceIn(0, length)

fun rangeUntil(start: Int, end: Int): IntRange = start until end
