// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.ItemMeta

interface InventoryHolder

class Inventory(val size: Int, val title: String?) : Iterable<ItemStack?> {
    private val slots = arrayOfNulls<ItemStack>(size)

    var contents: Array<ItemStack?>
        get() = slots.copyOf()
        set(value) {
            value.copyInto(slots)
        }

    fun getItem(index: Int) = slots[index]

    fun setItem(index: Int, item: ItemStack?) {
        slots[index] = item
    }

    override fun iterator() = slots.iterator()
}

/** A top inventory shown over the player's own: raw slots past the top's size are the bottom's, counted from 0. */
class InventoryView(val player: Player, val topInventory: Inventory, val bottomInventory: Inventory) {
    fun convertSlot(rawSlot: Int) = if (rawSlot < topInventory.size) rawSlot else rawSlot - topInventory.size

    fun getItem(rawSlot: Int) =
        if (rawSlot < topInventory.size) topInventory.getItem(rawSlot) else bottomInventory.getItem(convertSlot(rawSlot))

    fun close() = player.closeInventory()
}

class ItemStack(val type: Material, var amount: Int = 1) {
    private var meta = ItemMeta()

    val maxStackSize get() = type.maxStackSize

    /** A copy: set it back to change the item. */
    var itemMeta: ItemMeta?
        get() = meta.clone()
        set(value) {
            meta = value?.clone() ?: ItemMeta()
        }

    fun isSimilar(other: ItemStack?) = other != null && type == other.type && meta == other.meta

    fun clone() = ItemStack(type, amount).also { it.meta = meta.clone() }
}
