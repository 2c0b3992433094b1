/*
 * Small helpers: debug logging, a state check that throws, and the defaults that fill in an
 * AudioSpec's unspecified settings.
 */
package shared

import android.media.AudioFormat
import android.util.Log
import android.util.Range
import audiodefaults.AudioDefaults
import recording.AudioSpec

object LogUtil {
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}

object StateChecks {
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}

/**
 * A -1 encoding or bit depth resolves to 16-bit PCM or 16. For a sample rate with range
 * 15000–30000 and target 20000, both 16000 and 22050 fall inside the range, and 22050 wins at
 * distance 2050 against 4000.
 */
object AudioSpecResolver {
    fun resolveEncoding(spec: AudioSpec) = if (spec.encoding == -1) AudioFormat.ENCODING_PCM_16BIT else spec.encoding

    fun resolveBitDepth(spec: AudioSpec) = if (spec.bitDepth == -1) 16 else spec.bitDepth

    /** The supported rate inside [range] nearest [target]; [target] itself when none is inside. */
    fun resolveSampleRate(range: Range<Int>, channelCount: Int, bitDepth: Int, target: Int): Int =
        AudioDefaults.supported.filter { range.contains(it) }.minByOrNull { Math.abs(it - target) } ?: target
}
