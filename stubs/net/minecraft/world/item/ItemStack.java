// Stand-in for the server, not the real API.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    public final int mapId;

    public ItemStack(Item item, int mapId) {
        this.item = item;
        this.mapId = mapId;
    }

    public Item getItem() {
        return item;
    }
}
