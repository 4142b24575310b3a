/*
 * Photo-wall click callback whose invoke ignores item, photos and pos and throws
 * NullPointerException on every call.
 */
package app.car

import com.torredex.app.CarActivity

// 照片墙点击回调：条目类型从未被创建，条目参数检查总会失败，因此总是抛出 NullPointerException
internal class PhotoClickHandler(private val activity: CarActivity) : (Any, List<Any>, Int) -> Unit {
    override fun invoke(item: Any, photos: List<Any>, pos: Int) {
        throw NullPointerException("item")
    }
}
