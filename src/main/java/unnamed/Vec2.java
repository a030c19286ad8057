/*
 * Mutable two-component fixed-point vector for directions and normals; only the copy constructor
 * carries the tag across, while copyFrom copies x and y alone.
 */
package unnamed;

public final class Vec2 {
    public int x;
    public int y;
    private int tag;

    public Vec2(final int x, final int y) {
        this.x = x;
        this.y = y;
        this.tag = 0;
    }

    public Vec2(final Vec2 source) {
        this.x = source.x;
        this.y = source.y;
        this.tag = source.tag;
    }

    public Vec2() {
        this.setZero();
    }

    public final void setZero() {
        this.x = 0;
        this.y = 0;
        this.tag = 0;
    }

    public final void copyFrom(final Vec2 source) {
        this.x = source.x;
        this.y = source.y;
    }

    /**
     * Divides both components by the FixedMath.sqrt length; a zero vector is left as it is, so
     * there is no division by zero.
     */
    public final void normalize() {
        final int length;
        if ((length = FixedMath.sqrt(FixedMath.mul(this.x, this.x) + FixedMath.mul(this.y, this.y))) != 0) {
            this.x = FixedMath.div(this.x, length);
            this.y = FixedMath.div(this.y, length);
        }
    }

    public final String toString() {
        return new StringBuffer("x: ").append(this.x).append(", y: ").append(this.y).toString();
    }
}
