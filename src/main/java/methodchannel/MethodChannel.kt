package methodchannel

import org.json.JSONArray
import org.json.JSONObject
import platformchannel.StylusHandwritingResult
import replies.BinaryReply
import java.nio.ByteBuffer

interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply?)
}

interface MethodCallListener {
    fun onMethodCall(call: MethodCallInfo, result: StylusHandwritingResult)
}

/**
 * arguments is a Map, a JSONObject or null, depending on the codec. Any other type fails the Map
 * cast. The cast to T is unchecked, so a wrong T fails where the value is used.
 */
class MethodCallInfo(val method: String, val arguments: Any?) {
    /** The argument named [key], from a Map or a JSONObject; null when absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T =
        (if (arguments is JSONObject) arguments.opt(key) else (arguments as Map<*, *>?)?.get(key)) as T
}

/**
 * The channels' wire format: a call is UTF-8 JSON `{"method", "args"}`, a reply `[result]` or
 * `[code, message, details]`. This codec hands arguments on as Map and List.
 */
open class MessageCodec {
    fun decodeMethodCall(message: ByteBuffer): MethodCallInfo {
        val bytes = ByteArray(message.remaining())
        // Consumes the buffer from its position to its limit.
        message.get(bytes)
        val call = JSONObject(String(bytes, Charsets.UTF_8))
        // A missing args gives null arguments; a missing method throws JSONException.
        return MethodCallInfo(call.getString("method"), arguments(call.opt("args")))
    }

    protected open fun arguments(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { arguments(json.get(it)) }
        is JSONArray -> List(json.length()) { arguments(json.get(it)) }
        // A JSON null becomes Kotlin null at any depth.
        JSONObject.NULL -> null
        else -> json
    }

    /**
     * JSONObject.wrap turns null into JSONObject.NULL, so a null result encodes as [null].
     */
    fun encodeSuccessEnvelope(result: Any?) = encode(JSONArray().put(JSONObject.wrap(result)))

    fun encodeErrorEnvelope(code: String, message: String?, details: Any?) =
        encode(JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)))

    private fun encode(reply: JSONArray): ByteBuffer = ByteBuffer.wrap(reply.toString().toByteArray(Charsets.UTF_8))

    companion object {
        @JvmField
        val INSTANCE = MessageCodec()
    }
}

/** The same wire format, handing arguments on as the JSONObject they were read as. */
class NavigationCodec : MessageCodec() {
    /**
     * Nested values stay JSONObject and JSONArray; only a top-level JSON null becomes null.
     */
    override fun arguments(json: Any?) = if (json == JSONObject.NULL) null else json

    companion object {
        @JvmField
        val INSTANCE = NavigationCodec()
    }
}

object MessageDecoder {
    fun decode(message: ByteBuffer?) = message?.let { MessageCodec.INSTANCE.decodeMethodCall(it) }
}
