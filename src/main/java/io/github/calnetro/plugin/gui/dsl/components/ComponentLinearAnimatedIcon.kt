/*
 * Shows a collection of item stacks in one GUI slot, moving to the next item after a fixed delay.
 * The setter methods change each item's meta in place before the items are shown. apply places the
 * first item at the given location. Once the view has loaded, apply starts an asynchronous Bukkit
 * task that writes each item into that slot in turn, until the view is no longer shown.
 */
package io.github.calnetro.plugin.gui.dsl.components

import io.github.calnetro.plugin.gui.GuiLocation
import io.github.calnetro.plugin.gui.dsl.GUI
import io.github.calnetro.plugin.gui.runtimePlugin
import org.bukkit.Bukkit
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemStack

open class ComponentLinearAnimatedIcon<S>(val intervalMillis: Long, val items: Collection<ItemStack>) :
    GuiComponent<S> {
    init {
        // apply shows items.first(), which would throw on an empty collection.
        require(items.isNotEmpty()) { "animation must have at least one item" }
    }

    @Suppress("unused")
    open fun enchantment(enchantment: Map<Enchantment, Int>) = items.filterNotNull().forEach { item ->
        val meta = item.itemMeta ?: return@forEach
        // Passing true lets a level go above the enchantment's normal maximum.
        enchantment.forEach { meta.addEnchant(it.key, it.value, true) }
        // The edited meta is written back so that the change reaches the stack.
        item.itemMeta = meta
    }

    @Suppress("unused")
    open fun name(name: String) = items.filterNotNull().forEach { item ->
        val meta = item.itemMeta ?: return@forEach
        meta.displayName = name
        item.itemMeta = meta
    }

    @Suppress("unused")
    open fun lore(lore: List<String>) = items.filterNotNull().forEach { item ->
        val meta = item.itemMeta ?: return@forEach
        meta.lore = lore
        item.itemMeta = meta
    }

    @Suppress("unused")
    fun items(action: ItemStack.() -> Unit) = items.filterNotNull().forEach(action)

    override fun apply(gui: GUI<S>, location: GuiLocation) {
        gui.run { location.element(items.first()) {
            onLoaded { view ->
                // Cycles through the items for as long as the view stays shown
                Bukkit.getServer().scheduler.runTaskAsynchronously(runtimePlugin) { _ ->
                    while (view.isShown) {
                        for (item in items) {
                            // This check runs before every item, so the loop stops partway through
                            // a pass as soon as the view closes.
                            if (!view.isShown) return@runTaskAsynchronously
                            view.gui { elements[location]?.item = item }
                            view.updateContents()
                            // Only the async worker thread sleeps. For example, with
                            // intervalMillis 500 and three items, each item shows for half a
                            // second and a full cycle takes 1.5 s.
                            Thread.sleep(intervalMillis)
                        }
                    }
                }
            }
        } }
    }
}
