/*
 * Builds a tree of command routes and dispatches both execution and tab completion through it.
 * Each scope maps alias sets to nested scopes, to actions with argument contexts, and to tab
 * handlers. Lookups try nested scopes first, then direct handlers, consuming the matched first
 * argument and recursing with the rest. An optional interceptor runs before routing, and a default
 * SubcommandScope takes input no alias matched. String extensions delegate to the Set overloads,
 * so one name becomes a one-element alias set.
 */
package io.github.calnetro.plugin.command.dsl

import io.github.calnetro.plugin.command.FunctionNWithContexts
import io.github.calnetro.plugin.command.addContexts
import io.github.calnetro.plugin.command.linearizeToHashSet
import io.github.calnetro.plugin.command.parseArguments
import kotlin.Function
import kotlin.jvm.functions.FunctionN
import org.bukkit.Location
import org.bukkit.command.CommandSender

@CommandDslMarker
open class ExecutionScope
@PublishedApi
internal constructor() {
    @PublishedApi
    internal open var commandInternal: CommandScope? = null
    val command: CommandScope? inline get() = commandInternal

    // Matching scans entries rather than looking up a key, so an argument found in two alias sets
    // goes to whichever entry iteration reaches first.
    val actions: MutableMap<Set<String>, FunctionNWithContexts<Unit>> =
        hashMapOf()

    val children: MutableMap<Set<String>, ExecutionScope> =
        hashMapOf()

    val tabActions: MutableMap<Set<String>, (sender: CommandSender, label: String, location: Location?, args:
    List<String>) -> List<String>> =
        hashMapOf()

    @PublishedApi
    internal var executionInterceptorInternal: ((pipeline: CommandPipelineContext, sender: CommandSender, commandLabel: String, args: List<String>) -> Unit)? = null
    val executionInterceptor: ((CommandPipelineContext, CommandSender, String, List<String>) -> Unit)?
        inline get() = executionInterceptorInternal

    @PublishedApi
    internal var defaultInternal: SubcommandScope? = null
    val default: SubcommandScope? inline get() = defaultInternal

    fun onCommandExecution(handler: (CommandPipelineContext, sender: CommandSender, commandLabel: String, args:
    List<String>) -> Unit) {
        executionInterceptorInternal = handler
    }

    inline fun Set<String>.routes(block: ExecutionScope.() -> Unit) {
        // Registering the same alias set again replaces the earlier nested scope.
        val scope = ExecutionScope().also(block)
        scope.commandInternal = command
        children[this] = scope
    }

    internal fun execute(sender: CommandSender, alias: String, args: List<String>) {
        // A fresh context per call means a cancellation never carries over to later executions.
        val pipeline = CommandPipelineContext()
        // The interceptor may cancel the execution before any route is resolved
        executionInterceptorInternal?.invoke(pipeline, sender, alias, args)
        if (pipeline.isCancelled) return

        // Nested routes win over actions sharing an alias: with args ["a", "b"] and "a" in both,
        // the child scope runs with label "a" and args ["b"].
        children.forEach { (aliases, scope) ->
            if (args.firstOrNull() in aliases) {
                scope.execute(sender, args.first(), args.drop(1))
                return
            }
        }

        actions.forEach { (aliases, action) ->
            if (args.firstOrNull() in aliases) {
                // The matched alias becomes the label, and parseArguments converts the remaining
                // arguments using the contexts stored with the action.
                action(sender, args.first(), *parseArguments(args.drop(1), action.contexts).toTypedArray())
                return
            }
        }

        // Nothing matched the first argument, so the default action gets all arguments
        default?.let { d ->
            d.action?.let { a -> a(sender, alias, *parseArguments(args, a.contexts).toTypedArray()) }
        }
    }

    internal fun tabComplete(sender: CommandSender, alias: String, location: Location?, args: List<String>):
        List<String> {
        children.forEach { (aliases, scope) ->
            if (args.firstOrNull() in aliases) return scope.tabComplete(sender, args.first(), location, args.drop(1))
        }

        tabActions.forEach { (aliases, action) ->
            if (args.firstOrNull() in aliases) return action(sender, args.first(), location, args.drop(1))
        }

        // When no alias matched, suggestions combine every alias from both maps with the default's
        // results, which receive the full argument list. The set removes duplicates, and the
        // filter keeps entries starting with the first argument, or all of them when args is
        // empty.
        val result = HashSet<String>()
        result += children.keys.linearizeToHashSet()
        result += tabActions.keys.linearizeToHashSet()
        defaultInternal?.let {
            result += it.tabAction?.invoke(sender, alias, location, args) ?: emptyList()
        }

        return result.filter { n -> args.firstOrNull().let { it == null || n.startsWith(it) } }
    }

    fun Set<String>.respondsTab(
        block: (sender: CommandSender, label: String, location: Location?, args: List<String>) -> List<String>,
    ) {
        tabActions[this] = block
    }

    fun Set<String>.responds(block: FunctionN<Unit>) {
        // addContexts wraps the lambda so its argument contexts are stored with it for later
        // parsing.
        actions[this] = block.addContexts()
    }

    fun Set<String>.responds(block: Function<Unit>) {
        actions[this] = block.addContexts()
    }

    inline fun default(block: SubcommandScope.() -> Unit) {
        // A later default block replaces any earlier one.
        defaultInternal = SubcommandScope().also(block)
    }

    fun String.responds(block: FunctionN<Unit>) {
        setOf(this).responds(block)
    }

    fun String.responds(block: Function<Unit>) {
        setOf(this).responds(block.addContexts())
    }

    fun String.respondsTab(
        block: (sender: CommandSender, label: String, location: Location?, args: List<String>) -> List<String>,
    ) {
        setOf(this).respondsTab(block)
    }

    fun String.routes(block: ExecutionScope.() -> Unit) {
        setOf(this).routes(block)
    }

    fun String.subcommand(block: SubcommandScope.() -> Unit): SubcommandScope = setOf(this).subcommand(block)

    // Unlike routes, no nested scope is created. The block's action and tab handler are registered
    // in this scope under the alias set, and only those the block actually set.
    inline fun Set<String>.subcommand(block: SubcommandScope.() -> Unit): SubcommandScope = SubcommandScope().also {
        block(it)
        it.action?.let { action -> responds(action) }
        it.tabAction?.let { tabAction -> respondsTab(tabAction) }
    }
}
