package io.github.calnetro.plugin.gui

import io.github.calnetro.plugin.gui.dsl.GuiView
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.entity.Player

/** The open views. Views close themselves while others go through it, so it is copied on write. */
val guiViews: MutableList<GuiView<*>> = CopyOnWriteArrayList()

/** Closes each view of this player. */
fun Player.closeGuis() = guiViews.forEach { if (it.playerID == uniqueId) it.close() }
