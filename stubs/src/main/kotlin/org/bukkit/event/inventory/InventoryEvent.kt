// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.event.inventory

import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.InventoryView

abstract class InventoryEvent(val view: InventoryView) : Event()

class InventoryClickEvent(view: InventoryView, val rawSlot: Int, val click: ClickType, val action: InventoryAction) :
    InventoryEvent(view), Cancellable {
    override var isCancelled = false
    val slot get() = view.convertSlot(rawSlot)
    /**
     * In Bukkit, a click outside the window (raw slot -999) gives a null item; this stub indexes
     * the array with it and throws.
     */
    val currentItem get() = view.getItem(rawSlot)
    val cursor get() = view.player.itemOnCursor
}

class InventoryDragEvent(view: InventoryView, val rawSlots: Set<Int>) : InventoryEvent(view), Cancellable {
    override var isCancelled = false
}

class InventoryCloseEvent(view: InventoryView) : InventoryEvent(view)

enum class ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, DOUBLE_CLICK }

enum class InventoryAction { NOTHING, PICKUP_ALL, PLACE_ALL }
