package app.platform

import android.widget.TextView
import hosts.LocalizationHost

/** The localization channel's state: [plugin] is the attached host, or null while none is attached. */
class LocalizationChannel(var plugin: LocalizationHost? = null)

/** Holds the text view that a kind 0 handler supplies. */
class TextViewWrapper(val textView: TextView)
