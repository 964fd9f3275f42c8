/*
 * Exposes an Appendable's append calls plus a unary-plus shorthand.
 */
package io.github.calnetro.plugin.reply

class AppendScope<T : Appendable>(val appendable: T) :
    Appendable by appendable {

    /**
     * A null receiver appends the text "null".
     */
    operator fun Any?.unaryPlus() {
        appendable.append(this.toString())
    }
}
