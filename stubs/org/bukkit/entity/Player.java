// Stand-in for the server, not the real API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.map.MapView;

public interface Player extends Entity, CommandSender {
    UUID getUniqueId();

    boolean hasPermission(String permission);

    boolean teleport(Location location);

    boolean isOnline();

    World getWorld();

    List<Entity> getNearbyEntities(double x, double y, double z);

    void sendMap(MapView map);
}
