package io.github.calnetro.plugin.json

import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin

/**
 * Plugin that has JSON config.
 * @param C class of `Config` type (preferably data class)
 * @constructor Creates plugin with default JSON config of [defaultJsonConfig].
 */
abstract class JsonConfigurablePlugin<C : Any>(final override val defaultJsonConfig: C) : JavaPlugin(),
    JsonConfigurationManager<C> {
    private val lazyJsonConfig = LazyJsonConfigurationValue<C, JsonConfigurablePlugin<C>>()

    final override val jsonConfigFilePath: String
        get() = jsonConfigFile.path

    override val jsonConfigFile: File
        get() {
            if (!dataFolder.exists()) dataFolder.mkdirs()
            // Always config.json in the data folder, created empty if missing on each access.
            val configFile = File(dataFolder, "config.json")
            if (!configFile.exists()) configFile.createNewFile()
            return configFile
        }

    override var jsonConfig: C by lazyJsonConfig

    /**
     * Saves JSON config of the plugin.
     */
    override fun saveConfig() {
        jsonConfig = this.jsonConfig
    }

    /**
     * Saves default JSON config of the plugin.
     */
    override fun saveDefaultConfig() {
        jsonConfig
    }

    /**
     * Returns YAML config of the plugin
     * created by read file content and parse it into [YamlConfiguration].
     */
    override fun getConfig(): YamlConfiguration {
        // A new configuration on every call, so changes to the returned object are not kept
        // between calls.
        val configuration = YamlConfiguration()
        // This override reads config.json instead of a YAML file.
        configuration.loadFromString(jsonConfigFile.readText())
        return configuration
    }

    /**
     * Reloads JSON config of the plugin.
     */
    override fun reloadConfig() {
        lazyJsonConfig.reload(this)
    }
}
