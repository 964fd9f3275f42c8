// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.enchantments

class Enchantment(val key: String)
