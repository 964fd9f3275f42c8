// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.command

import org.bukkit.Location

interface CommandSender {
    val name: String

    fun sendMessage(message: String)
}

abstract class Command(val name: String, val aliases: List<String> = emptyList()) {
    abstract fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean

    open fun tabComplete(sender: CommandSender, alias: String, args: Array<String>, location: Location?): List<String> =
        emptyList()
}

/** Finds a command by its name or alias, or by either behind its fallback prefix, and gives it the words after it. */
class CommandMap {
    private val known = HashMap<String, Command>()

    fun register(fallbackPrefix: String, command: Command): Boolean {
        for (label in listOf(command.name) + command.aliases) {
            known["$fallbackPrefix:$label".lowercase()] = command
            known.putIfAbsent(label.lowercase(), command)
        }
        return true
    }

    fun dispatch(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.split(" ")
        val command = known[words[0].lowercase()] ?: return false
        command.execute(sender, words[0], words.drop(1).toTypedArray())
        return true
    }

    fun tabComplete(sender: CommandSender, cmdLine: String, location: Location?): List<String>? {
        val words = cmdLine.split(" ")
        return known[words[0].lowercase()]?.tabComplete(sender, words[0], words.drop(1).toTypedArray(), location)
    }
}
