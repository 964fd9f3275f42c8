/*
 * Wraps a selector chat component so text can be appended to its selector string; each append
 * mutates the one wrapped component and returns a new wrapper around it, so chained appends
 * accumulate.
 */
package io.github.calnetro.plugin.chatcomponents

import net.md_5.bungee.api.chat.SelectorComponent

@JvmInline
@ChatComponentsDslMarker
value class SelectorContainer(override val component: SelectorComponent = SelectorComponent("")) :
    ChatComponentContainer {
    override fun append(csq: CharSequence) = SelectorContainer(component.apply { selector += csq })

    override fun append(csq: CharSequence, start: Int, end: Int) = SelectorContainer(component.apply {
        val s = csq.toString()

        // Bounds are checked first so a bad range throws before anything is appended; start equal
        // to end appends nothing.
        if (start < 0 || start > end || end > s.length)
            throw IndexOutOfBoundsException("start $start, end $end, s.length() ${s.length}")

        for (index in start until end) {
            selector += s[index]
        }
    })

    override fun append(c: Char) = SelectorContainer(component.apply { selector += c })
    operator fun String.unaryPlus() = append(this)
}
