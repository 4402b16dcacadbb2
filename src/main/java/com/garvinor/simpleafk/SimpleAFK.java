/*
 * Tracks each online player's last movement and marks players AFK once they stay still past a
 * configured timeout, or when they toggle it with the afk command. Join, move and command events
 * refresh timestamps in a shared map, and a once-per-second timer compares them against the
 * timeout. All AFK changes pass through setAFK, which notifies registered listeners, broadcasts
 * messages and adds or restores the tab-list and display-name prefix. Quitting drops all stored
 * state for the player.
 */
package com.garvinor.simpleafk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SimpleAFK extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Epoch-millisecond time of each player's last activity; a missing entry is filled in by the
     * timer instead of being read as idle.
     */
    private final Map<UUID, Long> lastActivity = new HashMap<>();
    private final Set<UUID> afkPlayers = new HashSet<>();
    /**
     * Names saved before the prefix is added; an entry exists only while this plugin's prefix is
     * applied, and that decides whether leaving AFK restores names.
     */
    private final Map<UUID, String> originalListNames = new HashMap<>();
    private final Map<UUID, String> originalDisplayNames = new HashMap<>();
    private final List<AFKEventListener> listeners = new ArrayList<>();
    private int afkTimeout;
    private boolean overrideOther = false;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        FileConfiguration config = getConfig();
        // Read as seconds and converted to milliseconds in the timer, so the default of 300
        // becomes 300000 ms.
        afkTimeout = config.getInt("afk-timeout-seconds", 300);
        overrideOther = config.getBoolean("override-other", false);

        getServer().getPluginManager().registerEvents(this, this);
        getCommand("afk").setExecutor(this);

        // Checks every second whether any online player has been idle past the timeout
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // With a 300-second timeout, a player last active at time t is flagged on the
                // first tick at or after t + 300000 ms, so up to about one second late.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    UUID uuid = player.getUniqueId();
                    // Covers players with no timestamp, such as those already online when the
                    // plugin enabled; they start counting from this tick rather than being flagged
                    // at once.
                    if (!lastActivity.containsKey(uuid)) {
                        lastActivity.put(uuid, now);
                        continue;
                    }

                    long last = lastActivity.get(uuid);
                    // Players already AFK are skipped so the AFK broadcast is not repeated every
                    // second.
                    if (!afkPlayers.contains(uuid) && (now - last) >= afkTimeout * 1000L) {
                        setAFK(player, true);
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);

        new ModrinthUpdateChecker(this, "simple-afk", "bukkit", "spigot", "paper", "purpur").check();
    }

    @Override
    public void onDisable() {
        afkPlayers.clear();
        lastActivity.clear();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        lastActivity.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Clearing the saved names here stops a later session from having names restored from this
        // one.
        lastActivity.remove(uuid);
        afkPlayers.remove(uuid);
        originalListNames.remove(uuid);
        originalDisplayNames.remove(uuid);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Only position is compared, so turning the head without moving does not count as
        // activity.
        if (!event.getFrom().toVector().equals(event.getTo().toVector())) {
            updateActivity(event.getPlayer());
        }
    }

    private void updateActivity(Player player) {
        UUID uuid = player.getUniqueId();
        lastActivity.put(uuid, System.currentTimeMillis());
        if (afkPlayers.contains(uuid)) {
            setAFK(player, false);
        }
    }

    public void registerAFKListener(AFKEventListener listener) {
        listeners.add(listener);
    }

    public void unregisterAFKListener(AFKEventListener listener) {
        listeners.remove(listener);
    }

    public boolean isAFK(Player player) {
        UUID uuid = player.getUniqueId();
        return this.afkPlayers.contains(uuid);
    }

    private void setAFK(Player player, boolean afk) {
        UUID uuid = player.getUniqueId();
        // Listeners run before the set is updated, so isAFK called inside a listener still returns
        // the previous state.
        for (AFKEventListener listener : listeners) {
            listener.onAFKChange(player, afk);
        }

        if (afk) {
            afkPlayers.add(uuid);

            if (getConfig().getBoolean("show-afk-message", true)) {
                Bukkit.broadcastMessage(ChatColor.GRAY + player.getName() + " is AFK");
            }

            if (getConfig().getBoolean("show-in-tablist", true)) {
                String originalList = player.getPlayerListName();
                String originalDisplay = player.getDisplayName();

                if (originalList == null) originalList = player.getName();
                if (originalDisplay == null) originalDisplay = player.getName();

                // A name that already contains the marker is left alone unless override-other is
                // set, and nothing is saved, so returning from AFK will not change it.
                boolean alreadyModified = originalList.contains("[AFK]");
                if (overrideOther || !alreadyModified) {
                    originalListNames.put(uuid, originalList);
                    originalDisplayNames.put(uuid, originalDisplay);

                    player.setPlayerListName(ChatColor.GRAY + "[AFK]" + ChatColor.RESET + originalList);
                    player.setDisplayName(ChatColor.GRAY + "[AFK]" + ChatColor.RESET + originalDisplay);
                }
            }

        } else {
            afkPlayers.remove(uuid);

            // Names are restored only when this plugin added the prefix; remove both returns the
            // saved name and clears the entry.
            if (originalListNames.containsKey(uuid)) {
                player.setPlayerListName(originalListNames.remove(uuid));
                player.setDisplayName(originalDisplayNames.remove(uuid));
            }

            if (getConfig().getBoolean("show-return-message", true)) {
                Bukkit.broadcastMessage(ChatColor.GRAY + player.getName() + " is no longer AFK");
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            UUID uuid = player.getUniqueId();
            // The fresh timestamp stops the timer from flagging the player again right after they
            // toggle AFK off.
            lastActivity.put(uuid, System.currentTimeMillis());
            setAFK(player, !afkPlayers.contains(uuid));
            return true;
        }
        // Non-player senders get false, which makes Bukkit show the command's usage message.
        return false;
    }
}
