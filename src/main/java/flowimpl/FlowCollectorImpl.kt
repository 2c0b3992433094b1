package flowimpl

import flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/** Passes each value on to [collector] in [context] until [releaseIntercepted] is called. */
class FlowCollectorImpl(collector: FlowCollector, val context: CoroutineContext) : FlowCollector {
    private var collector: FlowCollector? = collector

    override suspend fun emit(value: Any?) {
        // After releaseIntercepted, emits are ignored instead of failing.
        collector?.emit(value)
    }

    fun releaseIntercepted() {
        collector = null
    }
}
