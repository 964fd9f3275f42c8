/*
 * Hooks inventory events so that open GUI views control what players can do with items. Each
 * handler finds the viewer's GuiView by player UUID in guiViews and ignores events from players
 * without one. Clicks and drags in the top inventory are cancelled and sent to the element
 * handlers. The player's own inventory stays usable unless the GUI freezes it. Closing the
 * inventory or quitting closes the views, and any throwable is rethrown as an EventException, with
 * InvocationTargetException unwrapped to its cause.
 */
package io.github.calnetro.plugin.gui

import io.github.calnetro.plugin.EmptyListener
import io.github.calnetro.plugin.isFilledUp
import io.github.calnetro.plugin.gui.dsl.GuiView
import org.bukkit.event.EventException
import org.bukkit.event.EventPriority
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.EventExecutor
import org.bukkit.plugin.Plugin
import java.lang.reflect.InvocationTargetException

/**
 * Set by setupRuntimeForGui; reading it before that call throws
 * UninitializedPropertyAccessException.
 */
lateinit var runtimePlugin: Plugin

/**
 * Takes the first view whose playerID equals the viewer's UUID, or null when that player has none.
 */
private inline val InventoryEvent.guiView: GuiView<*>?
    get() = guiViews.find { it.playerID == view.player.uniqueId }

fun Plugin.setupRuntimeForGui() {
    runtimePlugin = this
    
    // The final true argument makes Bukkit skip click events already cancelled by earlier
    // listeners. The drag handler does the same, while the close and quit handlers pass false.
    server.pluginManager.registerEvent(
        InventoryClickEvent::class.java, EmptyListener(), EventPriority.NORMAL, EventExecutor { _, event ->
            try {
                val castedEvent: InventoryClickEvent = (event as? InventoryClickEvent) ?: return@EventExecutor
                val guiView = castedEvent.guiView ?: return@EventExecutor
                
                // convertSlot returns the raw slot unchanged only for top-inventory slots, so a
                // differing value means the click landed in the player's own inventory.
                if (castedEvent.rawSlot != castedEvent.view.convertSlot(castedEvent.rawSlot)) {
                    // A missing GUI throws IllegalStateException here, which the catch rethrows as
                    // EventException, whereas top-inventory clicks just return.
                    val gui = checkNotNull(guiView._gui)
                    
                    // Shift-clicks are always cancelled here because they move stacks between the
                    // two inventories. Other clicks pass through unless the GUI freezes the player
                    // inventory.
                    if (!gui.freezesPlayerInventory && castedEvent.click != ClickType.SHIFT_LEFT && castedEvent.click != ClickType.SHIFT_RIGHT) {
                        if (castedEvent.click == ClickType.DOUBLE_CLICK) {
                            val inventory = castedEvent.view.bottomInventory
                            val clickedItem = inventory.getItem(castedEvent.slot) ?: return@EventExecutor
                            
                            // Collects similar stacks of the player's inventory into the clicked one
                            for ((index, item) in inventory.withIndex()) if (!clickedItem.isFilledUp &&
                                index != castedEvent.slot &&
                                item != null &&
                                item.isSimilar(clickedItem)
                            ) {
                                // Example with a max stack of 64: clicked 60 and item 10 sum to
                                // 70, so 4 move over, leaving 6 and 64. Clicked 20 and item 10 sum
                                // to 30, so that slot is cleared and clicked becomes 30.
                                val sum = item.amount + clickedItem.amount
                                if (sum > clickedItem.maxStackSize) {
                                    val transaction = clickedItem.maxStackSize - clickedItem.amount
                                    item.amount -= transaction
                                    clickedItem.amount += transaction
                                    continue
                                }
                                
                                inventory.setItem(index, null)
                                clickedItem.amount += item.amount
                            }
                        }
                    } else castedEvent.isCancelled = true
                    return@EventExecutor
                }
                
                // Every click in the top inventory is cancelled before handlers run, so a handler
                // cannot let items be taken from or placed into the GUI.
                castedEvent.isCancelled = true
                val gui = guiView._gui ?: return@EventExecutor
                // For each element on the clicked slot, every filter that accepts the event
                // triggers only the first action in its list.
                for ((slot, element) in gui.elements) if (slot.toChestSlot() == castedEvent.rawSlot) for ((filter, actions) in element.handlersMap) {
                    if (filter(castedEvent)) @Suppress("UNCHECKED_CAST") (actions.firstOrNull() as ((InventoryEvent, GuiView<*>) -> Unit)?)?.invoke(castedEvent, guiView)
                }
            } catch (any: Throwable) {
                if (any is InvocationTargetException) throw EventException(any.cause)
                throw EventException(any)
            }
        }, this, true
    )
    
    server.pluginManager.registerEvent(
        InventoryCloseEvent::class.java, EmptyListener(), EventPriority.NORMAL, EventExecutor { _, event ->
            try {
                val castedEvent = (event as? InventoryCloseEvent) ?: return@EventExecutor
                val guiView = castedEvent.guiView ?: return@EventExecutor
                // Any close of the viewed inventory ends the view, whatever caused it.
                guiView.close()
            } catch (any: Throwable) {
                if (any is InvocationTargetException) throw EventException(any.cause)
                throw EventException(any)
            }
        }, this, false
    )
    
    server.pluginManager.registerEvent(
        PlayerQuitEvent::class.java, EmptyListener(), EventPriority.NORMAL, EventExecutor { _, event ->
            try {
                val castedEvent = (event as? PlayerQuitEvent) ?: return@EventExecutor
                castedEvent.player.closeGuis()
            } catch (any: Throwable) {
                if (any is InvocationTargetException) throw EventException(any.cause)
                throw EventException(any)
            }
        }, this, false
    )
    
    server.pluginManager.registerEvent(
        InventoryDragEvent::class.java, EmptyListener(), EventPriority.NORMAL, EventExecutor { _, event ->
            try {
                val castedEvent = (event as? InventoryDragEvent) ?: return@EventExecutor
                val guiView = castedEvent.guiView ?: return@EventExecutor
                val slots = castedEvent.rawSlots
                
                // A drag is allowed only when none of its raw slots is in the top inventory and
                // the GUI does not freeze the player inventory. Any other drag is cancelled.
                if (slots.none { it == castedEvent.view.convertSlot(it) }) {
                    val gui = checkNotNull(guiView._gui)
                    
                    if (gui.freezesPlayerInventory.not()) return@EventExecutor
                }
                
                castedEvent.isCancelled = true
            } catch (any: Throwable) {
                if (any is InvocationTargetException) throw EventException(any.cause)
                throw EventException(any)
            }
        }, this, true
    )
}
