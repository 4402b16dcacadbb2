// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public record Player(String getName, String[] names) implements CommandSender {
    public Player(String name) { this(name, new String[] {name, name}); }
    /**
     * Derived from the name alone, unlike a server-assigned account UUID.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName.getBytes()); }
    public String getPlayerListName() { return names[0]; }
    public void setPlayerListName(String name) { names[0] = name; }
    public String getDisplayName() { return names[1]; }
    public void setDisplayName(String name) { names[1] = name; }
}
