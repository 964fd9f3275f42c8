/*
 * Marks the GUI builder DSL, so a nested block can't silently call members of an outer marked
 * receiver.
 */
package io.github.calnetro.plugin.gui.dsl

@DslMarker
annotation class GuiDslMarker
