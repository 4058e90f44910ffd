// Stand-in for the server, not the real API.
package org.bukkit.craftbukkit.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.map.MapView;

public class CraftPlayer implements Player {
    private final UUID id = UUID.randomUUID();
    public final String name;
    private final boolean op;
    private Location location;
    public boolean online = true;

    public CraftPlayer(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Any permission string is granted exactly when the player was built as op, whereas Bukkit
        // checks the named permission.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.server.print(name + ": " + message);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location location) {
        // This always succeeds and fires no event, unlike CraftBukkit, where a teleport can be
        // cancelled.
        this.location = location;
        Bukkit.server.print(name + " teleported to " + location);
        return true;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public CraftWorld getWorld() {
        return (CraftWorld) location.getWorld();
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().entities.stream().filter(entity -> entity != this
                && Math.abs(entity.getLocation().getX() - location.getX()) <= x
                && Math.abs(entity.getLocation().getY() - location.getY()) <= y
                && Math.abs(entity.getLocation().getZ() - location.getZ()) <= z).toList();
    }

    @Override
    public void sendMap(MapView map) {
        Bukkit.server.print(name + " was sent map " + map.getId());
    }

    public ServerPlayer getHandle() {
        return new ServerPlayer(location.getX(), location.getZ());
    }
}
