package io.github.calnetro.plugin.json

import io.github.calnetro.plugin.TestPlugin
import io.github.calnetro.plugin.startServer
import java.io.File
import org.bukkit.plugin.java.JavaPlugin
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

data class Settings(val greeting: String = "hello", val count: Int = 1)

class SettingsPlugin : JsonConfigurablePlugin<Settings>(Settings())

/**
 * Keeps its own file, messages.json, in the plug-in's data folder, apart from config.json.
 */
class Messages(plugin: JavaPlugin) : AdditionalJsonConfiguration<Settings>(Settings(), plugin, "messages")

class JsonConfigurationTest {
    @TempDir
    lateinit var folder: File

    /** Checks the defaults written on first use, a value set, and an outside edit read only after a reload. */
    private fun checkCycle(manager: JsonConfigurationManager<Settings>, file: File, firstUse: () -> Unit) {
        firstUse()
        assertTrue(file.readText().contains("\"greeting\": \"hello\""))

        manager.jsonConfig = Settings("hi", 2)
        assertTrue(file.readText().contains("\"greeting\": \"hi\""))

        file.writeText("""{"greeting": "edited", "count": 3}""")
        // The held value still wins here, because the lazy value reads the file only when it holds
        // nothing or on reload.
        assertEquals(Settings("hi", 2), manager.jsonConfig)
        manager.reloadConfig()
        assertEquals(Settings("edited", 3), manager.jsonConfig)

        // The file is emptied so that the saved text can only come from the held value.
        file.writeText("")
        manager.saveConfig()
        assertTrue(file.readText().contains("\"greeting\": \"edited\""))
    }

    @Test
    fun `a plug-in keeps its config in config json and reads it as YAML`() {
        val plugin = SettingsPlugin()
        startServer(folder, plugin)

        checkCycle(plugin, File(folder, "SettingsPlugin/config.json")) { plugin.saveDefaultConfig() }
        // The same JSON text is read through the YAML configuration, because a JSON object parses
        // as YAML.
        assertEquals("edited", plugin.getConfig().getString("greeting"))
    }

    @Test
    fun `an additional configuration keeps its config in its own file`() {
        val plugin = TestPlugin()
        startServer(folder, plugin)
        val messages = Messages(plugin)

        // Saving before anything has been read throws IllegalStateException; firstUse then reads
        // jsonConfig, which writes the defaults to the empty file.
        assertThrows<IllegalStateException> { messages.saveConfig() }
        checkCycle(messages, File(folder, "TestPlugin/messages.json")) { messages.jsonConfig }
    }
}
