package menus

interface MenuCallback {
    fun onStateChanged(menu: MenuModel, closeAll: Boolean)

    fun dispatchTo(menu: MenuModel): Boolean
}

/** A menu, open until [close] is called. */
open class MenuModel {
    /**
     * Starts open; only close changes it, since the setter is private.
     */
    var isOpen = true
        private set

    fun close(closeAll: Boolean) {
        isOpen = false
    }

    /**
     * A plain menu is its own root.
     */
    open fun rootMenu(): MenuModel = this
}

/** A sub-menu opened from [item] of [parent]; its root is its parent's. */
class PanelHolder(val parent: MenuModel, val item: Any?) : MenuModel() {
    override fun rootMenu() = parent.rootMenu()
}
