// Stand-in for the server, not the real API: update() stands in for the map renderer.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    // Blocks around the entity whose pixels one update draws.
    static final int RADIUS = 64;

    public static MapItemSavedData getSavedData(ItemStack stack, ServerLevel level) {
        return level.maps.get(stack.mapId);
    }

    public void update(ServerLevel level, ServerPlayer entity, MapItemSavedData data) {
        int size = 1 << data.scale;
        for (int px = 0; px < 128; px++) {
            for (int pz = 0; pz < 128; pz++) {
                double dx = data.centerX + (px - 63.5) * size - entity.x();
                double dz = data.centerZ + (pz - 63.5) * size - entity.z();
                if (dx * dx + dz * dz <= RADIUS * RADIUS) {
                    data.drawn.set(px * 128 + pz);
                }
            }
        }
    }
}
