/*
 * A single callback class that implements many listener and source interfaces, where the Int
 * passed at construction picks a branch in the methods that switch on it (onSuccess, onError, get,
 * onMethodCall) and target holds the object every method works on. Each constructor pairs a kind
 * with a matching target, and most methods cast target to one type without checking, so calling a
 * method that does not match the target throws ClassCastException. The barcode accessors copy
 * fields from a BarcodeRecord into separate info objects. Other methods answer method-channel
 * calls for vibration, localization and stylus input, or work with clipboard, system UI flags,
 * haptics, a content provider, a coroutine flow and JPEG data.
 */
package app.platform

import audio.AudioConfigBuilder
import barcode.AddressInfo
import barcode.DriverLicenseInfo
import barcode.EmailInfo
import barcode.GeoPointInfo
import barcode.PhoneInfo
import barcode.TextPairInfo
import barcode.WifiNetworkInfo
import callbacks.ResultCallback
import camera.CancellationException
import camera.ChannelHolder
import channels.MethodChannelHost
import embedding.ActivityHost
import flow.FlowCollector
import flow.FlowSource
import flowimpl.FlowCollectorImpl
import futures.Completer
import haptics.VibratorHost
import hosts.LocalizationHost
import io.flutter.view.u_2
import lifecycle.Releasable
import listeners.PlatformListener
import menus.MenuCallback
import menus.MenuModel
import menus.PanelHolder
import messaging.BinaryMessenger
import methodchannel.MessageCodec
import methodchannel.MessageDecoder
import methodchannel.MessageHandler
import methodchannel.MethodCallInfo
import methodchannel.MethodCallListener
import methodchannel.NavigationCodec
import navigation.PlatformCallback
import platformchannel.ClipboardFormat
import platformchannel.HapticType
import platformchannel.StylusHandwritingHost
import platformchannel.StylusHandwritingResult
import platformchannel.SystemUiFlag
import platformchannel.SystemUiMode
import provider.ContentQuery
import quirks.QuirkRegistry
import recording.AudioSpec
import recording.RecordingSession
import recycler.ChildBoundsCallback
import recycler.LayoutParamsHolder
import recycler.ViewHost
import replies.BinaryReply
import results.ResultCompleter
import results.ResultSink
import scanner.BarcodeSource
import shared.AudioSpecResolver
import shared.BarcodeRecord
import shared.LogUtil
import shared.StateChecks
import supply.ValueSupplier
import systemui.WindowInsetsHost
import tasks.CancelListener
import tasks.FailureListener
import tasks.SuccessListener
import vibration.VibrationHelper
import widget.ActivityState
import widget.DetailRecord
import android.content.ClipboardManager
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.TextView
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared callback object; [kind] selects which behaviour applies and [target] holds the object it works on.
 */
