// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.Server
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    final override lateinit var server: Server
        internal set
    lateinit var dataFolder: File
        internal set
    override val name: String get() = javaClass.simpleName

    open fun onEnable() {}

    open fun getConfig() = YamlConfiguration()

    open fun saveConfig() {}

    open fun saveDefaultConfig() {}

    open fun reloadConfig() {}
}
