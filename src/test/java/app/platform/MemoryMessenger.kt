package app.platform

import java.nio.ByteBuffer
import messaging.BinaryMessenger
import methodchannel.MessageHandler
import org.json.JSONObject
import replies.BinaryReply

/** The engine's part: keeps each channel's handler and sends it method calls as bytes. */
class MemoryMessenger : BinaryMessenger {
    private val handlers = HashMap<String, MessageHandler?>()

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        handlers[channel] = handler
    }

    /** Sends a call on [channel] and returns each reply as text; an empty reply is "". */
    fun send(channel: String, method: String, args: Any? = null): List<String> {
        val replies = ArrayList<String>()
        val message = JSONObject().put("method", method).put("args", JSONObject.wrap(args)).toString()
        // Throws NullPointerException when no handler is set for the channel, or it was set to
        // null.
        handlers[channel]!!.onMessage(ByteBuffer.wrap(message.toByteArray()), object : BinaryReply {
            override fun reply(reply: ByteBuffer?) {
                replies.add(if (reply == null) "" else Charsets.UTF_8.decode(reply).toString())
            }
        })
        // Only replies sent before onMessage returns are in the list when the caller reads it.
        return replies
    }
}
