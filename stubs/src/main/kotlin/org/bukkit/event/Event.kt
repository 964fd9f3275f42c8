// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.event

abstract class Event

interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

class EventException(cause: Throwable?) : Exception(cause)
