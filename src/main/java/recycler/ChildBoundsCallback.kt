package recycler

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

interface ChildBoundsCallback {
    /**
     * Null when index has no child.
     */
    fun getChildAt(index: Int): View?
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildStart(view: View): Int
    fun getChildEnd(view: View): Int
}

/** The list's parent view. */
class ViewHost(context: Context) : FrameLayout(context)

/** A child's margins and the insets its decorations take. */
class LayoutParamsHolder(width: Int, height: Int) : FrameLayout.LayoutParams(width, height) {
    /**
     * A new Rect is all zeros, so there are no decoration insets until it is filled.
     */
    val decorInsets = Rect()
}
