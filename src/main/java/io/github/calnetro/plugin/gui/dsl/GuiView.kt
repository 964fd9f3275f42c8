/*
 * Wraps one player's open GUI. Construction registers the view in guiViews, builds and opens the
 * inventory, marks the GUI shown, then fires element and GUI onLoaded callbacks. close reverses
 * this: element then GUI onClosing callbacks, unregistering, closing the inventory view and
 * dropping the GUI, after which gui throws. Edits made through gui { } reach the open screen via
 * updateContents.
 */
package io.github.calnetro.plugin.gui.dsl

import io.github.calnetro.plugin.findPlayer
import io.github.calnetro.plugin.gui.guiViews
import org.bukkit.entity.Player
import org.bukkit.inventory.InventoryView
import java.util.UUID

@GuiDslMarker
data class GuiView<S>(@PublishedApi internal var _gui: GUI<S>?, @PublishedApi internal val playerID: UUID) : AutoCloseable {
    val isShown get() = _gui != null
    var inventoryView: InventoryView? = null

    inline val playerUnsafe: Player? get() = findPlayer(playerID)

    /**
     * If the player can't be found, the view closes itself before throwing, so it does not stay
     * registered.
     */
    inline val player: Player
        get() = playerUnsafe ?: run {
            close()
            error("cannot find GuiView player (id $playerID), but GuiView wasn't closed")
        }

    inline val gui: GUI<S> get() = _gui!!

    fun gui(action: GUI<S>.() -> Unit) {
        action(gui)
        updateContents()
    }

    override fun close() {
        playerUnsafe?.updateInventory()

        _gui?.apply {
            elements.forEach { it.value.onClosing?.invoke(this@GuiView) }
            onClosing?.invoke(this@GuiView)
        }

        guiViews.remove(this)
        inventoryView?.close()
        inventoryView = null

        _gui = null
    }

    protected fun finalize() = close()

    init {
        guiViews += this

        val currentGui = _gui

        if (currentGui == null)
            // A null GUI is still registered first, and closing removes it again at once.
            close()
        else {
            currentGui.initializeInventory()
            inventoryView = player.openInventory(currentGui.inventory)
            currentGui.isShown = true
            currentGui.elements.forEach { it.value.onLoaded?.invoke(this) }
            currentGui.onLoaded?.invoke(this)
        }
    }

    fun updateContents() {
        gui.updateInventory()
        inventoryView?.topInventory?.contents = gui.inventory.contents
    }

    fun copy(): GuiView<S> = copy(_gui = _gui?.copy())
}
