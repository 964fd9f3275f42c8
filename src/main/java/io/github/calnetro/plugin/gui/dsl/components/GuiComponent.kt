package io.github.calnetro.plugin.gui.dsl.components

import io.github.calnetro.plugin.gui.GuiLocation
import io.github.calnetro.plugin.gui.dsl.GUI

/** Something placed on a slot of a GUI. Left without the DSL marker, so a component's own members stay reachable. */
interface GuiComponent<S> {
    fun apply(gui: GUI<S>, location: GuiLocation)
}
