package embedding

import android.app.Activity

/** The activity that hosts the engine's views. */
open class ActivityHost : Activity()
