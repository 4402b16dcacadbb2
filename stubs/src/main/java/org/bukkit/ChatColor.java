// Bukkit API stand-in.
package org.bukkit;

public enum ChatColor {
    /**
     * Only two of Bukkit's many colour and format codes exist here.
     */
    GRAY, RESET;

    @Override
    public String toString() { return this == GRAY ? "\u00a77" : "\u00a7r"; }
}
