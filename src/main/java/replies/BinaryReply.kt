/*
 * Takes one reply buffer, possibly null, answering a message.
 */
package replies

import java.nio.ByteBuffer

interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}
