/*
 * Wraps a text chat component so text can be appended to it; appends change the wrapped component
 * in place, and the returned wrapper shares it.
 */
package io.github.calnetro.plugin.chatcomponents

import net.md_5.bungee.api.chat.TextComponent

@JvmInline
@ChatComponentsDslMarker
value class TextContainer(override val component: TextComponent = TextComponent("")) :
    ChatComponentContainer {
    override fun append(csq: CharSequence) = TextContainer(component.apply { text += csq })

    override fun append(csq: CharSequence, start: Int, end: Int) = TextContainer(component.apply {
        val s = csq.toString()

        if (start < 0 || start > end || end > s.length)
            throw IndexOutOfBoundsException("start $start, end $end, s.length() ${s.length}")

        // Copies characters start through end minus one, so "hello" with start 1 and end 3 appends
        // "el".
        for (index in start until end) {
            text += s[index]
        }
    })

    override fun append(c: Char) = TextContainer(component.apply { text += c })
    /**
     * Inside a DSL block, +"text" appends to this container's text.
     */
    operator fun String.unaryPlus() = append(this)
}
