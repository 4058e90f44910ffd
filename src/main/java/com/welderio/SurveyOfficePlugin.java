/*
 * Refreshes filled maps hung in item frames by moving the player across a 3x3 grid of sample
 * points over each map's area and running the server's map renderer many times at each stop.
 * /survey update arms a one-shot pick that the right-click handler consumes, and /survey updateall
 * collects the distinct maps within 20 blocks and tours them one after another. Each tour is a
 * chain of scheduled tasks that carries its state in parameters: force-load the nearby chunks,
 * teleport, wait 15 ticks, render, then schedule the next step. The player sets are shared by the
 * command, the event handler and the tours, and chunk tickets are reference-counted across tours
 * that run at the same time. When a tour finishes, the map is resent to every online player.
 */
package com.welderio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.item.MapItem;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.plugin.java.JavaPlugin;

public class SurveyOfficePlugin extends JavaPlugin implements Listener {
    /**
     * Players whose next right-click on any entity counts as a map pick; the handler removes the
     * entry on that click whatever was hit.
     */
    private final Set<UUID> selectingPlayers = new HashSet<>();

    /**
     * Players whose automatic refresh goes on to the next map, or whose map tour re-arms the pick
     * when it ends. /survey cancel removes the entry.
     */
    private final Set<UUID> refreshingPlayers = new HashSet<>();

    /** How many running tours hold each chunk. The plugin's ticket stays until the last one lets go. */
    private final Map<Chunk, Integer> chunkTicketHolders = new HashMap<>();

    /**
     * Pairs a cloned frame item with its view, so the queue renders from the item as it was at
     * scan time.
     */
    private record SurveyMap(ItemStack item, MapView mapView) {}

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("SurveyOffice enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("SurveyOffice disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's own usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // The permission check comes before any subcommand, so cancel needs it too.
        if (!player.hasPermission("survey.update")) {
            player.sendMessage("§cYou do not have permission to use Survey Office tools.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("§eUsage: /survey <update|updateall|cancel>");
            return true;
        }

        // Clearing refreshingPlayers stops the single-map tour from re-arming the pick and stops
        // an updateall queue at its next between-maps check; the samples already scheduled still
        // run.
        if (args[0].equalsIgnoreCase("cancel")) {
            selectingPlayers.remove(player.getUniqueId());
            refreshingPlayers.remove(player.getUniqueId());
            player.sendMessage("§7Survey Office calibration mode disabled.");
            return true;
        }

        if (args[0].equalsIgnoreCase("updateall")) {
            startUpdateAll(player);
            return true;
        }

        if (!args[0].equalsIgnoreCase("update")) {
            player.sendMessage("§eUsage: /survey <update|updateall|cancel>");
            return true;
        }

        // Only arms the pick; no tour starts until the next right-click, and arming twice changes
        // nothing.
        selectingPlayers.add(player.getUniqueId());
        player.sendMessage("§aSurvey Office calibration mode enabled.");
        player.sendMessage("§7Right-click one map in an item frame to update it.");
        return true;
    }

    @EventHandler
    public void onPlayerRightClickEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        // Events from players who have not armed a pick pass through untouched.
        if (!selectingPlayers.contains(player.getUniqueId()))
            return;

        // Cancelling keeps the frame from rotating the map or dropping it. The pick is consumed at
        // once, so clicks during the tour are not treated as picks; the end of the tour re-arms it
        // unless /survey cancel came first.
        event.setCancelled(true);
        selectingPlayers.remove(player.getUniqueId());

        Entity clicked = event.getRightClicked();

        if (!(clicked instanceof ItemFrame frame)) {
            player.sendMessage("§cThat is not an item frame.");
            return;
        }

        ItemStack mapItem = frame.getItem();

        if (mapItem.getType() != Material.FILLED_MAP) {
            player.sendMessage("§cThat item frame does not contain a filled map.");
            return;
        }

        if (!(mapItem.getItemMeta() instanceof MapMeta mapMeta)) {
            player.sendMessage("§cCould not read map metadata.");
            return;
        }

        MapView mapView = mapMeta.getMapView();

        // A view without a world would make buildMapTourPoints return no points.
        if (mapView == null || mapView.getWorld() == null) {
            player.sendMessage("§cCould not read map world/view.");
            return;
        }

        Location originalLocation = player.getLocation().clone();
        List<Location> tourPoints = buildMapTourPoints(mapView);
        List<Chunk> loadedChunks = new ArrayList<>();

        player.sendMessage("§eSurvey Office is touring this map tile...");
        player.sendMessage("§7Sample points: " + tourPoints.size());
        // Added before the tour starts so the finish step re-arms the pick; the entry is not
        // removed there, so re-arming repeats after each tour until /survey cancel.
        refreshingPlayers.add(player.getUniqueId());

        // Starts at sample 0 with no successes; the tour renders against a copy of the frame's
        // item.
        runMapTour(
                player,
                mapItem.clone(),
                mapView,
                originalLocation,
                tourPoints,
                loadedChunks,
                0,
                0
        );
    }

