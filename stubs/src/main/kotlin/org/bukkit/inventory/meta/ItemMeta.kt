// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.inventory.meta

import org.bukkit.enchantments.Enchantment

data class ItemMeta(
    var displayName: String? = null,
    var lore: List<String>? = null,
    val enchants: MutableMap<Enchantment, Int> = mutableMapOf(),
) {
    fun addEnchant(enchantment: Enchantment, level: Int, ignoreLevelRestriction: Boolean) =
        enchants.put(enchantment, level) != level

    fun clone() = copy(enchants = enchants.toMutableMap())
}
