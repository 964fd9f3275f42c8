// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.event.player

import org.bukkit.entity.Player
import org.bukkit.event.Event

class PlayerQuitEvent(val player: Player) : Event()
