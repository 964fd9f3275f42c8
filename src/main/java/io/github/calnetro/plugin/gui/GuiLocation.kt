package io.github.calnetro.plugin.gui

import io.github.calnetro.plugin.gui.dsl.GUI

/**
 * A slot of a GUI: [x] is the row and [y] the column. Two locations of one slot are equal, whatever
 * their GUI, so the GUI is left out of equality and hash.
 */
class GuiLocation(val gui: GUI<*>, val x: Byte, val y: Byte) {
    constructor(gui: GUI<*>, chestSlot: Byte) : this(gui, (chestSlot / 9).toByte(), (chestSlot % 9).toByte())

    fun toChestSlot(): Int = x * 9 + y

    override fun equals(other: Any?) = other is GuiLocation && x == other.x && y == other.y

    override fun hashCode() = toChestSlot()
}
