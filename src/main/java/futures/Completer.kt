package futures

import java.util.concurrent.CompletableFuture

/** Completes [future] with a value or an exception. */
class Completer {
    val future = CompletableFuture<Any?>()

    /**
     * Only the first completion counts; later calls return false and change nothing.
     */
    fun set(value: Any?) = future.complete(value)

    fun setException(e: Throwable) = future.completeExceptionally(e)
}
