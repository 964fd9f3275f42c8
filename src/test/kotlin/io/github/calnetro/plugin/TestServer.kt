package io.github.calnetro.plugin

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Server
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir

class TestPlugin : JavaPlugin()

/** A server on the Bukkit stand-in, with [plugin] enabled on it. */
fun startServer(folder: File, plugin: JavaPlugin = TestPlugin()): Server =
    Server(folder).also { Bukkit.setServer(it); it.pluginManager.enablePlugin(plugin) }

/** Each test gets a server with [plugin] enabled and [player] online, and a [log] to fill. */
abstract class ServerTest {
    @TempDir
    lateinit var folder: File
    lateinit var server: Server
    lateinit var player: Player
    val plugin = TestPlugin()
    val log = mutableListOf<String>()

    @BeforeEach
    fun startServerWithPlayer() {
        server = startServer(folder, plugin)
        player = server.join("Steve")
    }
}
