// Stand-in for the server, not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemFrame implements Entity {
    private final Location location;
    private final ItemStack item;

    public ItemFrame(Location location, ItemStack item) {
        this.location = location;
        this.item = item;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public ItemStack getItem() {
        return item;
    }
}
