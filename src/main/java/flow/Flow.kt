/*
 * A suspending source that pushes values into a collector's emit.
 */
package flow

interface FlowSource {
    suspend fun collect(collector: FlowCollector)
}

interface FlowCollector {
    suspend fun emit(value: Any?)
}
