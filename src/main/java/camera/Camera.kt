package camera

import channels.MethodChannelHost
import futures.Completer
import java.util.concurrent.atomic.AtomicReference

class CancellationException(message: String? = null) : Exception(message)

/** Holds a camera's channel and the completer of its pending request. */
class ChannelHolder(var channel: MethodChannelHost?) {
    /**
     * Set and read atomically; the holder starts with no pending completer.
     */
    val completer = AtomicReference<Completer?>()

    /**
     * Drops only the channel; a pending completer stays in place.
     */
    fun clear() {
        channel = null
    }
}
