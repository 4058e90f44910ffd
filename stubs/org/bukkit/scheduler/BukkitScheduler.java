// Stand-in for the server, not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final TreeMap<Long, List<Runnable>> tasks = new TreeMap<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.computeIfAbsent(tick + Math.max(1, delay), t -> new ArrayList<>()).add(task);
    }

    // Runs one server tick: the tasks due now, in the order they were queued.
    public void tick() {
        tick++;
        List<Runnable> due = tasks.remove(tick);
        if (due != null) {
            due.forEach(Runnable::run);
        }
    }

    public boolean pending() {
        return !tasks.isEmpty();
    }
}
