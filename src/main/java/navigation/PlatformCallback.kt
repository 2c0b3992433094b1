package navigation

import methodchannel.MethodCallInfo
import methodchannel.MethodCallListener
import platformchannel.StylusHandwritingResult

/** The navigation channel's handler: each call is acknowledged with success(null). */
class PlatformCallback(val kind: Int) : MethodCallListener {
    override fun onMethodCall(call: MethodCallInfo, result: StylusHandwritingResult) {
        // Every method gets this answer, unknown ones included; the tests see it as [null].
        result.success(null)
    }
}
