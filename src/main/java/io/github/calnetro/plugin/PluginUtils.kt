package io.github.calnetro.plugin

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/** A listener with no handlers, owning the executors registered with the server. */
class EmptyListener : Listener

val ItemStack.isFilledUp: Boolean get() = amount >= maxStackSize

/** A chest inventory of [size] slots. */
fun createInventory(size: Int): Inventory = Bukkit.createInventory(null, size)

fun createInventory(size: Int, title: String): Inventory = Bukkit.createInventory(null, size, title)

/** The online player with this id, or null. */
fun findPlayer(id: UUID): Player? = Bukkit.getPlayer(id)

val InventoryAction.isPickupAction: Boolean get() = name.startsWith("PICKUP_")

val InventoryAction.isPlaceAction: Boolean get() = name.startsWith("PLACE_")
