package messaging

import methodchannel.MessageHandler

/** The engine's side of the channels; the app that embeds this library implements it. */
interface BinaryMessenger {
    /**
     * handler is nullable, so a channel can be left with no handler.
     */
    fun setMessageHandler(channel: String, handler: MessageHandler?)
}
