package io.github.calnetro.plugin.gui

import io.github.calnetro.plugin.ServerTest
import io.github.calnetro.plugin.gui.dsl.GUI
import io.github.calnetro.plugin.gui.dsl.GuiView
import io.github.calnetro.plugin.gui.dsl.gui
import org.bukkit.Material.DIAMOND
import org.bukkit.Material.EMERALD
import org.bukkit.Material.ENDER_PEARL
import org.bukkit.Material.STONE
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryAction
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.time.Duration

class GuiTest : ServerTest() {
    @BeforeEach
    fun start() {
        plugin.setupRuntimeForGui()
    }

    private fun show(gui: GUI<String>) = GuiView(gui, player.uniqueId)

    /**
     * The !! holds because every caller shows a GUI first.
     */
    private fun top() = player.openInventory!!.topInventory

    private fun click(rawSlot: Int, click: ClickType, action: InventoryAction = InventoryAction.NOTHING) =
        InventoryClickEvent(player.openInventory!!, rawSlot, click, action).also { server.pluginManager.callEvent(it) }

    private fun drag(vararg rawSlots: Int) =
        InventoryDragEvent(player.openInventory!!, rawSlots.toSet()).also { server.pluginManager.callEvent(it) }

    @Test
    fun `a built GUI shows as a chest of its rows with its items, and onLoaded runs`() {
        // 3 rows give 3 × 9 = 27 slots, and row 0, column 4 is chest slot 4.
        val view = show(gui(3, "session", "Shop") {
            0.on(4).element(ItemStack(DIAMOND)) { onLoaded { log += "element ${it.gui.session}" } }
            onLoaded { log += "gui" }
        })

        assertEquals(27, top().size)
        assertEquals("Shop", top().title)
        assertEquals(DIAMOND, top().getItem(4)?.type)
        // The element's onLoaded runs before the GUI's and sees the session through it.gui.
        assertEquals(listOf("element session", "gui"), log)
        assertTrue(view.isShown)
    }

    @Test
    fun `clicks in the GUI are cancelled and reach the handlers of their kind`() {
        // The place handler gets this cursor item, EMERALD, while the pickup handler gets the
        // slot's STONE.
        player.itemOnCursor = ItemStack(EMERALD)
        show(gui(1, "") {
            0.on(0).element(ItemStack(STONE)) {
                onLeftClick { _, _ -> log += "left" }
                onRightClick { _, _ -> log += "right" }
                onShiftLeftClick { _, _ -> log += "shift" }
                onMiddleClick { _, _ -> log += "middle" }
                onDoubleClick { _, _ -> log += "double" }
                onPlaceItem { _, item -> log += "place ${item.type}" }
                onPickupItem { _, item -> log += "pickup ${item.type}" }
            }
            0.on(1).button(ItemStack(DIAMOND)) { action { log += "button ${gui.rows}" } }
        })

        // Each plain kind is cancelled and reaches only its own handler, which gives the first
        // five log entries.
        for (kind in listOf(ClickType.LEFT, ClickType.RIGHT, ClickType.SHIFT_LEFT, ClickType.MIDDLE, ClickType.DOUBLE_CLICK))
            assertTrue(click(0, kind).isCancelled)
        // A right click that places or picks up runs onRightClick first, hence the "right" before
        // each of the next two entries.
        click(0, ClickType.RIGHT, InventoryAction.PLACE_ALL)
        click(0, ClickType.RIGHT, InventoryAction.PICKUP_ALL)
        click(1, ClickType.LEFT)
        // Slot 2 has no element, so this click adds nothing; the button's click on slot 1 logs the
        // GUI's 1 row.
        click(2, ClickType.LEFT)

        assertEquals(
            listOf("left", "right", "shift", "middle", "double", "right", "place EMERALD", "right", "pickup STONE", "button 1"),
            log,
        )
    }

    @Test
    fun `a frozen player inventory refuses clicks and drags`() {
        // With the default frozen player inventory, raw slot 9 (the player's first slot) and drags
        // over 10 and 11 are refused before any handler runs.
        show(gui(1, "") { 0.on(0).element { onClick { _, _, _ -> log += "clicked" } } })

        assertTrue(click(9, ClickType.LEFT).isCancelled)
        assertTrue(drag(10, 11).isCancelled)
        assertEquals(emptyList<String>(), log)
    }

    @Test
    fun `a free player inventory allows clicks and drags but shift-clicks, and a double click gathers stacks`() {
        show(gui(1, "", freezesPlayerInventory = false) {})
        val inventory = player.inventory
        inventory.setItem(0, ItemStack(ENDER_PEARL, 10))
        inventory.setItem(1, ItemStack(ENDER_PEARL, 4))
        inventory.setItem(2, ItemStack(STONE, 5))
        inventory.setItem(3, ItemStack(ENDER_PEARL, 5))

        // A plain click in the player's inventory goes through, but both shift clicks stay
        // cancelled.
        assertFalse(click(9 + 5, ClickType.LEFT).isCancelled)
        assertTrue(click(9 + 5, ClickType.SHIFT_LEFT).isCancelled)
        assertTrue(click(9 + 5, ClickType.SHIFT_RIGHT).isCancelled)
        assertFalse(drag(10, 11).isCancelled)
        // A drag that touches GUI slot 0 is cancelled, even though slot 11 is the player's.
        assertTrue(drag(0, 11).isCancelled)

        // 10 + 4 fits; 14 + 5 overflows the stack of 16, so 2 stay behind.
        assertFalse(click(9 + 0, ClickType.DOUBLE_CLICK).isCancelled)
        // Ender pearls stack to 16: slot 0's 10 takes all 4 from slot 1, making 14, then takes 2
        // of slot 3's 5, leaving 3; the stone in slot 2 is not gathered.
        assertEquals(16, inventory.getItem(0)?.amount)
        assertEquals(null, inventory.getItem(1))
        assertEquals(5, inventory.getItem(2)?.amount)
        assertEquals(3, inventory.getItem(3)?.amount)
    }

