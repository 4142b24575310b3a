package androidx.lifecycle

import com.torredex.app.CarActivity

// Shared provider for two lazily created values, selected by [c]
class o0_2(
    @JvmField val d: ViewModelStoreOwner,
    @JvmField val c: Int
) : () -> Any? {
    /**
     * Any c other than 0 requires d to be a CarActivity, or the cast throws. Mode 0 is
     * MODE_PRIVATE, and this is the same preferences file ServerDiscovery uses.
     */
    override fun invoke(): Any? = when (c) {
        0 -> d.savedStateHandlesVM
        else -> (d as CarActivity).getSharedPreferences("torredex_prefs", 0)
    }
}
