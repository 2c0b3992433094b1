/*
 * Runs three handler jobs in one Robolectric test and prints each result instead of asserting it.
 * A barcode record is wrapped to read its box and its contact. A vibrate call reaches the
 * vibrator's handler as JSON bytes through MemoryMessenger. A JPEG length is measured after the
 * build is shadowed as a listed device.
 */
package app.platform

import android.graphics.Point
import android.os.Vibrator
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import barcode.PhoneInfo
import haptics.VibratorHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import shared.BarcodeRecord
import widget.DetailRecord

/** A caller's part for a few jobs, printing what comes back. Run it with `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val name = BarcodeRecord.PersonName("Ada Byron", null, null, "Ada", null, "Byron", null)
        val contact = BarcodeRecord.ContactInfo(name, "Engines Ltd", "Analyst", arrayOf(PhoneInfo("+44 20 7946 0000", 1)), null, arrayOf("https://engines.test"), null)
        // By the min and max rule that ValuesTest checks, these corners should give Rect(12, 9,
        // 88, 75).
        val barcode = PlatformHandler(2, BarcodeRecord(256, 1, cornerPoints = arrayOf(Point(12, 40), Point(88, 9), Point(50, 75)), contactInfo = contact))
        println("bounding box: ${barcode.getBoundingBox()}")
        val info = barcode.getContactInfo()!!
        println("contact: ${(info.values[0] as DetailRecord).values[0]}, ${info.values.drop(1)}")

        val messenger = MemoryMessenger()
        val vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator::class.java)
        // send looks the channel up with !!, so the call below works only if this handler
        // registered itself on the messenger.
        PlatformHandler(messenger, 17).target = PlatformHandler(0, VibratorHost(0, vibrator))
        val args = mapOf("duration" to 0, "repeat" to -1, "amplitude" to -1, "pattern" to listOf(0, 150, 100, 300), "intensities" to emptyList<Int>())
        val reply = messenger.send("flutter/platform_views", "vibrate", args)
        // The shadow keeps the last pattern handed to the vibrator, or null if none was, hence the
        // safe call.
        println("vibrate reply: $reply, vibrator played: ${shadowOf(vibrator).pattern?.toList()}")

        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("SM-A520F")
        // Listing the shadowed model in the quirk's set makes any model check against that set
        // match.
        LargeJpegImageQuirk.a.add("SM-A520F")
        val jpeg = intArrayOf(0xFF, 0xD8, 0xFF, 0xDA, 0, 2, 1, 2, 3, 0xFF, 0xD9, 0, 0, 0, 0, 0)
        val bytes = ByteArray(jpeg.size) { jpeg[it].toByte() }
        println("jpeg: ${bytes.size} bytes, ${PlatformHandler(3).getJpegLength(bytes)} up to its end-of-image marker")
    }
}
