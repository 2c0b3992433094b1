/*
 * Exercises PlatformHandler against Robolectric's Android. A registered test ContentProvider
 * serves the font query and the clipboard's content URI, and a set-up activity supplies the decor
 * view for system UI flags and haptics. Static Build values plus the quirk's model list decide the
 * JPEG length.
 */
package app.platform

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import embedding.ActivityHost
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import platformchannel.ClipboardFormat
import platformchannel.HapticType
import platformchannel.SystemUiFlag
import platformchannel.SystemUiMode
import systemui.WindowInsetsHost

/** Font provider query, clipboard, JPEG length, system UI and haptics. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    /** The other app's provider: a query answers with its selection and argument, a file read with text. */
    class TextProvider : ContentProvider() {
        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            val cursor = MatrixCursor(arrayOf("selection", "argument"))
            // single() requires exactly one selection argument, so a query with none or several
            // fails here.
            cursor.addRow(arrayOf(selection, selectionArgs!!.single()))
            return cursor
        }

        /**
         * Reporting text/plain lets a typed text open of the URI fall through to openFile.
         */
        override fun getType(uri: Uri) = "text/plain"

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("clip", ".txt")
            file.writeText("served text")
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun insert(uri: Uri, values: ContentValues?) = throw UnsupportedOperationException()

        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = throw UnsupportedOperationException()

        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) =
            throw UnsupportedOperationException()
    }

    private val context = RuntimeEnvironment.getApplication()
    private val served = Uri.parse("content://fonts.test/fonts")
    private val activity by lazy { Robolectric.buildActivity(ActivityHost::class.java).setup().get() }
    private val handler by lazy { PlatformHandler(3, WindowInsetsHost(activity)) }

    @After
    fun unlistModels() {
        // The model list is static, so the entry added below would otherwise carry into later
        // tests.
        LargeJpegImageQuirk.a.clear()
    }

    @Test
    fun fontQueryGoesThroughTheProvidersClient() {
        Robolectric.setupContentProvider(TextProvider::class.java, "fonts.test")
        val query = PlatformHandler(context, served)
        val cursor = query.query(served, null, arrayOf("Roboto"))!!
        cursor.moveToFirst()
        // The handler sends the selection "query = ?" with the family name as its one argument.
        assertEquals(listOf("query = ?", "Roboto"), listOf(cursor.getString(0), cursor.getString(1)))
        query.close()
        assertTrue(shadowOf(query.target as android.content.ContentProviderClient).isReleased)

        // With no provider for the authority, query returns null and close still returns normally.
        val missing = PlatformHandler(context, Uri.parse("content://absent.test/fonts"))
        assertNull(missing.query(served, null, arrayOf("Roboto")))
        missing.close()
    }

    @Test
    fun clipboardServesPlainTextOnly() {
        Robolectric.setupContentProvider(TextProvider::class.java, "fonts.test")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        // An empty clipboard gives null, and plain text is served for both a null format and
        // PLAIN_TEXT.
        assertNull(handler.getClipboardData(null))

        clipboard.setPrimaryClip(ClipData.newPlainText("label", "copied"))
        assertEquals("copied", handler.getClipboardData(null))
        assertEquals("copied", handler.getClipboardData(ClipboardFormat.PLAIN_TEXT))
        // A file URI clip gives null, while a content URI is read through the provider's openFile.
        clipboard.setPrimaryClip(ClipData.newRawUri("label", Uri.parse("file:///sdcard/a.txt")))
        assertNull(handler.getClipboardData(null))
        clipboard.setPrimaryClip(ClipData.newRawUri("label", served))
        assertEquals("served text", handler.getClipboardData(null).toString())
    }

    @Test
    fun jpegIsTrimmedAtTheEndOfImageWhenTheQuirkApplies() {
        val segments = intArrayOf(0xFF, 0xD8, 0xFF, 0xE0, 0, 4, 0, 0, 0xFF, 0xDA, 0, 2, 0x11, 0x22, 0xFF, 0xD9, 0, 0, 0)
        val jpeg = ByteArray(segments.size) { segments[it].toByte() }
        // A quirk handed in keeps all 19 bytes of the short array but reports 16 for the same
        // bytes zero-padded to 10,000,001.
        assertEquals(19, PlatformHandler(3, LargeJpegImageQuirk()).getJpegLength(jpeg))
        assertEquals(16, PlatformHandler(3, LargeJpegImageQuirk()).getJpegLength(jpeg.copyOf(10_000_001)))
        // On the default Robolectric build, no quirk is found, so the no-argument handler's target
        // is null.
        assertNull(PlatformHandler(3).target)

        // QuirkRegistry compares the brand ignoring case and upper-cases the model with Locale.US,
        // so samsung and sm-a520f match the listed SM-A520F.
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("sm-a520f")
        LargeJpegImageQuirk.a.add("SM-A520F")
        // An explicit null target means no quirk and the full 19 bytes. The no-argument handler,
        // built after the model was listed, reports 16.
        assertEquals(19, PlatformHandler(3, null).getJpegLength(jpeg))
        assertEquals(16, PlatformHandler(3).getJpegLength(jpeg))
    }

    @Test
    fun systemUiFlagsReachTheDecorView() {
        val overlays = listOf(listOf(), listOf(SystemUiFlag.TOP_OVERLAYS), listOf(SystemUiFlag.BOTTOM_OVERLAYS))
        // Each element is the decor view's flags read right after the call, one per overlay set.
        val flags = overlays.map {
            handler.setEnabledOverlays(ArrayList(it))
            activity.window.decorView.systemUiVisibility
        }
        assertEquals(listOf(5894, 1794, 1284), flags)
        // Modes are applied in declaration order, and the four expected values follow that order.
        val modes = SystemUiMode.values().map {
            handler.setSystemUiMode(it)
            activity.window.decorView.systemUiVisibility
        }
        assertEquals(listOf(1798, 3846, 5894, 1792), modes)
    }

    @Test
    fun hapticsPerformTheMatchingConstant() {
        // Each HapticType, in declaration order, is paired with the constant the decor view last
        // performed.
        val performed = HapticType.values().map {
            handler.performHaptic(it)
            shadowOf(activity.window.decorView).lastHapticFeedbackPerformed()
        }
        assertEquals(listOf(0, 1, 3, 6, 4), performed)
    }
}
