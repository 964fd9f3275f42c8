package io.github.calnetro.plugin.example

import io.github.calnetro.plugin.command.dsl.command
import io.github.calnetro.plugin.gui.dsl.GuiView
import io.github.calnetro.plugin.gui.dsl.gui
import io.github.calnetro.plugin.gui.setupRuntimeForGui
import io.github.calnetro.plugin.json.JsonConfigurablePlugin
import io.github.calnetro.plugin.reply.replyAppending
import java.nio.file.Files
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.inventory.ItemStack

/**
 * The typed configuration the buy reply takes its currency word from; a new plug-in starts with
 * "coins".
 */
data class ShopConfig(val currency: String = "coins")

/** A small plug-in: a shop command with a typed subcommand, a menu route and a default action. */
class ShopPlugin : JsonConfigurablePlugin<ShopConfig>(ShopConfig()) {
    override fun onEnable() {
        setupRuntimeForGui()
        command("shop") {
            "buy".subcommand {
                // The parameters after sender and label decide the parsing: for "buy apple 3",
                // item is "apple" and amount is 3, so the reply reads "Bought 3 apple for 15
                // coins". For "many", the Int fails and the sender is told "Argument 2 (Int):
                // 'many' is wrong".
                action { sender: CommandSender, _: String, item: String, amount: Int ->
                    sender.replyAppending { +"Bought $amount $item for ${amount * 5} "; +jsonConfig.currency }
                }
            }
            "menu".routes {
                default {
                    action { sender: CommandSender, _: String ->
                        val player = sender as Player
                        // One row of 9 slots, with the player's name as the session that the
                        // button reads back through gui.session.
                        GuiView(gui(1, player.name, "Shop") {
                            // Row 0, column 4 is chest slot 4, which is the raw slot the host's
                            // click event targets.
                            0.on(4).button(ItemStack(Material.EMERALD)) { action { player.sendMessage("Emerald for ${gui.session}") } }
                            onClosing { player.sendMessage("The shop is closed") }
                        }, player.uniqueId)
                    }
                }
            }
            // A bare "shop" has no matching word, so this default prints the usage with the typed
            // label.
            default { action { sender: CommandSender, label: String -> sender.sendMessage("Usage: /$label buy <item> <amount> | menu") } }
        }
    }
}

/** The host's part, on the Bukkit stand-in: a server, the plug-in, and a player who types and clicks. */
fun main() {
    // Bukkit's static lookups, such as getPlayer, go through the server set here, so it is set
    // before the plug-in is enabled.
    val server = Server(Files.createTempDirectory("plugins").toFile()).also { Bukkit.setServer(it) }
    server.pluginManager.enablePlugin(ShopPlugin())
    val player = server.join("Steve")

    fun step(what: String, act: () -> Unit) {
        println(what)
        // This is the count before the action, so only messages added by this step are printed.
        val sent = player.messages.size
        act()
        player.messages.drop(sent).forEach { println("  $it") }
    }
    for (line in listOf("shop buy apple 3", "shop buy apple many", "shop", "shop menu"))
        step("/$line") { server.dispatchCommand(player, line) }
    step("clicks the emerald") {
        // openInventory is non-null only because "shop menu" opened the GUI in the loop above.
        server.pluginManager.callEvent(InventoryClickEvent(player.openInventory!!, 4, ClickType.LEFT, InventoryAction.PICKUP_ALL))
    }
    step("closes the shop") { player.closeInventory() }
}
