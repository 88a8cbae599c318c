// A stand-in for the Bukkit server API, not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		tasks.add(new Task(runnable, tick + delay, Math.max(1, period)));
		return tasks.size();
	}

	/** One server tick: each task whose time has come runs; what it throws is logged. */
	public void tick() {
		for (Task task : new ArrayList<>(tasks)) {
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
