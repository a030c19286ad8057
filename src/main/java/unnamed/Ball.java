/*
 * A directed line segment with derived geometry. updateGeometry turns the endpoints into the angle
 * in whole degrees, a unit direction, a tilted unit normal, the midpoint, a tip 30 pixels along
 * the normal, and side, the normal's angle. setEndpoints and translate both call it, so the
 * derived fields stay in step when points change through them. Static helpers intersect two
 * segments, tell which side of a segment a point lies on, and compute the reflected travel angle
 * off one segment for motion along another.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Ball {
    public Point startPoint;
    public Point endPoint;
    private Point midpoint;
    private Point arrowTip;
    private Vec2 direction;
    private Vec2 normal;
    public int side;
    public int angle;
    /**
     * Set true by the constructor; it turns on the normal tilt in updateGeometry and the angle
     * remapping in computeShotAngle.
     */
    private boolean flipNormal;

    public Ball() {
        this.startPoint = new Point();
        this.endPoint = new Point();
        this.midpoint = new Point();
        this.arrowTip = new Point();
        this.direction = new Vec2();
        this.normal = new Vec2();
        this.side = 0;
        this.angle = 0;
        this.flipNormal = true;
        this.resetVectors();
    }

    public Ball(final Ball ball) {
        this.startPoint = new Point(ball.startPoint);
        this.endPoint = new Point(ball.endPoint);
        this.midpoint = new Point(ball.midpoint);
        this.arrowTip = new Point(ball.arrowTip);
        this.direction = new Vec2(ball.direction);
        this.normal = new Vec2(ball.normal);
        this.angle = ball.angle;
        this.side = ball.side;
        this.flipNormal = ball.flipNormal;
    }

    /**
     * Leaves direction in place; afterwards any method that reads the other points throws
     * NullPointerException.
     */
    public final void clearPoints() {
        this.startPoint = null;
        this.endPoint = null;
        this.midpoint = null;
        this.arrowTip = null;
        this.normal = null;
    }

    public final void resetVectors() {
        this.startPoint.setZero();
        this.endPoint.setZero();
        this.midpoint.setZero();
        this.arrowTip.setZero();
        this.direction.setZero();
        this.normal.setZero();
    }

    /**
     * Copies values into this ball's existing objects, so neither ball may have been cleared.
     */
    public final void copyFrom(final Ball ball) {
        this.startPoint.copyFrom(ball.startPoint);
        this.endPoint.copyFrom(ball.endPoint);
        this.midpoint.copyFrom(ball.midpoint);
        this.arrowTip.copyFrom(ball.arrowTip);
        this.direction.copyFrom(ball.direction);
        this.normal.copyFrom(ball.normal);
        this.side = ball.side;
        this.angle = ball.angle;
        this.flipNormal = ball.flipNormal;
    }

    public final void setEndpoints(final int n, final int n2, final int n3, final int n4) {
        this.startPoint.set(n, n2);
        this.endPoint.set(n3, n4);
        this.updateGeometry();
    }

    public final void translate(final int n, final int n2) {
        this.startPoint.x += n;
        this.startPoint.y += n2;
        this.endPoint.x += n;
        this.endPoint.y += n2;
        this.updateGeometry();
    }

    /**
     * Solves for the crossing of both segments as fixed-point parameters, with 4096 standing for
     * the full length. The point is returned only when both parameters lie in 0 to 4096, otherwise
     * (-1, -1). Parallel segments give a zero denominator and keep the (-1, -1) parameters, which
     * fail the range test.
     */
    public static Point intersect(final Ball ball, final Ball ball2) {
        final Point point = new Point();
        new Point();
        point.set(-1, -1);
        final Point point2;
        (point2 = new Point()).set(-1, -1);
        final int n;
        final Point point3;
        if ((n = (ball2.endPoint.y - ball2.startPoint.y) * FixedMath.toFixed(ball.endPoint.x - ball.startPoint.x) - (ball2.endPoint.x - ball2.startPoint.x) * FixedMath.toFixed(ball.endPoint.y - ball.startPoint.y)) == 0) {
            point3 = point2;
        } else {
            point2.x = FixedMath.div((ball2.endPoint.x - ball2.startPoint.x) * FixedMath.toFixed(ball.startPoint.y - ball2.startPoint.y) - (ball2.endPoint.y - ball2.startPoint.y) * FixedMath.toFixed(ball.startPoint.x - ball2.startPoint.x), n);
            point2.y = FixedMath.div((ball.endPoint.x - ball.startPoint.x) * FixedMath.toFixed(ball.startPoint.y - ball2.startPoint.y) - (ball.endPoint.y - ball.startPoint.y) * FixedMath.toFixed(ball.startPoint.x - ball2.startPoint.x), n);
            point3 = point2;
        }
        if (point3.x >= 0 && point3.x <= 4096 && point3.y >= 0 && point3.y <= 4096) {
            // Uses the first segment's parameter; e.g. 2048, halfway along (0,0)-(10,0), gives (5,
            // 0).
            point.x = ball.startPoint.x + FixedMath.toInt(point3.x * (ball.endPoint.x - ball.startPoint.x));
            point.y = ball.startPoint.y + FixedMath.toInt(point3.x * (ball.endPoint.y - ball.startPoint.y));
        }
        return point;
    }

    /**
     * Returns -1, 0 or 1 from the cross product of (B - A) and (P - A). For a collinear point the
     * value comes from dot products, so it is 0 strictly between A and B, -1 before A and 1 past
     * B. With A (0,0) and B (10,0): P (5,0) gives 0, P (15,0) gives 1, P (-5,0) gives -1 and P
     * (0,5) gives -1.
     */
    private static int crossSign(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int n7 = n3 - n;
        final int n8 = n4 - n2;
        final int n9 = n5 - n;
        final int n11 = n6 - n2;
        int n10;
        if ((n10 = n9 * n8 - n11 * n7) == 0 && (n10 = n9 * n7 + n11 * n8) > 0 && (n10 = (n9 - n7) * n7 + (n11 - n8) * n8) < 0) {
            n10 = 0;
        }
        if (n10 < 0) {
            return -1;
        }
        if (n10 > 0) {
            return 1;
        }
        return 0;
    }

    public final int sideOfCoords(final int n, final int n2) {
        return crossSign(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y, n, n2);
    }

    public final int sideOfPoint(final Point point) {
        return crossSign(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y, point.x, point.y);
    }

    /**
     * Order matters: the normal must be normalized before the tip is placed, and the midpoint set
     * before side is measured from it.
     */
    public final void updateGeometry() {
        this.angle = angleOf(this.startPoint, this.endPoint);
        // The raw normal is (-dy, dx) of the segment; the tilt then scales x by 1 + cos and y by 1
        // - sin of the same fixed-point value.
        this.normal.x = FixedMath.toFixed(this.startPoint.y - this.endPoint.y);
        this.normal.y = FixedMath.toFixed(-(this.startPoint.x - this.endPoint.x));
        if (this.flipNormal) {
            this.normal.x += FixedMath.mul(this.normal.x, FixedMath.cos(FixedMath.toFixed(26)));
            this.normal.y -= FixedMath.mul(this.normal.y, FixedMath.sin(FixedMath.toFixed(26)));
        }
        this.direction.x = FixedMath.toFixed(this.endPoint.x - this.startPoint.x);
        this.direction.y = FixedMath.toFixed(this.endPoint.y - this.startPoint.y);
        this.direction.normalize();
        this.normal.normalize();
        // Halving by shift rounds toward negative infinity, e.g. a span of -5 moves the point by
        // -3.
        final int n = this.startPoint.x + (this.endPoint.x - this.startPoint.x >> 1);
        final int n2 = this.startPoint.y + (this.endPoint.y - this.startPoint.y >> 1);
        // Thirty times a unit normal, brought back to pixels, puts the tip 30 pixels from the
        // midpoint.
        this.arrowTip.set(FixedMath.toInt(30 * this.normal.x), FixedMath.toInt(30 * this.normal.y));
        this.midpoint.x = n;
        this.midpoint.y = n2;
        this.arrowTip.x += n;
        this.arrowTip.y += n2;
        this.side = angleOf(this.midpoint, this.arrowTip);
    }

    /**
     * Reflects ball2's unit direction about ball's normal and scales it to 50 pixels, so angleOf
     * has integer endpoints to work with, then takes its angle. When ball.flipNormal is set, that
     * angle is then remapped around ball.side.
     */
    public static int computeShotAngle(final Ball ball, final Ball ball2) {
        final Vec2 vec2 = new Vec2(ball2.direction.x, ball2.direction.y);
        final Vec2 vec3 = new Vec2(ball.normal.x, ball.normal.y);
        // reflect the direction about the normal: d - 2(d.n)n
        final int n = 2 * (FixedMath.mul(vec2.x, vec3.x) + FixedMath.mul(vec2.y, vec3.y));
        vec3.x = FixedMath.mul(vec3.x, n);
        vec3.y = FixedMath.mul(vec3.y, n);
        final Vec2 vec4;
        (vec4 = new Vec2()).x = vec2.x - vec3.x;
        vec4.y = vec2.y - vec3.y;
        final Point point;
        (point = new Point()).x = FixedMath.toInt(vec4.x * 50);
        point.y = FixedMath.toInt(vec4.y * 50);
        final Ball ball3;
        (ball3 = new Ball()).setEndpoints(0, 0, point.x, point.y);
        int angle = ball3.getAngle();
        if (ball.flipNormal) {
            final int reflected = angle;
            int result = reflected;
            boolean axisAligned = false;
            // A side within 2 degrees of 0, 90, 180, 270 or 360 counts as axis-aligned and keeps
            // the plain reflection.
            switch (ball.side) {
                case 0:
                case 1:
                case 2:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 178:
                case 179:
                case 180:
                case 181:
                case 182:
                case 268:
                case 269:
                case 270:
                case 271:
                case 272:
                case 358:
                case 359:
                case 360:
                    axisAligned = true;
                    break;
                default:
                    break;
            }
            // on slanted walls the reflected angle is scaled towards the wall's facing
            if (!axisAligned) {
                int n2;
                // n2 is the segment's angle relative to its normal, in 0 to 359, and n3 its
                // supplement. Splitting 180 into 124 and 56 gives the factors n6 = n2/124 and n7 =
                // n3/56, or the reverse split, chosen by whichever of n2 and n3 is smaller.
                if ((n2 = ball.angle - ball.side) < 0) {
                    n2 += 360;
                } else if (n2 >= 360) {
                    n2 -= 360;
                }
                final int n3 = 180 - n2;
                int n4 = 124;
                int n5 = 56;
                if (n2 < n3) {
                    n4 = 124;
                    n5 = 56;
                } else if (n2 > n3) {
                    n4 = 56;
                    n5 = 124;
                }
                final int n6 = FixedMath.toFixed(n2) / n4;
                final int n7 = FixedMath.toFixed(n3) / n5;
                // The window side ± 124 degrees is unwrapped so the angle can be compared with
                // side directly. If it passes 360, angles at or below its wrapped end gain 360; if
                // it passes 0, angles at or above its wrapped start lose 360.
                int n8 = ball.side + 90 + 34;
                boolean wrapped = false;
                if (n8 >= 360) {
                    wrapped = true;
                    n8 -= 360;
                    if (reflected <= n8) {
                        result += 360;
                    }
                }
                int n9;
                if (!wrapped && (n9 = ball.side - 90 - 34) < 0) {
                    n9 += 360;
                    if (result >= n9) {
                        result -= 360;
                    }
                }
                // Angles past side are scaled by n6, the rest by n7. e.g. angle 45, side 315 and a
                // reflection of 30: n2 is 90 and n6 is 90/124, the window wraps to 79 so 30
                // becomes 390, the offset of 75 scales to about 54, and 369 normalizes to 9.
                final int n10;
                if ((n10 = result - ball.side) <= 0) {
                    result = ball.side + FixedMath.toInt(n10 * n7);
                }
                if (n10 > 0) {
                    result = ball.side + FixedMath.toInt(n10 * n6);
                }
            }
            if (result >= 360) {
                result -= 360;
            } else if (result < 0) {
                result += 360;
            }
            angle = result;
        }
        return angle;
    }

    public final int getAngle() {
        return angleOf(this.startPoint, this.endPoint);
    }

    /**
     * Gives the direction from point to point2 in whole degrees, counter-clockwise on screen with
     * y growing downward: right is 0, up 90, left 180, down 270, and coincident points give 0. The
     * constants are those degrees times 4096, the unit intersect treats as 1. A vertical pair
     * passes 1 to atan, and its own branch then sets the angle.
     */
    private static int angleOf(final Point point, final Point point2) {
        final int n;
        final int n2 = FixedMath.atan((long)((point2.x - point.x == 0) ? 1 : (FixedMath.toFixed(point2.y - point.y) / (point2.x - point.x))));
        if (point2.y < point.y) {
            if (point2.x > point.x) {
                n = -n2;
            }
            else if (point2.x < point.x) {
                n = -n2 + 737280;
            }
            else {
                n = 368640;
            }
        }
        else if (point2.y > point.y) {
            if (point2.x > point.x) {
                n = -n2 + 1474560;
            }
            else if (point2.x < point.x) {
                n = -n2 + 737280;
            }
            else {
                n = 1105920;
            }
        }
        else if (point2.x < point.x) {
            n = 737280;
        }
        else {
            n = 0;
        }
        // Wraps into 0 to 360; a value of exactly 360 is left as it is.
        return FixedMath.toInt((n < 0) ? (n + 1474560) : ((n > 1474560) ? (n - 1474560) : n));
    }

    /**
     * Draws the segment in white, shifted left by n and up by n2.
     */
    public final void draw(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(16777215);
        graphics.drawLine(this.startPoint.x - n, this.startPoint.y - n2, this.endPoint.x - n, this.endPoint.y - n2);
    }
}
