/*
 * Appends text to the translation key of a wrapped TranslatableComponent; each append mutates that
 * component in place, so all returned containers wrap the same component.
 */
package io.github.calnetro.plugin.chatcomponents

import kotlin.jvm.JvmInline
import net.md_5.bungee.api.chat.TranslatableComponent

@JvmInline
@ChatComponentsDslMarker
value class LocalizedTextContainer(override val component: TranslatableComponent = TranslatableComponent("")) :
    ChatComponentContainer {
    override fun append(csq: CharSequence, start: Int, end: Int) =
        LocalizedTextContainer(with(component) {
            val s = csq.toString()

            // Rejects bad ranges: start 2, end 5 on a four-character string throws because end
            // exceeds the length.
            if (start < 0 || start > end || end > s.length)
                throw IndexOutOfBoundsException(
                    "start $start, end $end, s.length() ${s.length}")

            for (i in start until end) {
                translate += s[i]
            }

            component
        })

    override fun append(csq: CharSequence) = LocalizedTextContainer(with(component) {
        translate += csq
        component
    })

    override fun append(c: Char): Appendable = with(component) {
        translate += c
        this@LocalizedTextContainer
    }

    /**
     * Lets +"text" in a DSL block append the whole string to the key.
     */
    operator fun String.unaryPlus() = append(this)
}