    @Test
    fun `closing runs the onClosing handlers once and forgets the view, whoever closes`() {
        // Every GUI built here logs "element" then "gui" when it closes, so each close adds one
        // such pair.
        fun closingGui() = gui(1, "") {
            0.on(0).element { onClosing { log += "element" } }
            onClosing { log += "gui" }
        }

        val byPlayer = show(closingGui())
        player.closeInventory()
        // The second close finds no open inventory and fires no event, so the handlers run only
        // once.
        player.closeInventory()
        assertEquals(listOf("element", "gui"), log)
        assertFalse(byPlayer in guiViews)
        assertFalse(byPlayer.isShown)

        val byPlugin = show(closingGui())
        byPlugin.close()
        // A close from the plug-in side also clears the player's open inventory, and a second
        // close adds nothing.
        byPlugin.close()
        assertEquals(null, player.openInventory)

        show(closingGui())
        // Quitting closes the player's views, which adds the third pair and leaves no view of the
        // player in guiViews.
        server.pluginManager.callEvent(PlayerQuitEvent(player))
        assertEquals(List(3) { listOf("element", "gui") }.flatten(), log)
        assertTrue(guiViews.none { it.playerID == player.uniqueId })
    }

    @Test
    fun `a live change shows in the open inventory, and an animated icon cycles until closed`() {
        // The icon alternates slot 0 between STONE and DIAMOND and must not block the show call.
        val built = gui(1, "") { 0.on(0).linearAnimatedIcon(5, STONE, DIAMOND) }
        // The animation must not hold up the thread that shows the GUI.
        val view = assertTimeoutPreemptively<GuiView<String>>(Duration.ofSeconds(2)) { show(built) }
        // A change made through the view shows in the player's top inventory at once.
        view.gui { 0.on(1).element(ItemStack(EMERALD)) }
        assertEquals(EMERALD, top().getItem(1)?.type)

        val seen = mutableSetOf<Any?>()
        // Polls every 5 ms, at most 200 times, until both materials have been seen in slot 0.
        repeat(200) { if (seen.size < 2) Thread.sleep(5).also { seen += top().getItem(0)?.type } }
        assertEquals(setOf(STONE, DIAMOND), seen)

        view.close()
        // After the close, two reads 50 ms apart must match; the first wait gives any step already
        // under way time to finish.
        Thread.sleep(50)
        val stopped = built.inventory.getItem(0)?.type
        Thread.sleep(50)
        assertEquals(stopped, built.inventory.getItem(0)?.type)
    }

    @Test
    fun `a copy is independent, and a view's copy opens for the same player`() {
        val original = gui(1, "") { 0.on(0).element(ItemStack(STONE)) { onClosing { log += "closed" } } }
        val view = show(original)
        val copy = original.copy()
        // Both the element and the inventory stack of the copy change, yet the original keeps
        // STONE and amount 1.
        copy.run { 0.on(0).update { item = ItemStack(DIAMOND) } }
        copy.inventory.getItem(0)!!.amount = 5

        assertEquals(STONE, original.elements.values.single().item?.type)
        assertEquals(1, original.inventory.getItem(0)?.amount)

        // The view's copy replaces the open one for the same player: the old view closes, logs
        // "closed" once, and only the copy stays in guiViews.
        val viewCopy = view.copy()
        assertNotSame(original, viewCopy.gui)
        assertSame(viewCopy.gui.inventory, top())
        assertEquals(listOf("closed"), log)
        assertEquals(listOf(viewCopy), guiViews.filter { it.playerID == player.uniqueId })
    }

    @Test
    fun `elements are placed by row, column, rectangle, and updated, deleted and moved`() {
        val built = gui(3, "") {
            // Row 1 is slots 9 to 17 and column 0 is slots 0, 9 and 18; the column comes second,
            // so slot 9 ends as DIAMOND.
            1 row ItemStack(STONE)
            0 column ItemStack(DIAMOND)
            // Row 2, columns 6 to 7 are slots 24 and 25.
            rectangle(2 on 6, 2 on 7, ItemStack(EMERALD))
            // update(null) gives empty slot 8 an element, while the plain update of empty slot 5
            // below adds none, as the key set shows.
            0.on(8).update(null) { item = ItemStack(STONE) }
            // Row 1, column 3 is slot 12, which is why 12 is taken out of the expected keys.
            1.on(3).delete()
            (1 on 4) moveTo (2 on 8)
            (0 on 5).update { item = ItemStack(EMERALD) }
        }
        val slots = built.elements.entries.associate { it.key.toChestSlot() to it.value.item?.type }

        assertEquals((listOf(0, 8) + (9..17) + listOf(18, 24, 25, 26) - 12).toSet(), slots.keys)
        assertEquals(DIAMOND, slots[9])
        assertEquals(EMERALD, slots[25])
        assertEquals(STONE, slots[26])
        // Row 1, column 2 and chest slot 11 = 1 × 9 + 2 are equal locations.
        assertEquals(GuiLocation(built, 1, 2), GuiLocation(built, 11))
    }
}
