package recording

import android.util.Range

/** Requested audio settings; -1 and [SAMPLE_RATE_AUTO] leave a setting unspecified. */
class AudioSpec(
    val encoding: Int = -1,
    val bitDepth: Int = -1,
    val channelCount: Int = -1,
    val sampleRateRange: Range<Int> = SAMPLE_RATE_AUTO
) {
    companion object {
        /**
         * A range holding only -1: no sample rate is requested.
         */
        val SAMPLE_RATE_AUTO = Range(-1, -1)
    }
}

/** A recorder's session: the recording in progress and the errors stored for it. */
class RecordingSession(var inProgressRecording: Any? = null) {
    var recordingStopError = 0
    var errorCause: Throwable? = null

    /** The code the last recording ended with, or null while none has ended. */
    var finalizedError: Int? = null
        private set

    /**
     * Records the code even when it is 0, and clears the in-progress recording.
     */
    fun finalizeRecording(error: Int) {
        finalizedError = error
        inProgressRecording = null
    }
}
