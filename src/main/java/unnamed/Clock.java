/*
 * Frame clock of the game loop: delta is the time in ms between the last two ticks.
 */
package unnamed;

public final class Clock {
    public int delta;
    private long last = System.currentTimeMillis();

    final void tick() {
        long now = System.currentTimeMillis();
        delta = (int) (now - last);
        last = now;
    }

    public final void reset() {
        last = System.currentTimeMillis();
        delta = 0;
    }
}
