// Stand-in for the server, not the real API: loads the plugin that plugin.yml names and is driven by typed lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer {
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final CraftWorld world = new CraftWorld();
    public final List<CraftPlayer> players = List.of(
            new CraftPlayer("surveyor", true, new Location(world, 0.5, 65, 0.5)),
            new CraftPlayer("visitor", false, new Location(world, 0.5, 65, 0.5)));
    public final List<String> out = new ArrayList<>();
    public final JavaPlugin plugin;
    private final Map<?, ?> commands;
    private final Map<Integer, MapView> maps = new HashMap<>();
    private final CommandSender console = message -> print("console: " + message);

    /**
     * Unlike CraftBukkit, which loads plugin jars through its plugin loader, this reads plugin.yml
     * from the classpath, builds the main class by reflection and calls onEnable at once. The
     * plugin is therefore enabled before any line runs, and its log records go only to out,
     * prefixed with the plugin's name.
     */
    public CraftServer() throws ReflectiveOperationException {
        Bukkit.server = this;
        world.entities.addAll(players);
        Map<?, ?> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + description.get("name") + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        plugin.onEnable();
    }

    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /**
     * No CraftBukkit counterpart: a line is "wait N", "frame x y z [map ID | SCALE cx cz]", or a
     * player name (or console) followed by a /command, "click INDEX" or "quit". A frame line with
     * fewer than six words holds air.
     */
    public void run(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split(" +");
        if (words[0].equals("wait")) {
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                scheduler.tick();
            }
        } else if (words[0].equals("frame")) {
            Location location = new Location(world, Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]));
            MapView map = words.length < 6 ? null : words[4].equals("map")
                    ? maps.computeIfAbsent(Integer.parseInt(words[5]), id -> new MapView(id, world, 0, 0, MapView.Scale.CLOSEST))
                    : newMap(MapView.Scale.valueOf(words[4].toUpperCase()), Integer.parseInt(words[5]), Integer.parseInt(words[6]));
            world.entities.add(new ItemFrame(location, map == null ? new ItemStack(Material.AIR, null)
                    : new ItemStack(Material.FILLED_MAP, new MapMeta(map))));
            print("entity " + (world.entities.size() - 1) + (map == null ? "" : " holds map " + map.getId()));
        } else if (words[1].startsWith("/")) {
            String label = words[1].substring(1);
            CommandSender sender = words[0].equals("console") ? console : player(words[0]);
            if (commands.containsKey(label)) {
                plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, 2, words.length));
            } else {
                sender.sendMessage("Unknown command.");
            }
        } else if (words[1].equals("click")) {
            pluginManager.callEvent(new PlayerInteractEntityEvent(player(words[0]),
                    world.entities.get(Integer.parseInt(words[2]))));
        } else if (words[1].equals("quit")) {
            player(words[0]).online = false;
            print(words[0] + " left");
        }
    }

    private CraftPlayer player(String name) {
        return players.stream().filter(player -> player.name.equals(name)).findFirst().orElseThrow();
    }

    private MapView newMap(MapView.Scale scale, int centerX, int centerZ) {
        int id = 0;
        while (maps.containsKey(id)) {
            id++;
        }
        maps.put(id, new MapView(id, world, centerX, centerZ, scale));
        world.getHandle().maps.put(id, new MapItemSavedData(centerX, centerZ, scale.ordinal()));
        return maps.get(id);
    }

    // Runs ticks until no task is pending, reports the maps and chunk tickets, and disables the plugin.
    public void finish() {
        while (scheduler.pending()) {
            scheduler.tick();
        }
        new TreeMap<>(world.getHandle().maps).forEach((id, data) -> print("map " + id + ": "
                + data.drawn.cardinality() + " pixels drawn" + (data.dirty ? ", dirty" : ", not dirty")));
        print("chunks with a plugin ticket: "
                + world.chunks.values().stream().filter(chunk -> !chunk.tickets.isEmpty()).count());
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.finish();
    }
}
