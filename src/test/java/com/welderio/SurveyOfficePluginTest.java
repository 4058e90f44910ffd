package com.welderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;

class SurveyOfficePluginTest {
    /**
     * Both players start here, so the tests expect this teleport as the move back after a tour.
     */
    private static final String START = "surveyor teleported to 0.5 65.0 0.5";

    // Starts the stand-in server, types the lines, then runs the pending ticks and disables the plugin.
    private static List<String> run(String... lines) throws ReflectiveOperationException {
        CraftServer server = new CraftServer();
        for (String line : lines) {
            server.run(line);
        }
        server.finish();
        return server.out;
    }

    /**
     * Keeps only the surveyor's move lines, in print order, and drops every other output line.
     */
    private static List<String> teleports(List<String> out) {
        return out.stream().filter(line -> line.startsWith("surveyor teleported")).toList();
    }

    /**
     * The plugin is registered as its own listener, and its log lines get the name from plugin.yml
     * as a prefix.
     */
    @Test
    void loadsEnablesAndDisablesThroughPluginYml() throws ReflectiveOperationException {
        CraftServer server = new CraftServer();
        assertInstanceOf(SurveyOfficePlugin.class, server.plugin);
        assertEquals(List.of(server.plugin), server.pluginManager.listeners);
        assertEquals(List.of("[SurveyOffice] SurveyOffice enabled."), server.out);
        server.finish();
        assertEquals("[SurveyOffice] SurveyOffice disabled.", server.out.get(server.out.size() - 1));
    }

    /**
     * The NORMAL map has scale 2, so each pixel spans 4 blocks and the 128-pixel map spans 512.
     * The nine expected stops sit 192 apart around center 0,0, with z in the outer loop and x in
     * the inner one. The closing click on the visitor (entity 1) only gets a reply because a pick
     * is armed again.
     */
    @Test
    void updateToursNinePointsRedrawsAndReArmsThePick() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0 NORMAL 0 0", "surveyor /survey update", "surveyor click 2",
                "wait 200", "surveyor click 1");
        List<String> expected = new ArrayList<>();
        for (int z : new int[] {-192, 0, 192}) {
            for (int x : new int[] {-192, 0, 192}) {
                expected.add("surveyor teleported to " + (x + 0.5) + " 66.0 " + (z + 0.5));
            }
        }
        expected.add(START);
        assertEquals(expected, teleports(out));
        assertTrue(out.containsAll(List.of("surveyor was sent map 0", "visitor was sent map 0",
                "surveyor: §aSurvey Office refreshed map §e0§a using §e9§a map-area samples.",
                "surveyor: §cThat is not an item frame.", "chunks with a plugin ticket: 0")));
        assertTrue(out.stream().anyMatch(line -> line.matches("map 0: [1-9]\\d* pixels drawn, dirty")));
    }

    /**
     * Frames 2 and 3 share map 0 and frame 4 holds map 1, so there are two unique maps, 9 + 9
     * stops and the return. Frame 5 at x 30 is 29.5 blocks from the player, beyond the 20-block
     * reach, so map 2 stays blank.
     */
    @Test
    void updateAllRefreshesEachUniqueMapInReach() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0 CLOSEST 0 0", "frame 5 65 0 map 0", "frame 4 65 0 CLOSEST 100 0",
                "frame 30 65 0 CLOSEST 300 0", "surveyor /survey updateall");
        assertEquals(19, teleports(out).size());
        assertEquals(START, teleports(out).get(18));
        assertTrue(out.containsAll(List.of("surveyor: §aFound §e2§a unique maps.",
                "surveyor: §7Maps refreshed: §e2§7/§e2", "map 2: 0 pixels drawn, not dirty")));
    }

    /**
     * The second run queues maps 0, 1 and 2. After the cancel, only map 0's nine stops and the
     * return happen, and map 1 is never drawn.
     */
    @Test
    void cancelDropsThePickAndStopsTheQueueAfterTheCurrentMap() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0 CLOSEST 0 0", "surveyor /survey update", "surveyor /survey cancel",
                "surveyor click 2");
        assertEquals(List.of(), teleports(out));

        out = run("frame 3 65 0 CLOSEST 0 0", "frame 4 65 0 CLOSEST 100 0", "frame 5 65 0 CLOSEST 200 0",
                "surveyor /survey updateall", "wait 20", "surveyor /survey cancel");
        assertEquals(10, teleports(out).size());
        assertEquals(START, teleports(out).get(9));
        assertTrue(out.containsAll(List.of("surveyor: §7Maps refreshed: §e1§7/§e3", "map 1: 0 pixels drawn, not dirty")));
    }

    /**
     * With no frames placed, nothing is drawn or ticketed, so the output is exactly these replies
     * between the enable and disable lines.
     */
    @Test
    void guardsRefuseConsoleUnpermittedAndUnknownUse() throws ReflectiveOperationException {
        List<String> out = run("console /survey update", "visitor /survey update", "surveyor /survey",
                "surveyor /survey foo", "surveyor /survey updateall");
        assertEquals(List.of("[SurveyOffice] SurveyOffice enabled.",
                "console: Only players can use this command.",
                "visitor: §cYou do not have permission to use Survey Office tools.",
                "surveyor: §eUsage: /survey <update|updateall|cancel>",
                "surveyor: §eUsage: /survey <update|updateall|cancel>",
                "surveyor: §cNo filled maps found within 20 blocks.",
                "chunks with a plugin ticket: 0", "[SurveyOffice] SurveyOffice disabled."), out);
    }

    /**
     * Frame 2 holds air and frame 3 holds map 0. Each armed pick ends after one click, even when
     * it fails, so the next click on a real map frame starts no tour.
     */
    @Test
    void aFailedPickIsUsedUp() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0", "frame 4 65 0 CLOSEST 0 0", "surveyor /survey update",
                "surveyor click 1", "surveyor click 3", "surveyor /survey update", "surveyor click 2",
                "surveyor click 3");
        assertTrue(out.containsAll(List.of("surveyor: §cThat is not an item frame.",
                "surveyor: §cThat item frame does not contain a filled map.")));
        assertEquals(List.of(), teleports(out));
    }

    /**
     * Two stops have happened when the player quits. The test then expects no return move and no
     * chunk left with a ticket.
     */
    @Test
    void aPlayerWhoGoesOfflineIsNotMovedBackAndLeavesNoTicket() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0 CLOSEST 0 0", "surveyor /survey update", "surveyor click 2",
                "wait 20", "surveyor quit");
        assertEquals(2, teleports(out).size());
        assertFalse(out.contains(START));
        assertTrue(out.contains("chunks with a plugin ticket: 0"));
    }

    /**
     * Map 77 gets a MapView but no saved data in the level, so it reports zero samples. Only map 0
     * counts as refreshed, which gives 1/2.
     */
    @Test
    void aMapWithoutSavedDataCountsNoSampleAndIsLeftOutOfTheTally() throws ReflectiveOperationException {
        List<String> out = run("frame 3 65 0 CLOSEST 0 0", "frame 4 65 0 map 77", "surveyor /survey updateall");
        assertTrue(out.containsAll(List.of("surveyor: §7Finished map §e77§7 with §e0§7 samples.",
                "surveyor: §7Maps refreshed: §e1§7/§e2")));
    }
}
