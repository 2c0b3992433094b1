/*
 * Value holders for the typed parts of a scanned barcode, used by BarcodeSource and BarcodeRecord;
 * most fields are nullable.
 */
package barcode

/**
 * Because this data class holds an array, its generated equals compares addressLines by reference,
 * not by content.
 */
data class AddressInfo(val type: Int, val addressLines: Array<String>?)

/**
 * Every field is a nullable String, the dates included, so no date parsing happens here.
 */
data class DriverLicenseInfo(
    val documentType: String?, val firstName: String?, val middleName: String?, val lastName: String?,
    val gender: String?, val addressStreet: String?, val addressCity: String?, val addressState: String?,
    val addressZip: String?, val licenseNumber: String?, val issueDate: String?, val expiryDate: String?,
    val birthDate: String?, val issuingCountry: String?
)

data class EmailInfo(val type: Int, val address: String?, val subject: String?, val body: String?)

data class GeoPointInfo(val lat: Double, val lng: Double)

data class PhoneInfo(val number: String?, val type: Int)

/** Two texts and a flag: an SMS is (message, phone number), a URL bookmark (title, url). */
data class TextPairInfo(val first: String?, val second: String?, val flag: Boolean)

data class WifiNetworkInfo(val encryptionType: Int, val ssid: String?, val password: String?)
