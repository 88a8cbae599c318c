// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long tick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.put(++lastId, new Task(runnable, tick + delay, Math.max(1, period)));
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}

	/** The tasks that are still to run. */
	public List<Runnable> getPendingTasks() {
		List<Runnable> pending = new ArrayList<>();
		tasks.values().forEach(task -> pending.add(task.runnable));
		return pending;
	}

	/** One server tick: each task whose time has come runs; what it throws is logged. */
	public void tick() {
		for (Task task : new ArrayList<>(tasks.values())) {
			if (task.next <= tick) {
				task.next += task.period;
				try {
					task.runnable.run();
				} catch (RuntimeException e) {
					Bukkit.getServer().getLogger().log(Level.WARNING, "A scheduled task threw", e);
				}
			}
		}
		tick++;
	}

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}
