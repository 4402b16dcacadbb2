// Bukkit API stand-in.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
    public static Collection<Player> getOnlinePlayers() { return JavaPlugin.server.players.values(); }
    /**
     * Only prints to standard output; Bukkit also messages every online player.
     */
    public static void broadcastMessage(String message) { System.out.println(message); }
}
