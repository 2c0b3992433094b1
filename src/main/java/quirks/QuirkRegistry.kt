package quirks

import android.os.Build
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk
import java.util.Locale

/** The quirks loaded for a device. */
class QuirkRegistry(private val quirks: List<Any>) {
    /**
     * The first loaded quirk of that class, or null when there is none.
     */
    fun <T> get(cls: Class<T>): T? = quirks.filterIsInstance(cls).firstOrNull()

    companion object {
        /** The quirks of the device that [Build] describes now. */
        val instance: QuirkRegistry
            get() {
                // Read on every access. && binds tighter than ||, so d() alone lists the quirk.
                // The brand is compared ignoring case, and the model is upper-cased in Locale.US.
                val listed = "Samsung".equals(Build.BRAND, ignoreCase = true) &&
                    LargeJpegImageQuirk.a.contains(Build.MODEL.uppercase(Locale.US)) || LargeJpegImageQuirk.d()
                return QuirkRegistry(if (listed) listOf(LargeJpegImageQuirk()) else emptyList())
            }
    }
}
