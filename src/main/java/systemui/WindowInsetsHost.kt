package systemui

import android.app.Activity

/** Applies [systemUiFlags] to [activity]'s decor view. */
class WindowInsetsHost(val activity: Activity) {
    var systemUiFlags = 0

    @Suppress("DEPRECATION")
    fun updateSystemUiOverlays() {
        // Overwrites the whole visibility word, not only the overlay bits.
        activity.window.decorView.systemUiVisibility = systemUiFlags
    }
}
