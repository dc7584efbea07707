// Stand-in for the maker's arcommon library (not available): calls listeners on a background daemon thread.
package arcommon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MyTimer {
	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "MyTimer");
		thread.setDaemon(true);
		return thread;
	});
	private static final Map<ActionListener, ScheduledFuture<?>> FUTURES = new HashMap<ActionListener, ScheduledFuture<?>>();

	public static synchronized void addActionListener(int millis, ActionListener listener) {
		FUTURES.put(listener, EXECUTOR.scheduleWithFixedDelay(
				() -> listener.actionPerformed(new ActionEvent(MyTimer.class, ActionEvent.ACTION_PERFORMED, "timer")),
				millis, millis, TimeUnit.MILLISECONDS));
	}

	public static synchronized void removeActionListener(ActionListener listener) {
		ScheduledFuture<?> future = FUTURES.remove(listener);
		if (future != null) {
			future.cancel(false);
		}
	}
}
