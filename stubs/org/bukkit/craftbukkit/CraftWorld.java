// Stand-in for the server, not the real API: a flat world.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

public class CraftWorld implements World {
    public final List<Entity> entities = new ArrayList<>();
    public final Map<String, Chunk> chunks = new HashMap<>();
    private final ServerLevel level = new ServerLevel();

    @Override
    public int getHighestBlockYAt(int x, int z) {
        // Fixed at 64 for any column; a Bukkit world reports each column's top block.
        return 64;
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(x + "," + z, key -> new Chunk());
    }

    public ServerLevel getHandle() {
        return level;
    }
}
