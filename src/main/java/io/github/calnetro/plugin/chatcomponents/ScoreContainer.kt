/*
 * Appends text to the value of a wrapped ScoreComponent, which the secondary constructor builds
 * from a name and objective; each append mutates that component in place and returns a container
 * wrapping it.
 */
package io.github.calnetro.plugin.chatcomponents

import kotlin.jvm.JvmInline
import net.md_5.bungee.api.chat.ScoreComponent

@JvmInline
@ChatComponentsDslMarker
value class ScoreContainer(override val component: ScoreComponent) : ChatComponentContainer {
    constructor(name: String, objective: String) : this(ScoreComponent(name, objective))

    override fun append(csq: CharSequence, start: Int, end: Int) =
        ScoreContainer(with(component) {
            val s = csq.toString()

            // An empty range such as start 3, end 3 passes and appends nothing, while a negative
            // start throws.
            if (start < 0 || start > end || end > s.length)
                throw IndexOutOfBoundsException(
                    "start $start, end $end, s.length() ${s.length}")

            for (i in start until end) {
                value += s[i]
            }

            component
        })

    override fun append(csq: CharSequence) = ScoreContainer(with(component) {
        value += csq
        component
    })

    override fun append(c: Char) = ScoreContainer(with(component) {
        value += c
        component
    })

    operator fun String.unaryPlus() = append(this)
}
