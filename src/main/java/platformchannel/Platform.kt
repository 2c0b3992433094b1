package platformchannel

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * MethodChannelHost encodes success and error as reply envelopes, and notImplemented as a null
 * reply.
 */
interface StylusHandwritingResult {
    fun success(value: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}

/**
 * Plain text is the only clipboard format.
 */
enum class ClipboardFormat { PLAIN_TEXT }

enum class HapticType { STANDARD, LIGHT_IMPACT, MEDIUM_IMPACT, HEAVY_IMPACT, SELECTION_CLICK }

enum class SystemUiFlag { TOP_OVERLAYS, BOTTOM_OVERLAYS }

enum class SystemUiMode { LEAN_BACK, IMMERSIVE, IMMERSIVE_STICKY, EDGE_TO_EDGE }

/** The view that takes stylus handwriting and the input method manager that starts it. */
class StylusHandwritingHost(val view: View, val inputMethodManager: InputMethodManager)
