// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.util.Map;

public record FileConfiguration(Map<String, Object> values) {
    /**
     * The cast throws on a non-integer value, where Bukkit returns def.
     */
    public int getInt(String path, int def) { return (int) values.getOrDefault(path, def); }
    public boolean getBoolean(String path, boolean def) { return (boolean) values.getOrDefault(path, def); }
}
