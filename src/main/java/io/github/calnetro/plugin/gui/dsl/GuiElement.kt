/*
 * GuiElement pairs an optional item with callbacks for inventory events. Every click helper wraps
 * its handler and passes it through onClickRaw into handle, which files it in handlersMap under a
 * predicate that only checks for InventoryClickEvent. Click-type and action filtering therefore
 * happens inside each wrapped handler when it runs, not in the map key. onLoaded and onClosing
 * each hold a single callback, and a later call replaces the earlier one. copy() gives an element
 * with its own item clone and its own handler lists.
 */
package io.github.calnetro.plugin.gui.dsl

import io.github.calnetro.plugin.gui.ItemHolder
import io.github.calnetro.plugin.isPickupAction
import io.github.calnetro.plugin.isPlaceAction
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryEvent
import org.bukkit.inventory.ItemStack

/** A bridge between [InventoryEvent] handler and element representation. */
@GuiDslMarker
data class GuiElement<S>(
    override var item: ItemStack? = null,
        var onLoaded: ((GuiView<S>) -> Unit)? = null,
        var onClosing: ((GuiView<S>) -> Unit)? = null,
        @PublishedApi
        internal var handlersMap: Map<(InventoryEvent) -> Boolean, List<(InventoryEvent, GuiView<S>) -> Unit>> = HashMap(),
) : ItemHolder {
    /**
     * Passes null positionally for onLoaded, and the remaining properties take their defaults.
     */
    constructor(item: ItemStack? = null) : this(item, null)

    /** Appends [handler] to the handlers registered for events matching [predicate]. */
    @PublishedApi
    internal fun handle(predicate: (InventoryEvent) -> Boolean, handler: (InventoryEvent, GuiView<S>) -> Unit) {
        // Builds a new map instead of mutating the current one, so any map obtained from
        // handlersMap earlier keeps its contents.
        handlersMap = handlersMap.toMutableMap().also {
            // getOrPut seeds an empty list for a new predicate, and the list is copied before
            // appending: [h1] becomes a fresh [h1, h2]. Whether two registrations share an entry
            // depends on their predicate lambdas comparing equal.
            it[predicate] = it.getOrPut(predicate) { mutableListOf() }.toMutableList().apply { add(handler) }
        }
    }

    inline fun onClickRaw(crossinline handler: (InventoryClickEvent, GuiView<S>) -> Unit) {
        // The cast relies on handlers running only for events that their predicate accepts.
        handle({ it is InventoryClickEvent }) { event, guiView -> handler(event as InventoryClickEvent, guiView) }
    }

    fun onLoaded(handler: (GuiView<S>) -> Unit) {
        // Replaces any earlier onLoaded callback rather than chaining it.
        onLoaded = handler
    }

    fun onClosing(handler: (GuiView<S>) -> Unit) {
        // Replaces any earlier onClosing callback rather than chaining it.
        onClosing = handler
    }

    /**
     * Runs for every click type, with no filtering.
     */
    inline fun onClick(crossinline handler: (GuiView<S>, ClickType, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            handler(guiView, event.click, event.action)
        }
    }

    inline fun onLeftClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.LEFT) handler(guiView, event.action)
        }
    }

    inline fun onDoubleClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.DOUBLE_CLICK) handler(guiView, event.action)
        }
    }

    /**
     * An exact match is required, so a plain LEFT click does not trigger this.
     */
    inline fun onShiftLeftClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.SHIFT_LEFT)
                handler(guiView, event.action)
        }
    }

    inline fun onRightClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.RIGHT) handler(guiView, event.action)
        }
    }

    inline fun onShiftRightClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.SHIFT_RIGHT) handler(guiView, event.action)
        }
    }

    inline fun onMiddleClick(crossinline handler: (GuiView<S>, InventoryAction) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.click == ClickType.MIDDLE) handler(guiView, event.action)
        }
    }

    /**
     * Fires only for actions that isPlaceAction accepts. checkNotNull throws IllegalStateException
     * if such an event has no cursor item.
     */
    inline fun onPlaceItem(crossinline handler: GuiView<S>.(ClickType, ItemStack) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.action.isPlaceAction) handler(guiView, event.click, checkNotNull(event.cursor))
        }
    }

    /**
     * Nested in onPlaceItem, so both the place-action check and LEFT must hold.
     */
    inline fun onPlaceItemLeftClick(crossinline handler: (GuiView<S>, ItemStack) -> Unit) {
        onPlaceItem { click, item ->
            if (click == ClickType.LEFT) handler(this, item)
        }
    }

    inline fun onPlaceItemRightClick(crossinline handler: (GuiView<S>, ItemStack) -> Unit) {
        onPlaceItem { click, item ->
            if (click == ClickType.RIGHT) handler(this, item)
        }
    }

    /**
     * Reads the slot's current item, which is the one being picked up, and throws if it is null.
     */
    inline fun onPickupItem(crossinline handler: GuiView<S>.(ClickType, ItemStack) -> Unit) {
        onClickRaw { event, guiView ->
            if (event.action.isPickupAction) handler(guiView, event.click, checkNotNull(event.currentItem))
        }
    }

    inline fun onPickupItemLeftClick(crossinline handler: (GuiView<S>, ItemStack) -> Unit) {
        onPickupItem { click, item ->
            if (click == ClickType.LEFT) handler(this, item)
        }
    }

    inline fun onPickupItemRightClick(crossinline handler: (GuiView<S>, ItemStack) -> Unit) {
        onPickupItem { click, item ->
            if (click == ClickType.RIGHT) handler(this, item)
        }
    }

    /**
     * This takes no arguments, so it is distinct from the generated data-class copy that it calls
     * at the end.
     */
    fun copy(): GuiElement<S> {
        // Cloned so that changes to one element's item do not affect the other element's item.
        val item = item?.clone()
        val handlersCopy = HashMap<(InventoryEvent) -> Boolean, List<(InventoryEvent, GuiView<S>) -> Unit>>()

        // Each handler list is copied, but the predicate and handler function objects are shared
        // between the two elements.
        handlersMap.forEach { (condition, handlers) ->
            handlersCopy[condition] = handlers.toList()
        }

        // The generated copy keeps the same onLoaded and onClosing references.
        return this.copy(item = item, handlersMap = handlersCopy)
    }
}
