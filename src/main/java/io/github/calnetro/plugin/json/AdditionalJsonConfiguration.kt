/*
 * Keeps a JSON config in "<name>.json" inside the plugin's data folder. The config sits behind a
 * lazily loaded delegate, and save, default and reload all go through that delegate.
 */
package io.github.calnetro.plugin.json

import java.io.File
import org.bukkit.plugin.java.JavaPlugin

abstract class AdditionalJsonConfiguration<C : Any>(
    final override val defaultJsonConfig: C,
    private val plugin: JavaPlugin,
    val name: String
) : JsonConfigurationManager<C> {
    private val lazyJsonConfig = LazyJsonConfigurationValue<C, AdditionalJsonConfiguration<C>>()

    override val jsonConfigFile: File
        get() {
            // The folder and an empty file are created when missing, each time the getter runs.
            // For example, name "shops" gives dataFolder/shops.json.
            if (!plugin.dataFolder.exists()) plugin.dataFolder.mkdirs()
            val configFile = File(plugin.dataFolder, "$name.json")
            if (!configFile.exists()) configFile.createNewFile()
            return configFile
        }

    final override val jsonConfigFilePath: String
        get() = jsonConfigFile.path

    override var jsonConfig: C by lazyJsonConfig

    override fun saveConfig() {
        // The held value goes back through the delegate's setter. checkNotNull throws if no value
        // has been loaded.
        jsonConfig = checkNotNull(lazyJsonConfig.value)
    }

    override fun saveDefaultConfig() {
        // A bare read runs the delegate's getter.
        jsonConfig
    }

    override fun reloadConfig() {
        lazyJsonConfig.reload(this)
    }
}
