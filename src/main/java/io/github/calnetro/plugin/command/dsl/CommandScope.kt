package io.github.calnetro.plugin.command.dsl

import io.github.calnetro.plugin.command.CommandArgumentException
import org.bukkit.Location
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.plugin.Plugin

@DslMarker
annotation class CommandDslMarker

/** Set by an `onCommandExecution` interceptor to stop the execution. */
class CommandPipelineContext {
    var isCancelled = false
}

/** The root of a command tree, standing for the server command [name] with its [aliases]. */
class CommandScope @PublishedApi internal constructor(val name: String, val aliases: List<String>) : ExecutionScope() {
    override var commandInternal: CommandScope? = this

    /** The server command, which hands its execution and tab completion on to this tree. */
    val serverCommand: Command = object : Command(name, aliases) {
        override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
            try {
                this@CommandScope.execute(sender, commandLabel, args.asList())
            } catch (exception: CommandArgumentException) {
                // A wrong or missing argument is told to the sender, and nothing runs.
                sender.sendMessage(exception.message!!)
            }
            return true
        }

        override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>, location: Location?) =
            this@CommandScope.tabComplete(sender, alias, location, args.asList())
    }
}

/** Builds the command [name] and registers it with the server, with the plug-in's name as fallback prefix. */
inline fun Plugin.command(name: String, vararg aliases: String, block: CommandScope.() -> Unit): CommandScope =
    CommandScope(name, aliases.asList()).apply(block).also { server.commandMap.register(this.name, it.serverCommand) }
