/*
 * Binds a MethodCallListener to a named channel. setHandler registers a MessageHandler with the
 * messenger, and that handler decodes each incoming message into a MethodCallInfo. The listener
 * then gets a result object, and each of its three outcomes sends one reply through the captured
 * BinaryReply.
 */
package channels

import messaging.BinaryMessenger
import methodchannel.MessageCodec
import methodchannel.MessageHandler
import methodchannel.MethodCallListener
import platformchannel.StylusHandwritingResult
import replies.BinaryReply
import java.nio.ByteBuffer

/** The method channel [name] on [messenger]: calls arrive as [codec] messages and replies go back in its envelopes. */
class MethodChannelHost(
    val messenger: BinaryMessenger, val name: String, val codec: MessageCodec, val kind: Int, val flag: Boolean
) {
    fun setHandler(handler: MethodCallListener) {
        messenger.setMessageHandler(name, object : MessageHandler {
            override fun onMessage(message: ByteBuffer?, reply: BinaryReply?) {
                // The message is dereferenced with !!, so a null message throws before the
                // listener runs. The result object captures reply, and a null reply turns every
                // outcome into a no-op.
                handler.onMethodCall(codec.decodeMethodCall(message!!), object : StylusHandwritingResult {
                    override fun success(value: Any?) {
                        reply?.reply(codec.encodeSuccessEnvelope(value))
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        reply?.reply(codec.encodeErrorEnvelope(code, message, details))
                    }

                    override fun notImplemented() {
                        // notImplemented sends a null reply instead of an encoded envelope.
                        reply?.reply(null)
                    }
                })
            }
        })
    }
}
