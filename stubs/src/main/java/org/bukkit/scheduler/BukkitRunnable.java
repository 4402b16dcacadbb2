// Bukkit API stand-in.
package org.bukkit.scheduler;

import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // Returns nothing, unlike Bukkit's BukkitTask; each tick counts as 50 ms.
        plugin.scheduler.scheduleAtFixedRate(this, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }
}
