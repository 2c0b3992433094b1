package audio

/** Collects the four audio settings; [build] freezes them into an [AudioConfig]. */
class AudioConfigBuilder {
    /**
     * -1 marks a setting not yet set; build passes it through unchanged.
     */
    var encoding = -1
    var sampleRate = -1
    var channelCount = -1
    var bitDepth = -1

    fun build() = AudioConfig(encoding, sampleRate, channelCount, bitDepth)
}

data class AudioConfig(val encoding: Int, val sampleRate: Int, val channelCount: Int, val bitDepth: Int)
