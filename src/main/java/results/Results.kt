package results

/** Receives a request's outcome; the caller hands it in. */
interface ResultSink {
    fun complete(value: Any?)

    fun completeExceptionally(error: Throwable)
}

/**
 * Hands each outcome to the sink unchanged.
 */
object ResultCompleter {
    fun complete(value: Any?, sink: ResultSink) = sink.complete(value)

    fun completeExceptionally(error: Throwable, sink: ResultSink) = sink.completeExceptionally(error)
}
