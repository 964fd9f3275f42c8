// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit

import java.io.File
import java.util.UUID
import org.bukkit.command.CommandMap
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler

object Bukkit {
    private var current: Server? = null

    @JvmStatic
    fun getServer(): Server = checkNotNull(current) { "no server is set" }

    @JvmStatic
    fun setServer(server: Server) {
        current = server
    }

    @JvmStatic
    fun createInventory(holder: InventoryHolder?, size: Int) = Inventory(size, null)

    @JvmStatic
    fun createInventory(holder: InventoryHolder?, size: Int, title: String) = Inventory(size, title)

    @JvmStatic
    fun getPlayer(id: UUID): Player? = getServer().getPlayer(id)
}

/** The server; an enabled plug-in gets its data folder in [pluginsFolder]. */
class Server(val pluginsFolder: File) {
    val pluginManager = PluginManager(this)
    val scheduler = BukkitScheduler()
    val commandMap = CommandMap()
    val onlinePlayers = mutableListOf<Player>()

    fun getPlayer(id: UUID) = onlinePlayers.find { it.uniqueId == id }

    fun dispatchCommand(sender: CommandSender, commandLine: String) = commandMap.dispatch(sender, commandLine)

    /** The host's part: a player joins the server. */
    fun join(name: String) = Player(this, name).also { onlinePlayers += it }
}

class Location

enum class Material(val maxStackSize: Int = 64) {
    STONE, DIAMOND, EMERALD, ENDER_PEARL(16)
}
