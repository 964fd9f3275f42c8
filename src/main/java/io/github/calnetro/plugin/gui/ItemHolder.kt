/*
 * Lets a GUI part expose a settable, nullable item stack.
 */
package io.github.calnetro.plugin.gui

import org.bukkit.inventory.ItemStack

interface ItemHolder {
    var item: ItemStack?
}
