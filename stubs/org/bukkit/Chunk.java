// Stand-in for the server, not the real API.
package org.bukkit;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.plugin.java.JavaPlugin;

public class Chunk {
    public final Set<JavaPlugin> tickets = new HashSet<>();

    /**
     * Only records it; Bukkit also loads the chunk.
     */
    public boolean addPluginChunkTicket(JavaPlugin plugin) {
        return tickets.add(plugin);
    }

    public boolean removePluginChunkTicket(JavaPlugin plugin) {
        return tickets.remove(plugin);
    }
}
