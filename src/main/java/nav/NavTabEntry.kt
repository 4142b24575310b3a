package nav

import android.view.View
import app.car.CarTab

// A sidebar view and the tab it opens.
data class NavTabEntry(val view: View, val tab: CarTab)
