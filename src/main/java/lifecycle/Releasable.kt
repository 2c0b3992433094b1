/*
 * One method, release, for types that can be released.
 */
package lifecycle

interface Releasable {
    fun release()
}
