package io.github.calnetro.plugin.gui.dsl

import io.github.calnetro.plugin.createInventory
import io.github.calnetro.plugin.gui.GuiLocation
import io.github.calnetro.plugin.gui.dsl.components.ComponentButton
import io.github.calnetro.plugin.gui.dsl.components.ComponentLinearAnimatedIcon
import io.github.calnetro.plugin.gui.dsl.components.GuiComponent
import org.bukkit.Material
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack

/**
 * A class that represents a GUI and provides DSL for building GUIs.
 */
@GuiDslMarker
data class GUI<S> @PublishedApi internal constructor(
    val rows: Byte,
    val freezesPlayerInventory: Boolean = true,
    @PublishedApi
    internal var elements: Map<GuiLocation, GuiElement<S>> = emptyMap(),
    var title: String? = null,
    var session: S,
    var onLoaded: ((GuiView<S>) -> Unit)? = null,
    var onClosing: ((GuiView<S>) -> Unit)? = null
) {
    var isShown = false
        internal set

    /**
     * This is set only by initializeInventory or copy. Reading it before either has run throws.
     */
    lateinit var inventory: Inventory
        private set

    init {
        // A chest row holds 9 slots, so this allows inventories of 9 to 54 slots.
        require(rows in 1..6) { "GUI must have from 1 to 6 rows" }
    }

    @PublishedApi
    internal fun initializeInventory() {
        // For example, 3 rows give 27 slots.
        val size = rows * 9
        // The title is copied into a local value because a mutable property cannot be smart cast
        // to non-null.
        val title = this.title
        inventory = if (title == null)
            createInventory(size) else
            createInventory(size, title)
        updateInventory()
    }

    @PublishedApi
    internal fun updateInventory() {
        // Only slots that have an element are written. A slot whose element was deleted keeps
        // whatever item it last held. An element with a null item clears its slot.
        elements.forEach {
            inventory.setItem(it.key.toChestSlot(), it.value.item)
        }
    }

    /**
     * Sets handler that will be performed when GUI loaded.
     * @param handler a handler that will be performed when GUI loaded.
     */
    fun onLoaded(handler: (GuiView<S>) -> Unit) {
        onLoaded = handler
    }

    /**
     * Sets handler that will be performed when GUI closing.
     * @param handler a handler that will be performed when GUI closing.
     */
    fun onClosing(handler: (GuiView<S>) -> Unit) {
        onClosing = handler
    }

    /**
     * Places a GUI component to one element of current GUI.
     */
    infix fun GuiLocation.component(guiComponent: GuiComponent<S>) {
        guiComponent.apply(this@GUI, this)
    }

    /**
     * Places an element to a slot.
     */
    fun GuiLocation.element(item: ItemStack) {
        element(item, null)
    }

    /**
     * Places an element to a slot.
     */
    infix fun GuiLocation.element(block: GuiElement<S>.() -> Unit) {
        element(null, block)
    }

    /**
     * Places an element to a slot.
     */
    fun GuiLocation.element(item: ItemStack?, block: (GuiElement<S>.() -> Unit)?) {
        // The stored map is never changed in place. A new map is built and reassigned, so a map
        // read from elements earlier keeps its old contents.
        val map = this@GUI.elements.toMutableMap()
        val element = GuiElement<S>(item)
        block?.invoke(element)
        map[this] = element
        this@GUI.elements = map
    }

    /**
     * Updates current element of slot, or replaces to new empty element, and then applies it to the element.
     */
    inline fun GuiLocation.update(defaultItem: ItemStack?, action: GuiElement<S>.() -> Unit) {
        val map = this@GUI.elements.toMutableMap()
        // getOrPut stores a new element only when the slot has none. The element is changed in
        // place, and the map is reassigned so a newly inserted entry is kept.
        val element = map.getOrPut(this) { GuiElement(defaultItem) }
        action(element)
        this@GUI.elements = map
    }

    /**
     * Updates current element of slot.
     */
    inline fun GuiLocation.update(action: GuiElement<S>.() -> Unit) {
        // Does nothing when the slot has no element. The existing element is changed in place, so
        // the map does not need reassigning.
        this@GUI.elements[this]?.let(action)
    }

    /**
     * Places an element on a row of current GUI.
     */
    infix fun Number.row(item: ItemStack) {
        row(item, null)
    }

    /**
     * Places an element on a row of current GUI.
     */
    infix fun Number.row(block: GuiElement<S>.() -> Unit) {
        row(null, block)
    }

    /**
     * Places an element on a row of current GUI.
     */
    fun Number.row(item: ItemStack?, block: (GuiElement<S>.() -> Unit)?) {
        // The receiver is x, the row. y walks all nine columns, 0..8, of a chest row.
        for (y in 0..8)
            this@row.on(y).element(item, block)
    }

    /**
     * Updates current elements of row.
     */
    inline infix fun Number.updateRow(action: GuiElement<S>.() -> Unit) {
        for (y in 0..8)
            this@updateRow.on(y).update(action)
    }

    /**
     * Updates current element of row, or replaces to new empty element, and then applies it to the element.
     */
    inline fun Number.updateRow(defaultItem: ItemStack?, action: GuiElement<S>.() -> Unit) {
        for (y in 0..8)
            this@updateRow.on(y).update(defaultItem, action)
    }

    /**
     * Places a same element (item and additional modifications) on all tiles of a column.
     */
    infix fun Number.column(item: ItemStack) {
        column(item, null)
    }

    /**
     * Places a same element (item and additional modifications) on all tiles of a column.
     */
    infix fun Number.column(block: GuiElement<S>.() -> Unit) {
        column(null, block)
    }

    /**
     * Places a same element (item and additional modifications) on all tiles of a column.
     */
    fun Number.column(item: ItemStack?, block: (GuiElement<S>.() -> Unit)?) {
        // Here x walks the rows and the receiver becomes y, the column.
        for (x in 0 until rows)
            x.on(this@column).element(item, block)
    }

    /**
     * Updates current elements of column.
     */
    inline infix fun Number.updateColumn(action: GuiElement<S>.() -> Unit) {
        for (x in 0 until rows)
            x.on(this).update(action)
    }

    /**
     * Updates current element of column, or replaces to new empty element, and then applies it to the element.
     */
    inline fun Number.updateColumn(defaultItem: ItemStack?, action: GuiElement<S>.() -> Unit) {
        for (x in 0 until rows)
            x.on(this).update(defaultItem, action)
    }

    /**
     * Creates a rectangle of items in the same place with same additional modifications.
     * @param a one corner of the rectangle
     * @param b opposite corner of the rectangle
     * @param item base element of rect tiles
     * @param block optional additional modifications of tiles
     */
    fun rectangle(
            a: GuiLocation,
            b: GuiLocation,
            item: ItemStack? = null,
            block: (GuiElement<S>.() -> Unit)? = null
    ) {
        // Both ranges ascend, so nothing is placed unless a's x and y are each no greater than
        // b's.
        for (x in a.x..b.x)
            for (y in a.y..b.y)
                x.on(y).element(item, block)
    }

    /**
     * Updates current elements or empty elements of a rectangle.
     * @param a one corner of the rectangle
     * @param b opposite corner of the rectangle
     * @param defaultItem a default element if the slot has no assigned element
     * @param action a modifications that will be applied to tiles of the rectangle
     */
    inline fun updateRectangle(
            a: GuiLocation,
            b: GuiLocation,
            defaultItem: ItemStack? = null,
            action: GuiElement<S>.() -> Unit
    ) {
        for (x in a.x..b.x)
            for (y in a.y..b.y)
                x.on(y).update(defaultItem, action)
    }

    /**
     * Updates current elements of a rectangle. Tiles that don't contain assigned elements left untouched.
     * @param a one corner of the rectangle
     * @param b opposite corner of the rectangle
     * @param action a modifications that will be applied to tiles of the rectangle
     */
    inline fun updateRectangle(
            a: GuiLocation,
            b: GuiLocation,
            action: GuiElement<S>.() -> Unit
    ) {
        for (x in a.x..b.x)
            for (y in a.y..b.y)
                x.on(y).update(action)
    }

    /**
     * Deletes an element from a slot.
     */
    fun GuiLocation.delete() {
        val map = this@GUI.elements.toMutableMap()
        map.remove(this)
        this@GUI.elements = map
    }

    /**
     * Deletes elements from a row.
     */
    fun Number.deleteRow() {
        for (y in 0..8)
            this@deleteRow.on(y).delete()
    }

    /**
     * Deletes elements of a column.
     */
    fun Number.deleteColumn() {
        for (x in 0 until rows)
            x.on(this@deleteColumn).delete()
    }

    /**
     * Removes elements from a rectangle.
     * @param a one corner of the rectangle
     * @param b opposite corner of the rectangle
     */
    fun deleteRectangle(a: GuiLocation, b: GuiLocation) {
        for (x in a.x..b.x)
            for (y in a.y..b.y)
                x.on(y).delete()
    }

    /**
     * Copies an element from one slot to another.
     */
    infix fun GuiLocation.moveTo(location: GuiLocation) {
        if (this in elements) {
            val map = this@GUI.elements.toMutableMap()
            val e = checkNotNull(map[this])
            // The same element instance now sits in both slots and the source is kept, so later
            // changes to one slot's element also show in the other.
            map[location] = e
            this@GUI.elements = map
        }
    }

    /**
     * @return a location in the GUI with the given coordinates.
     */
    infix fun Number.on(y: Number): GuiLocation {
        // Both coordinates are narrowed to Byte, which wraps large values; for example, 300
        // becomes 44.
        return GuiLocation(this@GUI, toByte(), y.toByte())
    }

    /**
     * Calls one action on each slot of a row.
     */
    inline fun Number.forEachRow(action: (GuiLocation) -> Unit) {
        for (y in 0..8)
            action(this on y)
    }

    /**
     * Calls one action on each slot of a column.
     */
    inline fun Number.forEachColumn(action: (GuiLocation) -> Unit) {
        for (x in 0 until rows)
            action(x on this)
    }

    /**
     * Calls one action on each tile of the rectangle.
     * @param a one corner of the rectangle
     * @param b opposite corner of the rectangle
     * @param action action will be done to each tile
     */
    inline fun forEachRectangle(
            a: GuiLocation,
            b: GuiLocation,
            action: (GuiLocation) -> Unit
    ) {
        for (x in a.x..b.x)
            for (y in a.y..b.y)
                action(x on y)
    }

    /**
     * Places a clickable item.
     * @param item the item
     * @param block action that will be performed if a player clicks the item
     */
    inline fun GuiLocation.button(item: ItemStack, block: ComponentButton<S>.() -> Unit) {
        // The block configures the button before it is placed, so the component applies its final
        // state.
        val button = ComponentButton<S>(item).apply(block)
        component(button)
    }

    /**
     * Places an animated linear item.
     * @param intervalMillis interval in milliseconds between item switching
     * @param items all set of items in animation row
     * @see ComponentLinearAnimatedIcon
     */
    fun GuiLocation.linearAnimatedIcon(
            intervalMillis: Long,
            vararg items: ItemStack,
            block: (ComponentLinearAnimatedIcon<S>.() -> Unit)? = null
    ) {
        val icon = ComponentLinearAnimatedIcon<S>(intervalMillis, items.asList()).apply { block?.invoke(this) }
        component(icon)
    }

    /**
     * Places an animated linear item.
     * @param intervalMillis interval in milliseconds between item switching
     * @param materials materials of all item set in animation row
     * @see ComponentLinearAnimatedIcon
     */
    fun GuiLocation.linearAnimatedIcon(
            intervalMillis: Long,
            vararg materials: Material,
            block: (ComponentLinearAnimatedIcon<S>.() -> Unit)? = null
    ) {
        // Each material becomes its own stack, and the block is forwarded to the ItemStack
        // overload.
        val items = materials.map { ItemStack(it) }
        linearAnimatedIcon(intervalMillis, *items.toTypedArray()) { block?.invoke(this) }
    }

    /**
     * Creates a deep copy of current GUI, with independent elements and inventory.
     */
    fun copy(): GUI<S> {
        val map = HashMap<GuiLocation, GuiElement<S>>()
        map.putAll(elements.mapValues { it.value.copy() })

        // The data class copy is shallow, so the session object is shared with the new GUI.
        // isShown and inventory are declared in the body, not the constructor, so the new GUI
        // starts with isShown false and an unset inventory until it is assigned below.
        val newGui = copy(elements = map, session = session)

        val size = rows * 9
        // The size and title are chosen the same way as in initializeInventory.
        val newInventory = title?.let { createInventory(size, it) } ?: createInventory(size)

        // Needs this GUI's inventory to be initialized first, or the lateinit read throws. Each
        // stack is cloned, so changing an item in one inventory leaves the other alone.
        inventory.forEachIndexed { index, item ->
            item?.let { newInventory.setItem(index, it.clone()) }
        }

        newGui.inventory = newInventory
        return newGui
    }

    /**
     * @param slot chest inventory slot to be wrapped
     * @return location wrapper that caches slot value
     */
    fun chestSlot(slot: Number) = GuiLocation(this, slot.toByte())

    companion object {
        private const val serialVersionUID: Long = 5427935450580790094L
    }
}

/**
 * Builds a GUI of [rows] rows for [session]. A plug-in shows it with `GuiView(gui, player.uniqueId)`
 * after `setupRuntimeForGui()`.
 */
inline fun <S> gui(
    rows: Byte,
    session: S,
    title: String? = null,
    freezesPlayerInventory: Boolean = true,
    block: GUI<S>.() -> Unit,
): GUI<S> = GUI(rows, freezesPlayerInventory, title = title, session = session).apply(block)
