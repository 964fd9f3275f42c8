package io.github.calnetro.plugin.command

import io.github.calnetro.plugin.ServerTest
import io.github.calnetro.plugin.command.dsl.command
import org.bukkit.command.CommandSender
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class CommandTest : ServerTest() {
    @BeforeEach
    fun start() {
        plugin.command("shop", "s") {
            // Any line containing the word "stop" is cancelled, which is why "shop stop here"
            // never reaches the default action.
            onCommandExecution { pipeline, _, _, args -> pipeline.isCancelled = "stop" in args }
            "buy".subcommand {
                action { _: CommandSender, label: String, amount: Int, cheap: Boolean -> log += "$label $amount $cheap" }
                tabAction { _, _, _, args -> listOf("1", "10", "64").filter { it.startsWith(args[0]) } }
            }
            // Both "admin" and "a" lead to this route; "reload" runs with "reload" as its label.
            setOf("admin", "a").routes { "reload".responds { _: CommandSender, label: String -> log += label } }
            "sell".responds { _: CommandSender, _: String -> log += "sell action" }
            "sell".routes { default { action { _: CommandSender, label: String -> log += "sell route $label" } } }
            default {
                action { _: CommandSender, label: String, first: String, second: String -> log += "$label $first $second" }
                tabAction { _, _, _, _ -> listOf("help") }
            }
        }
    }

    private fun dispatch(line: String) = server.dispatchCommand(player, line)

    private fun complete(line: String) = server.commandMap.tabComplete(player, line, null)?.toSet()

    @Test
    fun `a typed line runs its subcommand, route or default action, unless the interceptor cancels`() {
        // "extra" has no parameter, so it is dropped, and the subcommand logs its own word as the
        // label: "buy 3 true".
        dispatch("shop buy 3 true extra")
        dispatch("s admin reload")
        dispatch("shop what ever")
        // The fallback prefix is the plug-in's name. With both a responds and a routes on "sell",
        // the route's default is what runs.
        dispatch("TestPlugin:shop sell")
        dispatch("shop stop here")

        assertEquals(listOf("buy 3 true", "reload", "shop what ever", "sell route sell"), log)
        assertEquals(emptyList<String>(), player.messages)
    }

    @Test
    fun `tab completion filters suggestions by prefix and hands on to a matching tab action`() {
        // An empty last word matches every key, so each alias of a key set is listed separately,
        // plus the default's "help".
        assertEquals(setOf("buy", "admin", "a", "sell", "help"), complete("shop "))
        assertEquals(setOf("admin"), complete("shop ad"))
        // "1" goes to the buy tab action, whose prefix filter keeps "1" and "10" and drops "64".
        assertEquals(setOf("1", "10"), complete("shop buy 1"))
    }

    @Test
    fun `a wrong or missing argument tells the sender and runs nothing`() {
        // "many" fails the Int, and the next line leaves out the Boolean; each is reported and
        // neither action logs anything.
        dispatch("shop buy many true")
        dispatch("shop buy 3")

        assertEquals(emptyList<String>(), log)
        assertEquals(listOf("Argument 1 (Int): 'many' is wrong", "Argument 2 (Boolean): missing"), player.messages)
    }
}
