// Stand-in for the server, not the real API.
package org.bukkit.map;

import org.bukkit.World;

public class MapView {
    public enum Scale { CLOSEST, CLOSE, NORMAL, FAR, FARTHEST }

    /**
     * Fixed at construction; Bukkit's MapView also has setters for center and scale.
     */
    private final int id, centerX, centerZ;
    private final World world;
    private final Scale scale;

    public MapView(int id, World world, int centerX, int centerZ, Scale scale) {
        this.id = id;
        this.world = world;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
    }

    public int getId() {
        return id;
    }

    public World getWorld() {
        return world;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterZ() {
        return centerZ;
    }

    public Scale getScale() {
        return scale;
    }
}
