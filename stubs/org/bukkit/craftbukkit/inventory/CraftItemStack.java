// Stand-in for the server, not the real API.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.MapItem;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;

public class CraftItemStack {
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        // Keeps only the map id, unlike CraftBukkit's full copy.
        if (stack.getItemMeta() instanceof MapMeta meta) {
            return new net.minecraft.world.item.ItemStack(new MapItem(), meta.getMapView().getId());
        }
        return new net.minecraft.world.item.ItemStack(new Item(), -1);
    }
}
