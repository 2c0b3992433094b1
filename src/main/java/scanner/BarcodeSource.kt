/*
 * Read-only view of a detected barcode: its format, value type, raw and display values, corner
 * points and bounding box. It also has nullable getters for typed parts such as email, Wi-Fi or
 * driver licence, and contact and calendar details come back as DetailRecord.
 */
package scanner

import android.graphics.Point
import android.graphics.Rect
import barcode.DriverLicenseInfo
import barcode.EmailInfo
import barcode.GeoPointInfo
import barcode.PhoneInfo
import barcode.TextPairInfo
import barcode.WifiNetworkInfo
import widget.DetailRecord

interface BarcodeSource {
    fun getFormat(): Int
    fun getValueType(): Int
    fun getRawValue(): String?
    fun getRawBytes(): ByteArray?
    fun getDisplayValue(): String?
    fun getCornerPoints(): Array<Point>?
    fun getBoundingBox(): Rect?
    fun getEmail(): EmailInfo?
    fun getPhone(): PhoneInfo?
    fun getSms(): TextPairInfo?
    fun getUrl(): TextPairInfo?
    fun getWifi(): WifiNetworkInfo?
    fun getGeoPoint(): GeoPointInfo?
    fun getDriverLicense(): DriverLicenseInfo?
    fun getContactInfo(): DetailRecord?
    fun getCalendarEvent(): DetailRecord?
}
