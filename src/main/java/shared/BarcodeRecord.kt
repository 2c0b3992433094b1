/*
 * Immutable snapshot of a scanned barcode in which format and value type are required and every
 * other part defaults to null. The nested classes give SMS, URL, contact and calendar details
 * named fields, where BarcodeSource hands out TextPairInfo pairs and DetailRecord value lists.
 */
package shared

import android.graphics.Point
import barcode.AddressInfo
import barcode.DriverLicenseInfo
import barcode.EmailInfo
import barcode.GeoPointInfo
import barcode.PhoneInfo
import barcode.WifiNetworkInfo

/** A scanned barcode: its value and the parts read from it; an absent part is null. */
class BarcodeRecord(
    val format: Int,
    val valueType: Int,
    val rawValue: String? = null,
    val rawBytes: ByteArray? = null,
    val displayValue: String? = null,
    val cornerPoints: Array<Point>? = null,
    val email: EmailInfo? = null,
    val phone: PhoneInfo? = null,
    val sms: Sms? = null,
    val urlBookmark: UrlBookmark? = null,
    val wifi: WifiNetworkInfo? = null,
    val geoPoint: GeoPointInfo? = null,
    val driverLicense: DriverLicenseInfo? = null,
    val contactInfo: ContactInfo? = null,
    val calendarEvent: CalendarEvent? = null
) {
    class Sms(val message: String?, val phoneNumber: String?)

    class UrlBookmark(val title: String?, val url: String?)

    class PersonName(
        val formattedName: String?, val pronunciation: String?, val prefix: String?, val first: String?,
        val middle: String?, val last: String?, val suffix: String?
    )

    /**
     * The phone, email and address arrays may be null, and their entries may be null too.
     */
    class ContactInfo(
        val name: PersonName?, val organization: String?, val title: String?, val phones: Array<PhoneInfo?>?,
        val emails: Array<EmailInfo?>?, val urls: Array<String>?, val addresses: Array<AddressInfo?>?
    )

    /**
     * A date-time is kept only as its raw string.
     */
    class DateTime(val rawValue: String?)

    class CalendarEvent(
        val summary: String?, val description: String?, val location: String?, val organizer: String?,
        val status: String?, val start: DateTime?, val end: DateTime?
    )
}
