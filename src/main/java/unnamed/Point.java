/*
 * Mutable integer point in pixels.
 */
package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(Point point) {
        copyFrom(point);
    }

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setZero() {
        set(0, 0);
    }

    public final void copyFrom(Point point) {
        set(point.x, point.y);
    }
}