    /**
     * Runs one step per call, and the next call comes from the scheduler, so the stack does not
     * grow. loadedChunks gathers every chunk held during the tour and is released only at the end
     * or when the player goes offline. With 9 points the tour takes 9 delayed steps of 15 ticks
     * each, then one final call.
     */
    private void runMapTour(
            Player player,
            ItemStack mapItem,
            MapView mapView,
            Location originalLocation,
            List<Location> tourPoints,
            List<Chunk> loadedChunks,
            int index,
            int successfulUpdates
    ) {
        // The tour stops without teleporting back or messaging, and the player's set entries stay
        // as they are.
        if (!player.isOnline()) {
            releaseChunks(loadedChunks);
            return;
        }

        if (index >= tourPoints.size()) {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                onlinePlayer.sendMap(mapView);
            }

            player.teleport(originalLocation);
            releaseChunks(loadedChunks);

            player.sendMessage("§aSurvey Office refreshed map §e" + mapView.getId() +
                    "§a using §e" + successfulUpdates + "§a map-area samples.");
            if (refreshingPlayers.contains(player.getUniqueId())) {
                player.sendMessage("§eRight-click another map to update it, or type §6/survey cancel§e to stop.");
                selectingPlayers.add(player.getUniqueId());
            }
            return;
        }

        Location point = tourPoints.get(index);

        // A radius of 2 holds a 5x5 block of 25 chunks per sample. Overlapping holds from
        // neighbouring samples are each counted and released separately.
        forceLoadNearbyChunks(point, 2, loadedChunks);
        player.teleport(point);

        player.sendMessage("§7Survey sample " + (index + 1) + "/" + tourPoints.size() +
                " at " + point.getBlockX() + ", " + point.getBlockZ());

        // Give the chunks around the sample point time to load before rendering
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // 160 render passes per sample.
            boolean updated = updateMapWithNms(player, mapItem, mapView, 160);

