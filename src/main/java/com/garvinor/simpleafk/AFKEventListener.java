/*
 * Callback that receives a player and that player's new AFK state.
 */
package com.garvinor.simpleafk;

import org.bukkit.entity.Player;

public interface AFKEventListener {
    void onAFKChange(Player player, boolean afk);
}
