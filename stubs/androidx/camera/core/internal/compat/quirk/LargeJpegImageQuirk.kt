// Stand-in for the camera library's quirk of this name (the library is not served here):
// `a` is its set of listed device models, empty here and open to callers; `d()` is its other
// device check, false here.
package androidx.camera.core.internal.compat.quirk

class LargeJpegImageQuirk {
    companion object {
        @JvmField
        val a: MutableSet<String> = HashSet()

        @JvmStatic
        fun d() = false
    }
}
