/*
 * Holds one action and one tab-completion handler for a subcommand or default branch, which
 * ExecutionScope reads after the builder block runs. Calling either setter again replaces the
 * earlier handler.
 */
package io.github.calnetro.plugin.command.dsl

import io.github.calnetro.plugin.command.FunctionNWithContexts
import io.github.calnetro.plugin.command.addContexts
import kotlin.Function
import kotlin.jvm.functions.FunctionN
import org.bukkit.Location
import org.bukkit.command.CommandSender

@CommandDslMarker
class SubcommandScope @PublishedApi internal constructor() {
    var action: FunctionNWithContexts<Unit>? = null

    var tabAction:
        ((sender: CommandSender, label: String, location: Location?, args: List<String>) -> List<String>)? = null

    fun action(response: FunctionN<Unit>) {
        // Both overloads wrap the response with addContexts so its argument contexts are stored
        // with it.
        action = response.addContexts()
    }

    fun action(response: Function<Unit>) {
        action = response.addContexts()
    }

    fun tabAction(response: (sender: CommandSender, label: String, location: Location?, args: List<String>) ->
    List<String>) {
        tabAction = response
    }
}
