package app.view

import android.view.View
import android.view.ViewGroup

/** 遍历 ViewGroup 的直接子节点：逐个 yield，并对子 ViewGroup 递归 yield 其子孙节点。 */
internal suspend fun SequenceScope<View>.walkViewTree(group: ViewGroup) {
    // Child count is read once, so children added or removed during iteration are not seen.
    val childCount = group.childCount
    for (i in 0 until childCount) {
        val child = group.getChildAt(i)
        yield(child)
        // Descendants follow each child immediately, giving depth-first pre-order.
        if (child is ViewGroup) yieldAll(sequence { walkViewTree(child) })
    }
}
