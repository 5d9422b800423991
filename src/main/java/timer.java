/**
 * Calls its listener's timer_ticked() every interval milliseconds, from construction on, on a
 * daemon thread of its own.
 */
public class timer implements Runnable {

	private timerListener listener;
	private int interval;

	public timer(timerListener listener, int interval) {
		this.listener = listener;
		this.interval = interval;
		Thread ticker = new Thread(this);
		ticker.setDaemon(true);
		ticker.start();
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			listener.timer_ticked();
		}
	}
}
