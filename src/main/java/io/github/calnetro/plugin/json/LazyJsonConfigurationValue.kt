package io.github.calnetro.plugin.json

import com.google.gson.GsonBuilder
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The manager's configuration, read from its file on first use. A file that is still empty gets the
 * default, written out; a write keeps the value and writes the file.
 */
class LazyJsonConfigurationValue<C : Any, M : JsonConfigurationManager<C>> : ReadWriteProperty<M, C> {
    /** What it holds; null before the first read. */
    var value: C? = null
        private set

    override fun getValue(thisRef: M, property: KProperty<*>): C = value ?: reload(thisRef)

    override fun setValue(thisRef: M, property: KProperty<*>, value: C) {
        write(thisRef, value)
    }

    /** Reads the manager's file again. */
    fun reload(manager: M): C {
        val text = manager.jsonConfigFile.readText()
        if (text.isBlank()) return write(manager, manager.defaultJsonConfig)
        return gson.fromJson(text, manager.defaultJsonConfig.javaClass).also { value = it }
    }

    private fun write(manager: M, value: C): C {
        this.value = value
        manager.jsonConfigFile.writeText(gson.toJson(value))
        return value
    }

    private companion object {
        val gson = GsonBuilder().setPrettyPrinting().create()
    }
}
