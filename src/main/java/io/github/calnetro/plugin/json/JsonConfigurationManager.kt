package io.github.calnetro.plugin.json

import java.io.File

/** Keeps a typed configuration in a JSON file. */
interface JsonConfigurationManager<C : Any> {
    val defaultJsonConfig: C
    val jsonConfigFile: File
    val jsonConfigFilePath: String
    var jsonConfig: C

    fun saveConfig()

    fun saveDefaultConfig()

    fun reloadConfig()
}
