/*
 * Sends JSON method calls as bytes through an in-memory messenger and reads back the encoded
 * replies, checking which channels each PlatformHandler kind registers or answers on. send returns
 * the replies received. An empty list means no reply, "[value]" is a success envelope,
 * "[code,message,details]" is an error, and "" is what an unimplemented method gets.
 */
package app.platform

import android.content.ContextWrapper
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.MethodChannelHost
import haptics.VibratorHost
import hosts.LocalizationHost
import java.nio.ByteBuffer
import methodchannel.MethodCallListener
import methodchannel.NavigationCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platformchannel.StylusHandwritingHost
import replies.BinaryReply

/** Channel setup, ignored messages, localization, Scribe and vibration, sent as bytes through the channels. */
@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val messenger = MemoryMessenger()

    /** Shows what it was asked to play. */
    private class TestVibrator(private val amplitudeControl: Boolean) : Vibrator() {
        val played = ArrayList<Any>()

        override fun hasVibrator() = true

        override fun hasAmplitudeControl() = amplitudeControl

        // Records each effect handed to this overload. The expected lists are built with the same
        // VibrationEffect factories and matched by equals.
        override fun vibrate(uid: Int, opPkg: String?, vibe: VibrationEffect, reason: String?, attributes: VibrationAttributes) {
            played.add(vibe)
        }

        override fun cancel() {
            played.add("cancel")
        }

        // The filtered cancel goes through cancel(), so either path adds a single "cancel" entry.
        override fun cancel(usageFilter: Int) {
            cancel()
        }
    }

    /** Joins [listener] to [channel] with the navigation codec, as a caller does. */
    private fun join(channel: String, listener: MethodCallListener) {
        // NavigationCodec passes arguments on as a JSONObject, which MethodCallInfo.argument reads
        // with opt, so a missing key gives null.
        MethodChannelHost(messenger, channel, NavigationCodec.INSTANCE, 22, false).setHandler(listener)
    }

    @Test
    fun setupRegistersEachKindsChannel() {
        // Kind 0 with a messenger registers the navigation channel, and pushRoute is acknowledged
        // with a null success.
        val navigation = PlatformHandler(messenger, 0)
        assertEquals(listOf("[null]"), messenger.send("flutter/navigation", "pushRoute", "/home"))
        assertEquals("flutter/navigation", (navigation.target as MethodChannelHost).name)

        for ((kind, channel) in listOf(17 to "flutter/platform_views", 19 to "flutter/spellcheck")) {
            val handler = PlatformHandler(messenger, kind)
            // Before a target is set, the call gets no reply at all.
            assertEquals(emptyList<String>(), messenger.send(channel, "hasCustomVibrationsSupport"))
            // Setting the target after registration changes the next reply, so the channel reads
            // the target on each call.
            handler.target = PlatformHandler(0, VibratorHost(0, TestVibrator(true)))
            assertEquals(listOf("[true]"), messenger.send(channel, "hasCustomVibrationsSupport"))
        }
    }

    @Test
    fun onMessageNeverReplies() {
        val replies = ArrayList<ByteBuffer?>()
        val message = ByteBuffer.wrap("""{"method":"any","args":null}""".toByteArray())
        // Kind 0 with a null target swallows the message, and the reply object is never called.
        PlatformHandler(0, null).onMessage(message, object : BinaryReply {
            override fun reply(reply: ByteBuffer?) {
                replies.add(reply)
            }
        })
        assertEquals(emptyList<ByteBuffer?>(), replies)
    }

    @Test
    fun localizationAnswersStringResources() {
        // Reporting the package as android makes getIdentifier look in the framework's strings,
        // where cancel has English and French values.
        val framework = object : ContextWrapper(context) {
            override fun getPackageName() = "android"
        }
        val channel = LocalizationChannel()
        join("flutter/localization", PlatformHandler(15, channel))
        val method = "Localization.getStringResource"
        // With no plugin attached, the call gets no reply.
        assertEquals(emptyList<String>(), messenger.send("flutter/localization", method, mapOf("key" to "cancel")))

        channel.plugin = LocalizationHost(0, framework)
        // The locale tag fr switches the configuration, so the same key reads Annuler; without a
        // locale, the default configuration gives Cancel.
        assertEquals(listOf("[\"Annuler\"]"), messenger.send("flutter/localization", method, mapOf("key" to "cancel", "locale" to "fr")))
        assertEquals(listOf("[\"Cancel\"]"), messenger.send("flutter/localization", method, mapOf("key" to "cancel")))
        // A call that lacks key is answered with an error envelope whose details are null.
        assertEquals(listOf("[\"error\",\"No value for key\",null]"), messenger.send("flutter/localization", method, mapOf("locale" to "fr")))
        assertEquals(listOf(""), messenger.send("flutter/localization", "Localization.other", mapOf("key" to "cancel")))

        // Kind 14 on the same channel object does not serve string lookups.
        join("flutter/ignored", PlatformHandler(14, channel))
        assertEquals(emptyList<String>(), messenger.send("flutter/ignored", method, mapOf("key" to "cancel")))
    }

    @Test
    fun scribeAnswersOnlyWithADelegate() {
        val view = View(context)
        val inputMethods = context.getSystemService(InputMethodManager::class.java)!!
        val host = LocalizationHost(18, null)
        // A kind 18 host without a stylus delegate leaves Scribe calls unanswered.
        join("flutter/scribe", PlatformHandler(18, host))
        assertEquals(emptyList<String>(), messenger.send("flutter/scribe", "Scribe.isFeatureAvailable"))

        join("flutter/scribe", PlatformHandler(18, LocalizationHost(18, StylusHandwritingHost(view, inputMethods))))
        // Both availability methods answer with what the input method manager reports.
        val available = "[${inputMethods.isStylusHandwritingAvailable}]"
        assertEquals(listOf(available), messenger.send("flutter/scribe", "Scribe.isFeatureAvailable"))
        assertEquals(listOf(available), messenger.send("flutter/scribe", "Scribe.isStylusHandwritingAvailable"))
        // Starting handwriting acknowledges with null and hands the delegate's view to the input
        // method manager, as its shadow records.
        assertEquals(listOf("[null]"), messenger.send("flutter/scribe", "Scribe.startStylusHandwriting"))
        assertEquals(listOf(view), shadowOf(inputMethods).stylusHandwritingViews)
        assertEquals(listOf(""), messenger.send("flutter/scribe", "Scribe.other"))
    }

    /** Sends [method] to a vibrator through the platform views channel, as the engine does. */
    private fun vibration(vibrator: Vibrator, method: String, args: Map<String, Any> = emptyMap()): List<String> {
        // A fresh kind 17 handler re-registers the platform views channel and targets this
        // vibrator, so each send reaches the vibrator passed in.
        PlatformHandler(messenger, 17).target = PlatformHandler(0, VibratorHost(0, vibrator))
        return messenger.send("flutter/platform_views", method, args)
    }

    @Test
    fun vibrationPlaysEachPath() {
        val vibrator = TestVibrator(true)
        val none = mapOf("duration" to 0, "repeat" to -1, "amplitude" to -1)
        val waveform = none + mapOf("pattern" to listOf(0, 100, 50, 200), "intensities" to listOf(0, 255, 0, 128))
        // On an amplitude-capable vibrator, a pattern with intensities plays as createWaveform
        // with both arrays and repeat -1. A pattern with empty intensities uses timings only.
        assertEquals(listOf("[null]"), vibration(vibrator, "vibrate", waveform))
        vibration(vibrator, "vibrate", none + mapOf("pattern" to listOf(0, 100), "intensities" to emptyList<Int>()))
        // An empty pattern falls back to a one-shot of 300 ms at amplitude 64, and the intensities
        // go unused.
        vibration(vibrator, "vibrate", mapOf("duration" to 300, "repeat" to -1, "amplitude" to 64, "pattern" to emptyList<Int>(), "intensities" to listOf(1)))
        assertEquals(listOf("[null]"), vibration(vibrator, "cancel"))
        val expected = listOf(
            VibrationEffect.createWaveform(longArrayOf(0, 100, 50, 200), intArrayOf(0, 255, 0, 128), -1),
            VibrationEffect.createWaveform(longArrayOf(0, 100), -1),
            VibrationEffect.createOneShot(300, 64),
            "cancel"
        )
        assertEquals(expected, vibrator.played)

        val plain = TestVibrator(false)
        // Without amplitude control, the same waveform drops its intensities, and amplitude -1
        // becomes DEFAULT_AMPLITUDE.
        vibration(plain, "vibrate", waveform)
        vibration(plain, "vibrate", none + mapOf("duration" to 300, "pattern" to emptyList<Int>(), "intensities" to emptyList<Int>()))
        val defaults = listOf(
            VibrationEffect.createWaveform(longArrayOf(0, 100, 50, 200), -1),
            VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE)
        )
        assertEquals(defaults, plain.played)

        assertEquals(listOf("[true]"), vibration(vibrator, "hasAmplitudeControl"))
        assertEquals(listOf("[false]"), vibration(plain, "hasAmplitudeControl"))
        // Custom vibration support reads true even for the vibrator without amplitude control.
        assertEquals(listOf("[true]"), vibration(plain, "hasCustomVibrationsSupport"))
        assertEquals(listOf(""), vibration(plain, "other"))
    }
}
