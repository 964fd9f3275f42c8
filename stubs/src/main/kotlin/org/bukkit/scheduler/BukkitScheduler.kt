// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.scheduler

import java.util.function.Consumer
import org.bukkit.plugin.Plugin

interface BukkitTask

class BukkitScheduler {
    /** Runs the task on a daemon thread of its own. */
    fun runTaskAsynchronously(plugin: Plugin, task: Consumer<in BukkitTask>) {
        val bukkitTask = object : BukkitTask {}
        Thread { task.accept(bukkitTask) }.apply { isDaemon = true }.start()
    }
}
