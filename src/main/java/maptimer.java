/**
 * Hover lookup. Once the pointer has rested for DELAY milliseconds, finds the station and the
 * layer item under it and asks the applet to show their message when either changed.
 */
public class maptimer implements Runnable {

	private static final int DELAY = 300;

	private mapapplet parent;
	private map the_map;
	private int width, height;
	private int x, y;
	private boolean moved = false;
	private station current_station = null;
	private water current_item = null;

	public maptimer(mapapplet parent, map the_map, int width, int height) {
		this.parent = parent;
		this.the_map = the_map;
		setsize(width, height);
		Thread watcher = new Thread(this);
		watcher.setDaemon(true);
		watcher.start();
	}

	public station currentStation() {
		return current_station;
	}

	public water currentItem() {
		return current_item;
	}

	/**
	 * Takes a pointer position in map coordinates and restarts the delay.
	 */
	public synchronized void interrupt(int x, int y) {
		this.x = x;
		this.y = y;
		moved = true;
		notify();
	}

	public void run() {
		while (true) {
			int lx, ly;
			try {
				synchronized (this) {
					while (!moved)
						wait();
					moved = false;
				}
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				// A move during the delay starts it again.
				if (moved)
					continue;
				lx = x;
				ly = y;
			}
			station s = null;
			water item = null;
			if (lx >= 0 && ly >= 0 && lx < width && ly < height) {
				s = the_map.stationUnder(lx, ly);
				item = the_map.itemUnder(lx, ly);
			}
			if (s != current_station || item != current_item) {
				current_station = s;
				current_item = item;
				parent.updateMessage();
			}
		}
	}

	public void setsize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
