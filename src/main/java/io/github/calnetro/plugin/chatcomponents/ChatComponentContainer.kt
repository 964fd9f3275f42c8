package io.github.calnetro.plugin.chatcomponents

import net.md_5.bungee.api.chat.BaseComponent

@DslMarker
annotation class ChatComponentsDslMarker

/** An [Appendable] that grows the wrapped chat component. */
interface ChatComponentContainer : Appendable {
    val component: BaseComponent
}
