// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Server
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack

class Player(private val server: Server, override val name: String) : CommandSender {
    val uniqueId: UUID = UUID.randomUUID()
    val inventory = Inventory(36, null)
    var itemOnCursor: ItemStack? = null
    var openInventory: InventoryView? = null
        private set

    /** What the player was sent, kept so that the host's part can read it. */
    val messages = mutableListOf<String>()

    override fun sendMessage(message: String) {
        messages += message
    }

    /** Shows [inventory] over the player's own; an inventory already open is closed first. */
    fun openInventory(inventory: Inventory): InventoryView {
        closeInventory()
        return InventoryView(this, inventory, this.inventory).also { openInventory = it }
    }

    fun closeInventory() {
        val view = openInventory ?: return
        openInventory = null
        server.pluginManager.callEvent(InventoryCloseEvent(view))
    }

    fun updateInventory() {}
}
