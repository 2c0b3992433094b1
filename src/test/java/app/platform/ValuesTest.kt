/*
 * Checks, through Robolectric, what PlatformHandler gives back for each kind of wrapped value.
 * Each test builds the wrapped value by hand, wraps it with a kind number and a target, and
 * asserts on the result. The results cover barcode parts mapped to info records, child bounds from
 * a laid-out host, audio settings from a spec, a supplier's target, a cleared channel holder, and
 * menu calls passed to an activity's callback.
 */
package app.platform

import android.graphics.Point
import android.graphics.Rect
import android.media.AudioFormat
import android.util.Range
import android.view.View
import android.widget.TextView
import audio.AudioConfig
import barcode.AddressInfo
import barcode.DriverLicenseInfo
import barcode.EmailInfo
import barcode.GeoPointInfo
import barcode.PhoneInfo
import barcode.TextPairInfo
import barcode.WifiNetworkInfo
import camera.ChannelHolder
import futures.Completer
import hosts.LocalizationHost
import menus.MenuCallback
import menus.MenuModel
import menus.PanelHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recording.AudioSpec
import recycler.LayoutParamsHolder
import recycler.ViewHost
import shared.BarcodeRecord
import widget.ActivityState
import widget.DetailRecord

/** Barcode fields, child bounds, audio settings, supplier, release and menus. */
@RunWith(RobolectricTestRunner::class)
class ValuesTest {
    /**
     * Robolectric's application, used as the context for the views built below.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun barcodeFieldsMapPartByPart() {
        val license = DriverLicenseInfo("DL", "A", "B", "C", "F", "1 Road", "Town", "ST", "123", "N1", "2020", "2030", "1990", "US")
        val email = EmailInfo(1, "a@b.c", "hi", "body")
        val address = AddressInfo(2, arrayOf("1 Road", "Town"))
        val record = BarcodeRecord(
            format = 256, valueType = 8, rawValue = "raw", rawBytes = byteArrayOf(1, 2), displayValue = "shown",
            cornerPoints = arrayOf(Point(1, 5), Point(4, 2)), email = email, phone = PhoneInfo("555", 4),
            sms = BarcodeRecord.Sms("text", "556"), urlBookmark = BarcodeRecord.UrlBookmark("Site", "http://s"),
            wifi = WifiNetworkInfo(2, "net", "pw"), geoPoint = GeoPointInfo(1.5, 2.5), driverLicense = license,
            contactInfo = BarcodeRecord.ContactInfo(
                BarcodeRecord.PersonName("Ann Lee", "an", "Dr", "Ann", "M", "Lee", "Jr"), "Org", "Boss",
                arrayOf(PhoneInfo("1", 1), null), arrayOf(email, null), null, arrayOf(null, address)
            ),
            calendarEvent = BarcodeRecord.CalendarEvent("Meet", "desc", "room", "org", "CONFIRMED", BarcodeRecord.DateTime("20250101T1000"), null)
        )
        val source = PlatformHandler(2, record)
        assertEquals(256, source.getFormat())
        assertEquals(8, source.getValueType())
        assertEquals("raw", source.getRawValue())
        assertEquals(listOf<Byte>(1, 2), source.getRawBytes()!!.toList())
        assertEquals("shown", source.getDisplayValue())
        assertSame(record.cornerPoints, source.getCornerPoints())
        // Left and top are the smallest x and y of the corners, and right and bottom are the
        // largest: (1, 5) and (4, 2) give Rect(1, 2, 4, 5).
        assertEquals(Rect(1, 2, 4, 5), source.getBoundingBox())
        assertEquals(email, source.getEmail())
        assertEquals(PhoneInfo("555", 4), source.getPhone())
        assertEquals(TextPairInfo("text", "556", false), source.getSms())
        assertEquals(TextPairInfo("Site", "http://s", false), source.getUrl())
        assertEquals(WifiNetworkInfo(2, "net", "pw"), source.getWifi())
        assertEquals(GeoPointInfo(1.5, 2.5), source.getGeoPoint())
        assertEquals(license, source.getDriverLicense())

        val contact = source.getContactInfo()!!
        assertEquals(2, contact.kind)
        val name = contact.values[0] as DetailRecord
        assertEquals(listOf("Ann Lee", "an", "Dr", "Ann", "M", "Lee", "Jr"), name.values)
        assertEquals(3, name.kind)
        // Null entries inside the contact's arrays are dropped and the null URL array becomes an
        // empty list. The order stays organization, title, phones, emails, URLs, addresses.
        assertEquals(listOf("Org", "Boss", listOf(PhoneInfo("1", 1)), listOf(email), emptyList<String>(), listOf(address)), contact.values.drop(1))

        val event = source.getCalendarEvent()!!
        assertEquals(1, event.kind)
        assertEquals(listOf("Meet", "desc", "room", "org", "CONFIRMED"), event.values.take(5))
        // The start time comes back wrapped in a LocalizationHost holding the raw string, and the
        // null end stays null.
        assertEquals("20250101T1000", (event.values[5] as LocalizationHost).delegate)
        assertNull(event.values[6])
    }

    @Test
    fun absentBarcodePartsGiveNull() {
        val source = PlatformHandler(2, BarcodeRecord(0, 0))
        val parts = listOf(
            source.getRawValue(), source.getRawBytes(), source.getDisplayValue(), source.getCornerPoints(),
            source.getBoundingBox(), source.getEmail(), source.getPhone(), source.getSms(), source.getUrl(),
            source.getWifi(), source.getGeoPoint(), source.getDriverLicense(), source.getContactInfo(), source.getCalendarEvent()
        )
        // Only format and value type are set, so all fourteen optional parts must be null rather
        // than empty.
        assertEquals(List(14) { null }, parts)
    }

    @Test
    fun childBoundsIncludePaddingInsetsAndMargins() {
        val host = ViewHost(context)
        host.setPadding(10, 0, 16, 0)
        host.layout(0, 0, 300, 100)
        val child = View(context)
        val params = LayoutParamsHolder(80, 10)
        params.decorInsets.set(4, 0, 4, 0)
        params.setMargins(8, 0, 8, 0)
        host.addView(child, params)
        child.layout(20, 0, 100, 10)
        val bounds = PlatformHandler(5, host)
        // The parent span runs from the left padding to the width less the right padding: 300 - 16
        // = 284.
        assertEquals(10, bounds.getParentStart())
        assertEquals(284, bounds.getParentEnd())
        // A child's start steps back over its left decor inset and margin, 20 - 4 - 8 = 8, and its
        // end steps forward, 100 + 4 + 8 = 112.
        assertEquals(8, bounds.getChildStart(child))
        assertEquals(112, bounds.getChildEnd(child))
        assertSame(child, bounds.getChildAt(0))
    }

    @Test
    fun audioSettingsFallBackOrResolveInsideTheRange() {
        // With a default spec the expected settings are 44100 Hz on one channel.
        assertEquals(AudioConfig(AudioFormat.ENCODING_PCM_16BIT, 44100, 1, 16), PlatformHandler(12, AudioSpec()).get())
        val spec = AudioSpec(channelCount = 2, sampleRateRange = Range(8000, 22050))
        // The default 44100 lies above the range, so the expected rate is its upper end, 22050,
        // with the spec's two channels kept.
        assertEquals(AudioConfig(AudioFormat.ENCODING_PCM_16BIT, 22050, 2, 16), PlatformHandler(12, spec).get())
    }

    @Test
    fun supplierGivesTheTarget() {
        val view = TextView(context)
        // A bare view comes back wrapped in a TextViewWrapper around the same instance, while the
        // string target comes back as given.
        assertSame(view, (PlatformHandler(view).get() as TextViewWrapper).textView)
        assertEquals("value", PlatformHandler(3, "value").get())
    }

    @Test
    fun releaseClearsTheHolder() {
        val holder = ChannelHolder(null)
        // Filling the completer first shows that release empties it rather than finding it already
        // empty.
        holder.completer.set(Completer())
        PlatformHandler(6, holder).release()
        assertNull(holder.channel)
        assertNull(holder.completer.get())
    }

    @Test
    fun menusForwardToTheStateCallback() {
        val root = MenuModel()
        val panel = PanelHolder(PanelHolder(root, "item"), "sub")
        val seen = ArrayList<Any>()
        val callback = object : MenuCallback {
            override fun onStateChanged(menu: MenuModel, closeAll: Boolean) {
                seen.add(menu to closeAll)
            }

            override fun dispatchTo(menu: MenuModel) = true
        }
        val state = ActivityState(root, callback)
        val handler = PlatformHandler(9, state)

        // The callback receives the panel itself, not the root it hangs from, and the root stays
        // closed.
        handler.onStateChanged(panel, true)
        assertFalse(root.isOpen)
        assertEquals(listOf(panel to true), seen)
        // Dispatch gives false for the root even though the callback answers true. Once the
        // callback is cleared, it gives false for the panel too.
        assertFalse(handler.dispatchTo(root))
        assertTrue(handler.dispatchTo(panel))
        state.callback = null
        assertFalse(handler.dispatchTo(panel))
    }
}
