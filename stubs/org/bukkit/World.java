// Stand-in for the server, not the real API.
package org.bukkit;

public interface World {
    int getHighestBlockYAt(int x, int z);

    Chunk getChunkAt(int x, int z);
}
