// Stand-in for the server, not the real API.
package org.bukkit;

import java.util.Collection;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    public static CraftServer server;

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    /**
     * Gives a snapshot list here, unlike Bukkit, which returns a live view.
     */
    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.stream().filter(Player::isOnline).toList();
    }
}
