/*
 * Runs a block against an AppendScope wrapping a StringBuilder or other Appendable, then returns
 * the collected text or sends it to a CommandSender as one message.
 */
package io.github.calnetro.plugin.reply

import org.bukkit.command.CommandSender

/**
 * A passed builder that already holds text keeps it, so the result starts with that text.
 */
inline fun appending(initial: StringBuilder = StringBuilder(), block: AppendScope<StringBuilder>.() -> Unit): String {
    val scope = AppendScope(initial)
    scope.block()
    return scope.appendable.toString()
}

inline fun <T : Appendable> appending(initial: T, block: AppendScope<T>.() -> Unit): String {
    val scope = AppendScope(initial)
    scope.block()
    return scope.appendable.toString()
}

inline fun CommandSender.replyAppending(builder: StringBuilder = StringBuilder(), block: AppendScope<StringBuilder>.() -> Unit) {
    val scope = AppendScope(builder)
    scope.block()
    // The CommandSender gets one message only after the whole block has run.
    sendMessage(scope.appendable.toString())
}

inline fun <T : Appendable> CommandSender.replyAppending(builder: T, block: AppendScope<T>.() -> Unit) {
    val scope = AppendScope(builder)
    scope.block()
    sendMessage(scope.appendable.toString())
}
