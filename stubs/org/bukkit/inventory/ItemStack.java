// Stand-in for the server, not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final ItemMeta meta;

    public ItemStack(Material type, ItemMeta meta) {
        this.type = type;
        this.meta = meta;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    /**
     * Shares the same meta object, unlike Bukkit, which also clones the meta.
     */
    @Override
    public ItemStack clone() {
        return new ItemStack(type, meta);
    }
}
