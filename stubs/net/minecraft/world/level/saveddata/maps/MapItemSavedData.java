// Stand-in for the server, not the real API.
package net.minecraft.world.level.saveddata.maps;

import java.util.BitSet;

public class MapItemSavedData {
    public final int centerX, centerZ, scale;
    public final BitSet drawn = new BitSet();
    public boolean dirty;

    public MapItemSavedData(int centerX, int centerZ, int scale) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
    }

    public void setDirty() {
        dirty = true;
    }
}
