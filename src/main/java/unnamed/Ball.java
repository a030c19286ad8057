/*
 * A directed line segment with derived geometry. updateGeometry turns the endpoints into the angle
 * in whole degrees, a unit direction, a tilted unit normal, the midpoint, a tip 30 pixels along
 * the normal, and normalAngle, the normal's angle. setEndpoints and translate both call it, so
 * the derived fields stay in step when points change through them. Static helpers intersect two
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
    public int normalAngle;
    public int angle;
    /**
     * Set true by the constructor; it turns on the normal tilt in updateGeometry and the angle
     * remapping in bounceAngle.
     */
    private boolean flipNormal;

    public Ball() {
        this.startPoint = new Point();
        this.endPoint = new Point();
        this.midpoint = new Point();
        this.arrowTip = new Point();
        this.direction = new Vec2();
        this.normal = new Vec2();
        this.normalAngle = 0;
        this.angle = 0;
        this.flipNormal = true;
        this.resetVectors();
    }

    public Ball(final Ball source) {
        this.startPoint = new Point(source.startPoint);
        this.endPoint = new Point(source.endPoint);
        this.midpoint = new Point(source.midpoint);
        this.arrowTip = new Point(source.arrowTip);
        this.direction = new Vec2(source.direction);
        this.normal = new Vec2(source.normal);
        this.angle = source.angle;
        this.normalAngle = source.normalAngle;
        this.flipNormal = source.flipNormal;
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
    public final void copyFrom(final Ball source) {
        this.startPoint.copyFrom(source.startPoint);
        this.endPoint.copyFrom(source.endPoint);
        this.midpoint.copyFrom(source.midpoint);
        this.arrowTip.copyFrom(source.arrowTip);
        this.direction.copyFrom(source.direction);
        this.normal.copyFrom(source.normal);
        this.normalAngle = source.normalAngle;
        this.angle = source.angle;
        this.flipNormal = source.flipNormal;
    }

    public final void setEndpoints(final int x1, final int y1, final int x2, final int y2) {
        this.startPoint.set(x1, y1);
        this.endPoint.set(x2, y2);
        this.updateGeometry();
    }

    public final void translate(final int dx, final int dy) {
        this.startPoint.x += dx;
        this.startPoint.y += dy;
        this.endPoint.x += dx;
        this.endPoint.y += dy;
        this.updateGeometry();
    }

    /**
     * Solves for the crossing of both segments as fixed-point parameters, with 4096 standing for
     * the full length. The point is returned only when both parameters lie in 0 to 4096, otherwise
     * (-1, -1). Parallel segments give a zero denominator and keep the (-1, -1) parameters, which
     * fail the range test.
     */
    public static Point intersect(final Ball first, final Ball second) {
        final Point crossing = new Point();
        crossing.set(-1, -1);
        final Point params;
        (params = new Point()).set(-1, -1);
        final int denominator;
        if ((denominator = (second.endPoint.y - second.startPoint.y) * FixedMath.toFixed(first.endPoint.x - first.startPoint.x) - (second.endPoint.x - second.startPoint.x) * FixedMath.toFixed(first.endPoint.y - first.startPoint.y)) != 0) {
            params.x = FixedMath.div((second.endPoint.x - second.startPoint.x) * FixedMath.toFixed(first.startPoint.y - second.startPoint.y) - (second.endPoint.y - second.startPoint.y) * FixedMath.toFixed(first.startPoint.x - second.startPoint.x), denominator);
            params.y = FixedMath.div((first.endPoint.x - first.startPoint.x) * FixedMath.toFixed(first.startPoint.y - second.startPoint.y) - (first.endPoint.y - first.startPoint.y) * FixedMath.toFixed(first.startPoint.x - second.startPoint.x), denominator);
        }
        if (params.x >= 0 && params.x <= FixedMath.ONE && params.y >= 0 && params.y <= FixedMath.ONE) {
            // Uses the first segment's parameter; e.g. 2048, halfway along (0,0)-(10,0), gives (5,
            // 0).
            crossing.x = first.startPoint.x + FixedMath.toInt(params.x * (first.endPoint.x - first.startPoint.x));
            crossing.y = first.startPoint.y + FixedMath.toInt(params.x * (first.endPoint.y - first.startPoint.y));
        }
        return crossing;
    }

    /**
     * Returns -1, 0 or 1 from the cross product of (B - A) and (P - A). For a collinear point the
     * value comes from dot products, so it is 0 strictly between A and B, -1 before A and 1 past
     * B. With A (0,0) and B (10,0): P (5,0) gives 0, P (15,0) gives 1, P (-5,0) gives -1 and P
     * (0,5) gives -1.
     */
    private static int crossSign(final int ax, final int ay, final int bx, final int by, final int px, final int py) {
        final int abX = bx - ax;
        final int abY = by - ay;
        final int apX = px - ax;
        final int apY = py - ay;
        int value;
        if ((value = apX * abY - apY * abX) == 0 && (value = apX * abX + apY * abY) > 0 && (value = (apX - abX) * abX + (apY - abY) * abY) < 0) {
            value = 0;
        }
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return 0;
    }

    public final int sideOfCoords(final int x, final int y) {
        return crossSign(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y, x, y);
    }

    public final int sideOfPoint(final Point point) {
        return crossSign(this.startPoint.x, this.startPoint.y, this.endPoint.x, this.endPoint.y, point.x, point.y);
    }

    /**
     * Order matters: the normal must be normalized before the tip is placed, and the midpoint set
     * before normalAngle is measured from it.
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
        final int midX = this.startPoint.x + (this.endPoint.x - this.startPoint.x >> 1);
        final int midY = this.startPoint.y + (this.endPoint.y - this.startPoint.y >> 1);
        // Thirty times a unit normal, brought back to pixels, puts the tip 30 pixels from the
        // midpoint.
        this.arrowTip.set(FixedMath.toInt(30 * this.normal.x), FixedMath.toInt(30 * this.normal.y));
        this.midpoint.x = midX;
        this.midpoint.y = midY;
        this.arrowTip.x += midX;
        this.arrowTip.y += midY;
        this.normalAngle = angleOf(this.midpoint, this.arrowTip);
    }

    /**
     * Reflects path's unit direction about wall's normal and scales it to 50 pixels, so angleOf
     * has integer endpoints to work with, then takes its angle. When wall.flipNormal is set, that
     * angle is then remapped around wall.normalAngle.
     */
    public static int bounceAngle(final Ball wall, final Ball path) {
        final Vec2 pathDir = new Vec2(path.direction.x, path.direction.y);
        final Vec2 wallNormal = new Vec2(wall.normal.x, wall.normal.y);
        // reflect the direction about the normal: d - 2(d.n)n
        final int twiceDot = 2 * (FixedMath.mul(pathDir.x, wallNormal.x) + FixedMath.mul(pathDir.y, wallNormal.y));
        wallNormal.x = FixedMath.mul(wallNormal.x, twiceDot);
        wallNormal.y = FixedMath.mul(wallNormal.y, twiceDot);
        final Vec2 reflectedDir;
        (reflectedDir = new Vec2()).x = pathDir.x - wallNormal.x;
        reflectedDir.y = pathDir.y - wallNormal.y;
        final Point end;
        (end = new Point()).x = FixedMath.toInt(reflectedDir.x * 50);
        end.y = FixedMath.toInt(reflectedDir.y * 50);
        final Ball reflectedPath;
        (reflectedPath = new Ball()).setEndpoints(0, 0, end.x, end.y);
        int angle = reflectedPath.getAngle();
        if (wall.flipNormal) {
            int result = angle;
            boolean axisAligned = false;
            // A normal angle within 2 degrees of 0, 90, 180, 270 or 360 counts as axis-aligned and
            // keeps the plain reflection.
            switch (wall.normalAngle) {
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
                int relAngle;
                // relAngle is the segment's angle relative to its normal, in 0 to 359, and
                // supplement its supplement. Splitting 180 into 124 and 56 gives the factors
                // pastFactor = relAngle/124 and restFactor = supplement/56, or the reverse split,
                // chosen by whichever of relAngle and supplement is smaller.
                if ((relAngle = wall.angle - wall.normalAngle) < 0) {
                    relAngle += 360;
                } else if (relAngle >= 360) {
                    relAngle -= 360;
                }
                final int supplement = 180 - relAngle;
                int relSpan = 124;
                int supSpan = 56;
                if (relAngle < supplement) {
                    relSpan = 124;
                    supSpan = 56;
                } else if (relAngle > supplement) {
                    relSpan = 56;
                    supSpan = 124;
                }
                final int pastFactor = FixedMath.toFixed(relAngle) / relSpan;
                final int restFactor = FixedMath.toFixed(supplement) / supSpan;
                // The window normalAngle ± 124 degrees is unwrapped so the angle can be compared
                // with normalAngle directly. If it passes 360, angles at or below its wrapped end
                // gain 360; if it passes 0, angles at or above its wrapped start lose 360.
                int windowEnd = wall.normalAngle + 90 + 34;
                boolean wrapped = false;
                if (windowEnd >= 360) {
                    wrapped = true;
                    windowEnd -= 360;
                    if (angle <= windowEnd) {
                        result += 360;
                    }
                }
                int windowStart;
                if (!wrapped && (windowStart = wall.normalAngle - 90 - 34) < 0) {
                    windowStart += 360;
                    if (result >= windowStart) {
                        result -= 360;
                    }
                }
                // Angles past normalAngle are scaled by pastFactor, the rest by restFactor. e.g.
                // angle 45, normalAngle 315 and a reflection of 30: relAngle is 90 and pastFactor
                // is 90/124, the window wraps to 79 so 30 becomes 390, the offset of 75 scales to
                // about 54, and 369 normalizes to 9.
                final int offset;
                if ((offset = result - wall.normalAngle) <= 0) {
                    result = wall.normalAngle + FixedMath.toInt(offset * restFactor);
                }
                if (offset > 0) {
                    result = wall.normalAngle + FixedMath.toInt(offset * pastFactor);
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
     * Gives the direction from start to end in whole degrees, counter-clockwise on screen with
     * y growing downward: right is 0, up 90, left 180, down 270, and coincident points give 0. The
     * constants are those degrees times 4096, the unit intersect treats as 1. A vertical pair
     * passes 1 to atan, and its own branch then sets the angle.
     */
    private static int angleOf(final Point start, final Point end) {
        final int fixedAngle;
        final int slopeAngle = FixedMath.atan((end.x - start.x == 0) ? 1 : (FixedMath.toFixed(end.y - start.y) / (end.x - start.x)));
        if (end.y < start.y) {
            if (end.x > start.x) {
                fixedAngle = -slopeAngle;
            }
            else if (end.x < start.x) {
                fixedAngle = -slopeAngle + 737280;
            }
            else {
                fixedAngle = 368640;
            }
        }
        else if (end.y > start.y) {
            if (end.x > start.x) {
                fixedAngle = -slopeAngle + 1474560;
            }
            else if (end.x < start.x) {
                fixedAngle = -slopeAngle + 737280;
            }
            else {
                fixedAngle = 1105920;
            }
        }
        else if (end.x < start.x) {
            fixedAngle = 737280;
        }
        else {
            fixedAngle = 0;
        }
        // Wraps into 0 to 360; a value of exactly 360 is left as it is.
        return FixedMath.toInt((fixedAngle < 0) ? (fixedAngle + 1474560) : ((fixedAngle > 1474560) ? (fixedAngle - 1474560) : fixedAngle));
    }

    /**
     * Draws the segment in white, shifted left by offsetX and up by offsetY.
     */
    public final void draw(final Graphics graphics, final int offsetX, final int offsetY) {
        graphics.setColor(16777215);
        graphics.drawLine(this.startPoint.x - offsetX, this.startPoint.y - offsetY, this.endPoint.x - offsetX, this.endPoint.y - offsetY);
    }
}
