/**
 * Receives the ticks of a timer.
 */
public interface timerListener {

	public void timer_ticked();
}
