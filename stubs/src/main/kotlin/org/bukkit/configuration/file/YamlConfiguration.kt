// A stand-in for the Bukkit API, which a real Minecraft server supplies: only what this project calls.
package org.bukkit.configuration.file

import org.yaml.snakeyaml.Yaml

class YamlConfiguration {
    private var root: Any? = null

    fun loadFromString(contents: String) {
        root = Yaml().load(contents)
    }

    /** The value at a dotted path of keys, as text. */
    fun getString(path: String): String? =
        path.split('.').fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }?.toString()
}
