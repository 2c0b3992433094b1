package widget

import menus.MenuCallback
import menus.MenuModel

/** An activity's root [menu] and the [callback] its menu events go to. */
class ActivityState(val menu: MenuModel, var callback: MenuCallback? = null)

/**
 * A barcode detail: a person name (kind 3), a contact (kind 2) or a calendar event (kind 1), with its
 * seven values in order.
 */
class DetailRecord(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?, g: Any?, val kind: Int) {
    /**
     * Always seven entries in constructor order, nulls included.
     */
    val values = listOf(a, b, c, d, e, f, g)
}
