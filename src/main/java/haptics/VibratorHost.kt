package haptics

import app.platform.PlatformHandler
import methodchannel.MethodCallInfo
import methodchannel.MethodCallListener
import platformchannel.StylusHandwritingResult

/**
 * Holds the [vibrator] that vibration calls act on. As the handler of a channel (kinds 17 and 19) its
 * target is a [PlatformHandler], and each call goes to the listener in that handler's target; with
 * none there, the call gets no reply.
 */
class VibratorHost(val kind: Int, val target: Any?) : MethodCallListener {
    val vibrator get() = target

    /**
     * target must be a PlatformHandler; when its own target is null, the call gets no reply.
     */
    override fun onMethodCall(call: MethodCallInfo, result: StylusHandwritingResult) {
        ((target as PlatformHandler).target as MethodCallListener?)?.onMethodCall(call, result)
    }
}
