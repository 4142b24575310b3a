/*
 * Handles a click on a list item according to the kind given at construction, either as a VodCard
 * or as a live channel index, and forwards it to the activity.
 */
package app.car

import com.torredex.app.CarActivity

/**
 * VOD / 直播列表的条目点击/选中回调：
 *   kind == 0 -> VOD 卡片：历史/续播直接播放，其它打开详情（参数 item）；
 *   kind == 1 -> 直播频道点击：index（参数 item 为数字）；
 *   其它 kind -> 条目为空，抛出 NullPointerException。
 */
internal class CarItemHandler(private val kind: Int, private val activity: CarActivity) : (Any) -> Unit {
    override fun invoke(item: Any) {
        when (kind) {
            0 -> {
                // Any item that is not a VodCard fails this cast with ClassCastException.
                val vod = item as VodCard
                if (vod.remarks == "历史" || vod.remarks == "继续播放") {
                    activity.playVod(vod.id, vod.name)
                } else activity.openDetail(vod)
            }
            // toInt truncates, so a Double 2.7 selects channel 2.
            1 -> activity.playLiveChannel((item as Number).toInt())
            else -> throw NullPointerException("item")
        }
    }
}
