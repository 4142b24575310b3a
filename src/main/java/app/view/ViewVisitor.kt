package app.view

import android.view.View
import android.view.ViewGroup

/** 把一个 View 自身及其全部子孙节点逐一 yield 到当前序列。 */
internal suspend fun SequenceScope<View>.visitView(view: View) {
    yield(view)
    // The view itself comes first, then its descendants; a plain View yields only itself.
    if (view is ViewGroup) yieldAll(sequence { walkViewTree(view) })
}
