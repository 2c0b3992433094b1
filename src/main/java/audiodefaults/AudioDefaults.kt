package audiodefaults

/**
 * On a tie, the sample rate resolver keeps the earlier, lower rate.
 */
object AudioDefaults {
    /** The common capture sample rates, in Hz. */
    val supported = listOf(8000, 11025, 16000, 22050, 44100, 48000)
}