class PlatformHandler(val kind: Int, var target: Any?) : ResultCallback, BarcodeSource, FlowSource,
    ChildBoundsCallback, u_2, MessageHandler, SuccessListener, FailureListener, CancelListener, Releasable,
    MethodCallListener, ContentQuery, ValueSupplier, PlatformListener, MenuCallback {

    /**
     * Kind 11 gets a fresh CountDownLatch with count 1, which onSuccess, onFailure and signal
     * count down. Any other kind takes the LargeJpegImageQuirk from the registry, which may be
     * null; getJpegLength checks for that null.
     */
    constructor(kind: Int) : this(
        kind,
        if (kind == 11) CountDownLatch(1)
        else QuirkRegistry.instance.get(LargeJpegImageQuirk::class.java) as LargeJpegImageQuirk?
    )

    /**
     * Kind 0 wraps the view, so only methods that do not switch on kind, or that fall into a
     * default branch, see this target.
     */
    constructor(textView: TextView) : this(0, TextViewWrapper(textView))

    /**
     * Kind 4 keeps the suspend block as target, and collect runs it later against a wrapped
     * collector.
     */
    constructor(block: suspend FlowCollector.() -> Unit) : this(4, block)

    /**
     * Kind 27 holds an unstable provider client for the uri, or null when none can be acquired;
     * query and close both accept a null client.
     */
    constructor(context: Context, uri: Uri) : this(27, context.contentResolver.acquireUnstableContentProviderClient(uri))

    /**
     * The target starts as null. Kinds 17 and 19 register a handler that wraps this instance and
     * leave target null. Every other kind stores the navigation channel in target.
     */
    constructor(binaryMessenger: BinaryMessenger, kind: Int) : this(kind, null) {
        when (kind) {
            17 -> {
                // The handler is built with this instance, so calls arriving on the channel are
                // routed back into this object.
                MethodChannelHost(binaryMessenger, "flutter/platform_views", MessageCodec.INSTANCE, 22, false)
                    .setHandler(VibratorHost(17, this))
            }
            19 -> {
                MethodChannelHost(binaryMessenger, "flutter/spellcheck", MessageCodec.INSTANCE, 22, false)
                    .setHandler(VibratorHost(19, this))
            }
            else -> {
                // The channel is stored in target before its handler is set, so target already
                // holds it when any call arrives.
                val channel = MethodChannelHost(binaryMessenger, "flutter/navigation", NavigationCodec.INSTANCE, 22, false)
                target = channel
                channel.setHandler(PlatformCallback(7))
            }
        }
    }

    /**
     * The holder is cleared first, and then its completer is set to null.
     */
    override fun release() {
        val holder = target as ChannelHolder
        holder.clear()
        holder.completer.set(null)
    }

    override fun getChildAt(index: Int): View? {
        return (target as ViewHost).getChildAt(index)
    }

    /**
     * The end edge is the host width minus its right padding. For example, width 400 with right
     * padding 16 gives 384.
     */
    override fun getParentEnd(): Int {
        val host = target as ViewHost
        return host.width - host.getPaddingRight()
    }

    override fun getParentStart(): Int {
        return (target as ViewHost).getPaddingLeft()
    }

    /**
     * The child end includes the decoration inset and margin. For example, right 100, inset 4 and
     * margin 8 give 112.
     */
    override fun getChildEnd(view: View): Int {
        val layoutParams = view.layoutParams as LayoutParamsHolder
        return view.right + layoutParams.decorInsets.right + layoutParams.rightMargin
    }

    /**
     * This mirrors getChildEnd on the left side. For example, left 20, inset 4 and margin 6 give
     * 10.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams = view.layoutParams as LayoutParamsHolder
        return view.left - layoutParams.decorInsets.left - layoutParams.leftMargin
    }

    /**
     * A null driver-license field gives null. Otherwise every field is copied in a fixed order
     * into a new DriverLicenseInfo.
     */
    override fun getDriverLicense(): DriverLicenseInfo? {
        val license = (target as BarcodeRecord).driverLicense
        if (license != null) {
            return DriverLicenseInfo(
                license.documentType, license.firstName, license.middleName, license.lastName, license.gender,
                license.addressStreet, license.addressCity, license.addressState, license.addressZip,
                license.licenseNumber, license.issueDate, license.expiryDate, license.birthDate, license.issuingCountry
            )
        }
        return null
    }

    override fun getSms(): TextPairInfo? {
        val sms = (target as BarcodeRecord).sms
        if (sms != null) {
            // The message comes first and the phone number second. The third argument is always
            // false here and in getUrl.
            return TextPairInfo(sms.message, sms.phoneNumber, false)
        }
        return null
    }

    override fun getRawValue(): String? {
        return (target as BarcodeRecord).rawValue
    }

    override fun getWifi(): WifiNetworkInfo? {
        val wifi = (target as BarcodeRecord).wifi
        if (wifi != null) {
            return WifiNetworkInfo(wifi.encryptionType, wifi.ssid, wifi.password)
        }
        return null
    }

    /**
     * The branch taken depends on kind and not on the type of value.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            1 -> {
                val completer = target as Completer
                // If set itself throws, that Throwable is passed to setException instead, so the
                // completer never stays unset because of that failure.
                try {
                    completer.set(value)
                } catch (e: Throwable) {
                    completer.setException(e)
                }
            }
            8 -> {
                value as List<*>?
                LogUtil.debug("Recorder", "Encodings end successfully.")
                // A successful end of encoding finalizes with whatever stop error the session
                // already holds.
                val session = target as RecordingSession
                session.finalizeRecording(session.recordingStopError)
            }
            // This lets a thread waiting on the kind-11 latch continue. onFailure and signal do
            // the same, so success and failure both release it.
            11 -> (target as CountDownLatch).countDown()
            23 -> {
                // This branch ignores the value and completes the sink with null.
                value as Void?
                ResultCompleter.complete(null, target as ResultSink)
            }
            else -> ResultCompleter.complete((value as Int).toLong(), target as ResultSink)
        }
    }

    override fun onStateChanged(menu: MenuModel, closeAll: Boolean) {
        // A panel's root menu is closed with false before the change is forwarded, and only panel
        // menus trigger that close.
        if (menu is PanelHolder) {
            menu.parent.rootMenu().close(false)
        }
        val callback = (target as ActivityState).callback
        // With no callback set, the change stops here.
        callback?.onStateChanged(menu, closeAll)
    }

    override fun onError(error: Throwable) {
        when (kind) {
            1 -> (target as Completer).setException(error)
            8 -> {
                val session = target as RecordingSession
                // Finalizing an encoder error assumes a recording is in progress, and the check
                // runs before the session is finalized.
                StateChecks.check("In-progress recording shouldn't be null", session.inProgressRecording != null)
                LogUtil.debug("Recorder", "Encodings end with error: $error")
                // The code chosen depends only on whether errorCause is null: 8 when it is null,
                // otherwise 6.
                session.finalizeRecording(if (session.errorCause == null) 8 else 6)
            }
            else -> {
                val sink = target as ResultSink
                // A CancellationException is treated as completion with null, and only other
                // errors complete the sink exceptionally.
                if (error is CancellationException) {
                    ResultCompleter.complete(null, sink)
                } else {
                    ResultCompleter.completeExceptionally(error, sink)
                }
            }
        }
    }

    override fun close() {
        // A null client, which the Uri constructor can produce, makes this a no-op.
        val client = target as ContentProviderClient?
        client?.release()
    }

    override fun getFormat(): Int {
        return (target as BarcodeRecord).format
    }

    override fun getValueType(): Int {
        return (target as BarcodeRecord).valueType
    }

    /**
     * A contact with no name still gives a record whose name is null.
     */
    override fun getContactInfo(): DetailRecord? {
        val contact = (target as BarcodeRecord).contactInfo
        var name: DetailRecord? = null
        if (contact != null) {
            val personName = contact.name
            if (personName != null) {
                name = DetailRecord(
                    personName.formattedName, personName.pronunciation, personName.prefix, personName.first,
                    personName.middle, personName.last, personName.suffix, 3
                )
            }
            // Null entries are skipped. For example, phones [p1, null, p2] give two PhoneInfo
            // objects, and a null array gives an empty list.
            val phones = ArrayList<PhoneInfo>()
            val phoneRecords = contact.phones
            if (phoneRecords != null) {
                for (phone in phoneRecords) {
                    if (phone != null) {
                        phones.add(PhoneInfo(phone.number, phone.type))
                    }
                }
            }
            val emails = ArrayList<EmailInfo>()
            val emailRecords = contact.emails
            if (emailRecords != null) {
                for (email in emailRecords) {
                    if (email != null) {
                        emails.add(EmailInfo(email.type, email.address, email.subject, email.body))
                    }
                }
            }
            val urls = contact.urls
            // A null url array becomes an empty list, so the record never holds a null url list.
            val urlList: List<String> = if (urls != null) urls.asList() else ArrayList()
            val addresses = ArrayList<AddressInfo>()
            val addressRecords = contact.addresses
            if (addressRecords != null) {
                for (address in addressRecords) {
                    if (address != null) {
                        addresses.add(AddressInfo(address.type, address.addressLines))
                    }
                }
            }
            return DetailRecord(name, contact.organization, contact.title, phones, emails, urlList, addresses, 2)
        }
        return null
    }

    override fun getCornerPoints(): Array<Point>? {
        return (target as BarcodeRecord).cornerPoints
    }

    /**
     * The box is the min and max of all corner coordinates. For example, (10,20), (50,15), (48,60)
     * and (8,58) give left 8, top 15, right 50 and bottom 60.
     */
    override fun getBoundingBox(): Rect? {
        val corners = (target as BarcodeRecord).cornerPoints
        if (corners != null) {
            // Starting from the opposite extremes lets the first point set all four edges. An
            // empty array leaves these starting values in the Rect.
            var right = Int.MIN_VALUE
            var bottom = Int.MIN_VALUE
            var left = Int.MAX_VALUE
            var top = Int.MAX_VALUE
            for (point in corners) {
                left = Math.min(left, point.x)
                right = Math.max(right, point.x)
                top = Math.min(top, point.y)
                bottom = Math.max(bottom, point.y)
            }
            return Rect(left, top, right, bottom)
        }
        return null
    }

    /**
     * Only kind 12 builds an audio config. Every other kind returns target unchanged, for example
     * the kind-11 latch or the quirk.
     */
    override fun get(): Any? {
        when (this.kind) {
            12 -> {
                val spec = target as AudioSpec
                val encoding = AudioSpecResolver.resolveEncoding(spec)
                val bitDepth = AudioSpecResolver.resolveBitDepth(spec)
                var channelCount = spec.channelCount
                // A channel count of -1 means none was supplied, so mono is used.
                if (channelCount == -1) {
                    LogUtil.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1")
                    channelCount = 1
                } else {
                    LogUtil.debug("DefAudioResolver", "Using supplied AUDIO channel count: $channelCount")
                }
                val sampleRateRange = spec.sampleRateRange
                val sampleRate: Int
                // An automatic sample-rate range falls back to 44100 Hz. Any other range is
                // resolved with its upper bound as the preferred rate, using the resolved channel
                // count and bit depth.
                if (AudioSpec.SAMPLE_RATE_AUTO == sampleRateRange) {
                    LogUtil.debug("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz")
                    sampleRate = 44100
                } else {
                    sampleRate = AudioSpecResolver.resolveSampleRate(
                        sampleRateRange, channelCount, bitDepth, sampleRateRange.upper as Int
                    )
                    LogUtil.debug("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: ${sampleRate}Hz")
                }
                val builder = AudioConfigBuilder()
                // Every field is first set to -1 and then overwritten with the resolved values, so
                // all four fields on the builder hold resolved values when build is called.
                builder.encoding = -1
                builder.sampleRate = -1
                builder.channelCount = -1
                builder.bitDepth = -1
                builder.encoding = encoding
                builder.bitDepth = bitDepth
                builder.channelCount = channelCount
                builder.sampleRate = sampleRate
                return builder.build()
            }
            else -> {
                return target
            }
        }
    }

    override fun getPhone(): PhoneInfo? {
        val phone = (target as BarcodeRecord).phone
        if (phone != null) {
            return PhoneInfo(phone.number, phone.type)
        }
        return null
    }

    /**
     * Dispatching to the presenter's own menu returns false before the callback is consulted.
     */
    override fun dispatchTo(menu: MenuModel): Boolean {
        val presenter = target as ActivityState
        if (menu === presenter.menu) {
            return false
        }
        (menu as PanelHolder).item
        val callback = presenter.callback
        // Without a callback the result is false.
        return if (callback != null) callback.dispatchTo(menu) else false
    }

    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        // A missing provider client returns null without querying.
        val client = target as ContentProviderClient? ?: return null
        return try {
            // The selection is fixed to "query = ?", so the caller's selectionArgs fill that
            // single placeholder. There is no sort order and no cancellation signal.
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    override fun getEmail(): EmailInfo? {
        // A null email field gives null. Otherwise the four fields are copied in type, address,
        // subject, body order.
        val email = (target as BarcodeRecord).email ?: return null
        return EmailInfo(email.type, email.address, email.subject, email.body)
    }

    override fun onMessage(message: ByteBuffer?, reply: BinaryReply?) {
        // The message is decoded, and this method does not use the reply argument.
        MessageDecoder.decode(message)
    }

    override fun getRawBytes(): ByteArray? {
        return (target as BarcodeRecord).rawBytes
    }

    override fun getGeoPoint(): GeoPointInfo? {
        val geoPoint = (target as BarcodeRecord).geoPoint
        if (geoPoint != null) {
            return GeoPointInfo(geoPoint.lat, geoPoint.lng)
        }
        return null
    }

    /**
     * The block runs against a wrapper built from the caller's collector and the current coroutine
     * context, not against the raw collector.
     */
    override suspend fun collect(collector: FlowCollector) {
        val safeCollector = FlowCollectorImpl(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend FlowCollector.() -> Unit).invoke(safeCollector)
        } finally {
            // The release in finally runs whether the block returns, throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    override fun getDisplayValue(): String? {
        return (target as BarcodeRecord).displayValue
    }

    override fun signal() {
        (target as CountDownLatch).countDown()
    }

    override fun getCalendarEvent(): DetailRecord? {
        val event = (target as BarcodeRecord).calendarEvent
        if (event != null) {
            val start = event.start
            // Each end of the event is wrapped only when present, so a missing start or end
            // becomes null in the record.
            val startValue = if (start == null) null else LocalizationHost(3, start.rawValue)
            val end = event.end
            val endValue = if (end != null) LocalizationHost(3, end.rawValue) else null
            return DetailRecord(
                event.summary, event.description, event.location, event.organizer, event.status,
                startValue, endValue, 1
            )
        }
        return null
    }

    /**
     * Kinds 14, 15 and 18 have their own branches. Every other kind treats target as a
     * VibratorHost.
     */
    override fun onMethodCall(call: MethodCallInfo, result: StylusHandwritingResult) {
        when (kind) {
            14 -> {
                // Calls on this channel are not handled.
                return
            }
            15 -> {
                val channel = target as LocalizationChannel
                // When plugin is null, this branch returns without calling any method on result.
                if (channel.plugin != null) {
                    // Only "Localization.getStringResource" is answered, and every other method
                    // gets notImplemented.
                    if (call.method != "Localization.getStringResource") {
                        result.notImplemented()
                    } else {
                        val arguments = call.arguments as JSONObject
                        try {
                            val key = arguments.getString("key")
                            // The locale is optional, so an absent key passes null. A missing
                            // "key" throws JSONException and is reported through result.error.
                            val locale = if (arguments.has("locale")) arguments.getString("locale") else null
                            result.success((channel.plugin as LocalizationHost).getStringResource(key, locale))
                        } catch (e: JSONException) {
                            result.error("error", e.message, null)
                        }
                    }
                }
            }
            18 -> {
                val host = target as LocalizationHost
                // As in the localization branch, a null delegate leaves the call without a reply.
                if ((host.delegate as StylusHandwritingHost?) != null) {
                    when (call.method) {
                        "Scribe.isFeatureAvailable" -> {
                            try {
                                val stylus = host.delegate as StylusHandwritingHost
                                // Below API 34 this method reports false as a success, whereas
                                // "Scribe.isStylusHandwritingAvailable" reports an error at the
                                // same levels.
                                val available = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    stylus.inputMethodManager.isStylusHandwritingAvailable
                                } else {
                                    false
                                }
                                result.success(available)
                            } catch (e: IllegalStateException) {
                                result.error("error", e.message, null)
                            }
                        }
                        "Scribe.startStylusHandwriting" -> {
                            // Starting handwriting needs API 33, and lower levels get an error
                            // reply without touching the input method manager.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                result.error("error", "Requires API level 33 or higher.", null)
                            } else {
                                try {
                                    val stylus = host.delegate as StylusHandwritingHost
                                    stylus.inputMethodManager.startStylusHandwriting(stylus.view)
                                    result.success(null)
                                } catch (e: IllegalStateException) {
                                    result.error("error", e.message, null)
                                }
                            }
                        }
                        "Scribe.isStylusHandwritingAvailable" -> {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                result.error("error", "Requires API level 34 or higher.", null)
                            } else {
                                try {
                                    val stylus = host.delegate as StylusHandwritingHost
                                    result.success(stylus.inputMethodManager.isStylusHandwritingAvailable)
                                } catch (e: IllegalStateException) {
                                    result.error("error", e.message, null)
                                }
                            }
                        }
                        else -> {
                            result.notImplemented()
                        }
                    }
                }
            }
            else -> {
                // The vibrator is read from the host on every call.
                val vibrator = (target as VibratorHost).vibrator as Vibrator
                when (call.method) {
                    "cancel" -> {
                        // Cancel replies with success on every API level.
                        vibrator.cancel()
                        result.success(null)
                    }
                    "hasAmplitudeControl" -> {
                        // Amplitude control is only queried from API 26 (O), and lower levels
                        // report false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            result.success(vibrator.hasAmplitudeControl())
                        } else {
                            result.success(false)
                        }
                    }
                    "vibrate" -> {
                        val duration = call.argument<Int>("duration")
                        val pattern = call.argument<List<Int>>("pattern")
                        val repeat = call.argument<Int>("repeat")
                        val intensities = call.argument<List<Int>>("intensities")
                        val amplitude = call.argument<Int>("amplitude")
                        // The mode is chosen in order: pattern with intensities gives a waveform
                        // with amplitudes, a pattern alone gives a timings waveform, and otherwise
                        // duration gives a one-shot vibration.
                        if (!pattern.isEmpty() && !intensities.isEmpty()) {
                            // The timing and amplitude arrays get their own sizes, so unequal list
                            // lengths pass through to createWaveform unchanged.
                            val size = pattern.size
                            val timings = LongArray(size)
                            val intensitySize = intensities.size
                            val amplitudes = IntArray(intensitySize)
                            for (i in 0 until size) {
                                // Each Int timing is widened to Long. For example, [0, 200, 100,
                                // 300] becomes timings of 0, 200, 100 and 300 ms.
                                timings[i] = pattern[i].toLong()
                            }
                            for (i in 0 until intensitySize) {
                                amplitudes[i] = intensities[i]
                            }
                            // Without a vibrator nothing plays, yet the call still ends with
                            // success below.
                            if (vibrator.hasVibrator()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The intensities are used only on API 26 and above and only
                                    // when amplitude control is present. Otherwise the plain
                                    // timings waveform plays.
                                    if (vibrator.hasAmplitudeControl()) {
                                        vibrator.vibrate(
                                            VibrationEffect.createWaveform(timings, amplitudes, repeat),
                                            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build()
                                        )
                                    } else {
                                        vibrator.vibrate(
                                            VibrationEffect.createWaveform(timings, repeat),
                                            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build()
                                        )
                                    }
                                } else {
                                    // Before API 26 the deprecated long-array overload is used.
                                    // Like createWaveform, it takes repeat as an index into
                                    // timings, where -1 means play once.
                                    vibrator.vibrate(timings, repeat)
                                }
                            }
                        } else if (pattern.size > 0) {
                            val size = pattern.size
                            val timings = LongArray(size)
                            for (i in 0 until size) {
                                timings[i] = pattern[i].toLong()
                            }
                            if (vibrator.hasVibrator()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(
                                        VibrationEffect.createWaveform(timings, repeat),
                                        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build()
                                    )
                                } else {
                                    vibrator.vibrate(timings, repeat)
                                }
                            }
                        } else {
                            // The duration argument is only read on this path, where the pattern
                            // is empty.
                            val durationMs = duration.toLong()
                            if (vibrator.hasVibrator()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // The amplitude argument applies only with amplitude control,
                                    // and the other path uses the helper's one-shot effect.
                                    if (vibrator.hasAmplitudeControl()) {
                                        vibrator.vibrate(
                                            VibrationEffect.createOneShot(durationMs, amplitude),
                                            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build()
                                        )
                                    } else {
                                        vibrator.vibrate(
                                            VibrationHelper.createOneShot(durationMs),
                                            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build()
                                        )
                                    }
                                } else {
                                    vibrator.vibrate(durationMs)
                                }
                            }
                        }
                        // Success is reported for every vibrate path, including when no vibrator
                        // is present.
                        result.success(null)
                    }
                    "hasCustomVibrationsSupport" -> {
                        // Custom vibrations are always reported as supported, without querying the
                        // device.
                        result.success(true)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }
    }

    /**
     * Only plain text is returned. A null format counts as plain text, and any other format gives
     * null before the clip is read.
     */
    fun getClipboardData(format: ClipboardFormat?): CharSequence? {
        val activity = (target as WindowInsetsHost).activity as ActivityHost
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboard.hasPrimaryClip()) {
            return null
        }
        var itemText: CharSequence? = null
        try {
            val clip = clipboard.primaryClip
            if (clip == null || format != null && format != ClipboardFormat.PLAIN_TEXT) {
                return null
            }
            // Only the first clip item is read.
            val item = clip.getItemAt(0)
            itemText = item.text
            // Direct text wins, and a URI is consulted only when the item has no text.
            if (itemText != null) {
                return itemText
            }
            val uri = item.uri
            if (uri == null) {
                Log.w("PlatformPlugin", "Clipboard item contained no textual content nor a URI to retrieve it from.")
                return null
            }
            val scheme = uri.scheme
            // Only content URIs are resolved. A null scheme also fails this comparison and is
            // logged as unhandled.
            if (!scheme.equals("content")) {
                Log.w("PlatformPlugin", "Clipboard item contains a Uri with scheme '" + scheme + "'that is unhandled.")
                return null
            }
            val descriptor = activity.contentResolver.openTypedAssetFileDescriptor(uri, "text/*", null)
            itemText = item.coerceToText(activity)
            descriptor?.close()
            return itemText
        } catch (e: SecurityException) {
            Log.w(
                "PlatformPlugin",
                "Attempted to get clipboard data that requires additional permission(s).\nSee the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\nhttps://developer.android.com/guide/topics/permissions/overview",
                e
            )
            return null
        } catch (e: FileNotFoundException) {
            Log.w("PlatformPlugin", "Clipboard text was unable to be received from content URI.")
            return null
        } catch (e: IOException) {
            Log.w("PlatformPlugin", "Failed to close AssetFileDescriptor while trying to read text from URI.", e)
            // An IOException can come from closing the descriptor after the text was read, so
            // whatever text was already read is returned instead of null.
            return itemText
        }
    }

    override fun getUrl(): TextPairInfo? {
        val bookmark = (target as BarcodeRecord).urlBookmark
        if (bookmark != null) {
            return TextPairInfo(bookmark.title, bookmark.url, false)
        }
        return null
    }

    /**
     * Returns the length of the JPEG data up to its end-of-image marker when the quirk applies,
     * otherwise the full array length.
     */
    fun getJpegLength(bytes: ByteArray): Int {
        // The scan runs only when the quirk is present and one trigger holds: the brand and
        // upper-cased model match the quirk's list, the quirk's static check passes, or the data
        // exceeds 10,000,000 bytes. Otherwise the full length is returned.
        if ((target as LargeJpegImageQuirk?) != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) || LargeJpegImageQuirk.d()
                    || bytes.size > 10000000)
        ) {
            // The offset starts at 2 to step past the first two bytes before the first segment
            // header.
            var offset = 2
            // Walk the segment headers until the start-of-scan marker, then search for the end-of-image marker.
            while (offset + 4 <= bytes.size) {
                val marker = bytes[offset]
                // As a signed byte, 0xFF reads as -1. A segment that does not start with it ends
                // the walk and returns the full length.
                if (marker.toInt() != -1) {
                    break
                }
                var position = offset + 2
                // The segment length is the big-endian 16-bit value after the two marker bytes.
                // For example, bytes 0x00 0x10 give 16.
                val segmentLength = (bytes[position].toInt() and 0xff) shl 8 or (bytes[offset + 3].toInt() and 0xff)
                // A second marker byte of -38 starts the search for the end-of-image pair, which
                // begins at the byte after the marker.
                if (marker.toInt() == -1 && bytes[offset + 1].toInt() == -38) {
                    while (true) {
                        val end = position + 2
                        if (end > bytes.size) {
                            return bytes.size
                        }
                        // The returned length includes both end-marker bytes. For example, a pair
                        // found at index 5000 returns 5002.
                        if (bytes[position].toInt() == -1 && bytes[position + 1].toInt() == -39) {
                            return end
                        }
                        position++
                    }
                }
                // The walk jumps past the two marker bytes plus the segment length. For example, a
                // length of 16 at offset 2 moves the offset to 20.
                offset += segmentLength + 2
            }
            return bytes.size
        }
        return bytes.size
    }

    /**
     * Failure releases the latch just like success, so a waiter is released whether the task
     * succeeds or fails.
     */
    override fun onFailure(error: Exception) {
        (target as CountDownLatch).countDown()
    }

    fun setEnabledOverlays(overlays: ArrayList<SystemUiFlag>) {
        val plugin = target as WindowInsetsHost
        var flags: Int
        // An empty list keeps 5894 untouched because the loop below does not run. Any non-empty
        // list starts from 1798 and only clears bits.
        if (overlays.size == 0) {
            flags = 5894
        } else {
            flags = 1798
        }
        // The overlays list clears bits from the base value. For example, 1798 with TOP_OVERLAYS
        // clears the fullscreen flag (4) and gives 1794. With BOTTOM_OVERLAYS it clears both
        // hide-navigation flags (0x202) and gives 1284.
        for (i in 0 until overlays.size) {
            when (overlays[i]) {
                // Clearing is idempotent, so listing the same overlay twice gives the same flags.
                SystemUiFlag.TOP_OVERLAYS -> flags = flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                SystemUiFlag.BOTTOM_OVERLAYS -> flags = flags and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION).inv()
                else -> {}
            }
        }
        // The flags are stored before the update call, which runs with the new value.
        plugin.systemUiFlags = flags
        plugin.updateSystemUiOverlays()
    }

    fun setSystemUiMode(mode: SystemUiMode) {
        val plugin = target as WindowInsetsHost
        val flags: Int
        // LEAN_BACK uses the same value as the non-empty base in setEnabledOverlays, and
        // IMMERSIVE_STICKY uses the same value as an empty overlay list.
        if (mode == SystemUiMode.LEAN_BACK) {
            flags = 1798
        } else if (mode == SystemUiMode.IMMERSIVE) {
            flags = 3846
        } else if (mode == SystemUiMode.IMMERSIVE_STICKY) {
            flags = 5894
        } else {
            // EDGE_TO_EDGE applies only on API 29 (Q) and above. Below that, and for any other
            // mode, the method returns with the stored flags unchanged.
            if (mode != SystemUiMode.EDGE_TO_EDGE || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return
            }
            flags = 1792
        }
        plugin.systemUiFlags = flags
        plugin.updateSystemUiOverlays()
    }

    fun performHaptic(type: HapticType) {
        // The feedback is performed on the activity window's decor view, so the activity must have
        // a window.
        val decorView = ((target as WindowInsetsHost).activity as ActivityHost).window.decorView
        when (type) {
            HapticType.STANDARD -> decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            HapticType.LIGHT_IMPACT -> decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            HapticType.MEDIUM_IMPACT -> decorView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            HapticType.HEAVY_IMPACT -> {
                // Heavy impact needs API 23 (M). On lower levels it produces no feedback, unlike
                // the other types.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    decorView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                }
            }
            HapticType.SELECTION_CLICK -> decorView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            else -> {}
        }
    }
}
