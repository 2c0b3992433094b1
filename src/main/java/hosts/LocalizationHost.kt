package hosts

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** Holds [target]: a Context to read strings from, a stylus host (kind 18), or a date-time raw value (kind 3). */
class LocalizationHost(val kind: Int, val target: Any?) {
    val delegate get() = target

    /** The string resource named [key] in the context's package, in [locale] when given; null when there is none. */
    fun getStringResource(key: String, locale: String?): String? {
        // target must be a Context for this call.
        val context = target as Context
        var resources = context.resources
        if (locale != null) {
            // The configuration is copied, so the context's own resources keep their locale.
            val config = Configuration(resources.configuration)
            config.setLocale(Locale.forLanguageTag(locale))
            resources = context.createConfigurationContext(config).resources
        }
        val id = resources.getIdentifier(key, "string", context.packageName)
        // getIdentifier returns 0 when no such string exists.
        return if (id == 0) null else resources.getString(id)
    }
}
