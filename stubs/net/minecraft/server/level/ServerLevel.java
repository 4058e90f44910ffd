// Stand-in for the server, not the real API.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class ServerLevel {
    public final Map<Integer, MapItemSavedData> maps = new HashMap<>();
}
