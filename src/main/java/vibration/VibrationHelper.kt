/*
 * Builds a one-shot vibration of the given milliseconds at the default amplitude.
 */
package vibration

import android.os.VibrationEffect

object VibrationHelper {
    fun createOneShot(ms: Long): VibrationEffect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE)
}