            runMapTour(
                    player,
                    mapItem,
                    mapView,
                    originalLocation,
                    tourPoints,
                    loadedChunks,
                    index + 1,
                    successfulUpdates + (updated ? 1 : 0)
            );
        }, 15L);
    }

    private void startUpdateAll(Player player) {
        int radius = 20;

        List<SurveyMap> maps = new ArrayList<>();
        Set<Integer> seenMapIds = new HashSet<>();

        // The range is a box reaching 20 blocks from the player on each axis.
        for (Entity entity : player.getNearbyEntities(radius, radius, radius)) {
            if (!(entity instanceof ItemFrame frame))
                continue;

            ItemStack item = frame.getItem();

            if (item.getType() != Material.FILLED_MAP)
                continue;

            if (!(item.getItemMeta() instanceof MapMeta mapMeta))
                continue;

            MapView mapView = mapMeta.getMapView();

            if (mapView == null || mapView.getWorld() == null)
                continue;

            // Set.add returns false for an id already seen, so only the first frame found for each
            // map is queued.
            if (seenMapIds.add(mapView.getId())) {
                maps.add(new SurveyMap(item.clone(), mapView));
            }
        }

        if (maps.isEmpty()) {
            player.sendMessage("§cNo filled maps found within " + radius + " blocks.");
            return;
        }

        // Disarming the pick stops a click during the queue from starting a second tour, and the
        // refreshingPlayers entry is what /survey cancel removes to stop the queue.
        selectingPlayers.remove(player.getUniqueId());
        refreshingPlayers.add(player.getUniqueId());

        Location originalLocation = player.getLocation().clone();

        player.sendMessage("§aFound §e" + maps.size() + "§a unique maps.");
        player.sendMessage("§eBeginning automatic Survey Office map wall refresh...");
        player.sendMessage("§7Use §6/survey cancel§7 to stop after the current step.");

        runUpdateAllQueue(player, originalLocation, maps, 0, 0);
    }

    /**
     * Starts the tour of the map at mapIndex, or finishes the run once the index passes the end or
     * the player has cancelled.
     */
    private void runUpdateAllQueue(
            Player player,
            Location originalLocation,
            List<SurveyMap> maps,
            int mapIndex,
            int mapsUpdated
    ) {
        // An offline player's current map tour has already released its chunks, so nothing is left
        // to clean up here.
        if (!player.isOnline())
            return;

        // Cancellation is checked only here, between maps, so the current map's samples always run
        // to the end.
        if (mapIndex >= maps.size() || !refreshingPlayers.contains(player.getUniqueId())) {
            player.teleport(originalLocation);

            // Resends every queued map, including maps whose samples all failed.
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                for (SurveyMap surveyMap : maps) {
                    onlinePlayer.sendMap(surveyMap.mapView());
                }
            }

            player.sendMessage("§aSurvey Office automatic refresh complete.");
            player.sendMessage("§7Maps refreshed: §e" + mapsUpdated + "§7/§e" + maps.size());
            return;
        }

        SurveyMap surveyMap = maps.get(mapIndex);
        MapView mapView = surveyMap.mapView();
        ItemStack mapItem = surveyMap.item();

        // Points are built when the map's turn comes, so heights come from the world at that
        // moment.
        List<Location> tourPoints = buildMapTourPoints(mapView);
        List<Chunk> loadedChunks = new ArrayList<>();

        player.sendMessage("§eUpdating map §6" + mapView.getId() + "§e (" + (mapIndex + 1) + "/" + maps.size() + ")");

        runUpdateAllMapTour(
                player,
                originalLocation,
                maps,
                mapIndex,
                mapsUpdated,
                mapItem,
                mapView,
                tourPoints,
                loadedChunks,
                0,
                0
        );
    }

    /**
     * Works like runMapTour for one map, but it also carries the queue state so it can hand
     * control back to runUpdateAllQueue when its points run out.
     */
    private void runUpdateAllMapTour(
            Player player,
            Location originalLocation,
            List<SurveyMap> maps,
            int mapIndex,
            int mapsUpdated,
            ItemStack mapItem,
            MapView mapView,
            List<Location> tourPoints,
            List<Chunk> loadedChunks,
            int pointIndex,
            int successfulSamples
    ) {
        if (!player.isOnline()) {
            releaseChunks(loadedChunks);
            return;
        }

        if (pointIndex >= tourPoints.size()) {
            // Releasing before the next map is scheduled keeps tickets from building up across the
            // queue.
            releaseChunks(loadedChunks);

            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                onlinePlayer.sendMap(mapView);
            }

            player.sendMessage("§7Finished map §e" + mapView.getId() +
                    "§7 with §e" + successfulSamples + "§7 samples.");

            // Counts a map only when at least one of its samples succeeded. A 10-tick gap separates
            // consecutive maps.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                runUpdateAllQueue(
                        player,
                        originalLocation,
                        maps,
                        mapIndex + 1,
                        mapsUpdated + (successfulSamples > 0 ? 1 : 0)
                );
            }, 10L);

            return;
        }

        Location point = tourPoints.get(pointIndex);

        forceLoadNearbyChunks(point, 2, loadedChunks);
        player.teleport(point);

        player.sendMessage("§7Map " + (mapIndex + 1) + "/" + maps.size() +
                ", sample " + (pointIndex + 1) + "/" + tourPoints.size());

        Bukkit.getScheduler().runTaskLater(this, () -> {
            boolean updated = updateMapWithNms(player, mapItem, mapView, 160);

            runUpdateAllMapTour(
                    player,
                    originalLocation,
                    maps,
                    mapIndex,
                    mapsUpdated,
                    mapItem,
                    mapView,
                    tourPoints,
                    loadedChunks,
                    pointIndex + 1,
                    successfulSamples + (updated ? 1 : 0)
            );
        }, 15L);
    }

    /**
     * Copies the item to its server-side form, looks up its saved map data in the player's world
     * and calls the map renderer passes times. After a tour teleport, the player's world is the
     * map's world. The method returns false for a non-map item, missing data or any exception, and
     * true otherwise.
     */
    private boolean updateMapWithNms(Player player, ItemStack bukkitItem, MapView mapView, int passes) {
        try {
            var serverLevel = ((CraftWorld) player.getWorld()).getHandle();
            var serverPlayer = ((CraftPlayer) player).getHandle();

            var nmsStack = CraftItemStack.asNMSCopy(bukkitItem);

            if (!(nmsStack.getItem() instanceof MapItem mapItem)) {
                return false;
            }

            // Returns null when no saved data exists for the item's map id in this level.
            var mapData = MapItem.getSavedData(nmsStack, serverLevel);

            if (mapData == null) {
                getLogger().warning("Map data was null for Bukkit map id " + mapView.getId());
                return false;
            }

            // Each update call renders only part of the map around the player, so repeat it
            for (int i = 0; i < passes; i++) {
                mapItem.update(serverLevel, serverPlayer, mapData);
            }

            // Marks the data as changed so the server saves the newly rendered map.
            mapData.setDirty();
            return true;
        } catch (Exception ex) {
            getLogger().warning("Could not update map " + mapView.getId() + ": " + ex.getMessage());
            return false;
        }
    }

    /**
     * Builds the points row by row in z. For a CLOSEST map centred at 0,0 the offset is 48, so x
     * and z each take -48, 0 and 48. Each point is two blocks above the highest block and centred
     * in that block.
     */
    private List<Location> buildMapTourPoints(MapView mapView) {
        World world = mapView.getWorld();

        if (world == null) {
            return Collections.emptyList();
        }

        int centerX = mapView.getCenterX();
        int centerZ = mapView.getCenterZ();

        int radius = getMapBlockRadius(mapView);
        // The int cast truncates; the values here come out exact, for example 64 gives 48 and 1024
        // gives 768.
        int offset = (int) (radius * 0.75);

        int[] offsets = {-offset, 0, offset};

        List<Location> points = new ArrayList<>();

        // 3x3 grid of sample points spread across the map area
        for (int zOffset : offsets) {
            for (int xOffset : offsets) {
                int x = centerX + xOffset;
                int z = centerZ + zOffset;

                int y = world.getHighestBlockYAt(x, z) + 2;

                points.add(new Location(world, x + 0.5, y, z + 0.5));
            }
        }

        return points;
    }

    /**
     * Half the side length of the area a map covers: 128 blocks at CLOSEST, doubling at each scale
     * step. The switch covers every scale, so no default is needed.
     */
    private int getMapBlockRadius(MapView mapView) {
        return switch (mapView.getScale()) {
            case CLOSEST -> 64;
            case CLOSE -> 128;
            case NORMAL -> 256;
            case FAR -> 512;
            case FARTHEST -> 1024;
        };
    }

    private void forceLoadNearbyChunks(Location location, int chunkRadius, List<Chunk> loadedChunks) {
        World world = location.getWorld();

        if (world == null) {
            return;
        }

        // floorDiv places negative blocks in the correct chunk: block -1 goes to chunk -1, whereas
        // plain division would give 0.
        int centerChunkX = Math.floorDiv(location.getBlockX(), 16);
        int centerChunkZ = Math.floorDiv(location.getBlockZ(), 16);

        for (int x = centerChunkX - chunkRadius; x <= centerChunkX + chunkRadius; x++) {
            for (int z = centerChunkZ - chunkRadius; z <= centerChunkZ + chunkRadius; z++) {
                Chunk chunk = world.getChunkAt(x, z);

                // The ticket is the plugin's, shared by every running tour, so each hold is
                // counted and a later release removes the ticket only when no tour still holds it.
                chunk.addPluginChunkTicket(this);
                chunkTicketHolders.merge(chunk, 1, Integer::sum);
                loadedChunks.add(chunk);
            }
        }
    }

    private void releaseChunks(List<Chunk> chunks) {
        for (Chunk chunk : chunks) {
            try {
                // computeIfPresent returns null when the count was 1 (the entry is removed) or
                // when no entry exists, and the ticket is dropped in both cases. For example, two
                // tours holding a chunk give a count of 2; the first release leaves 1 and keeps
                // the ticket, and the second removes it.
                if (chunkTicketHolders.computeIfPresent(chunk, (held, holders) -> holders > 1 ? holders - 1 : null) == null)
                    chunk.removePluginChunkTicket(this);
            } catch (Exception ignored) {
            }
        }

        // Emptying the list keeps the same holds from being released twice.
        chunks.clear();
    }
}
