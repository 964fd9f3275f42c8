// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.plugin

import java.io.File
import org.bukkit.Server
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

interface Plugin {
    val server: Server
    val name: String
}

fun interface EventExecutor {
    fun execute(listener: Listener, event: Event)
}

class PluginManager(private val server: Server) {
    private class Registration(
        val eventClass: Class<out Event>,
        val listener: Listener,
        val priority: EventPriority,
        val executor: EventExecutor,
        val ignoreCancelled: Boolean,
    )

    private val registrations = mutableListOf<Registration>()

    fun registerEvent(
        event: Class<out Event>,
        listener: Listener,
        priority: EventPriority,
        executor: EventExecutor,
        plugin: Plugin,
        ignoreCancelled: Boolean,
    ) {
        registrations += Registration(event, listener, priority, executor, ignoreCancelled)
    }

    /** Runs the executors registered for the event's class or a supertype, in priority order. */
    fun callEvent(event: Event) {
        for (registration in registrations.filter { it.eventClass.isInstance(event) }.sortedBy { it.priority }) {
            if (registration.ignoreCancelled && event is Cancellable && event.isCancelled) continue
            registration.executor.execute(registration.listener, event)
        }
    }

    /** The host's part: gives the plug-in its server and its data folder under the plug-ins folder, then enables it. */
    fun enablePlugin(plugin: JavaPlugin) {
        plugin.server = server
        plugin.dataFolder = File(server.pluginsFolder, plugin.name)
        plugin.onEnable()
    }
}
