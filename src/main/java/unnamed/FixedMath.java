/*
 * Fixed-point maths with 4096 standing for 1.0. Angles are fixed-point degrees.
 */
package unnamed;

public final class FixedMath {
    public static final int ONE = 4096;

    private FixedMath() {
    }

    public static int toFixed(int n) {
        return n << 12;
    }

    public static int toInt(int n) {
        return n >> 12;
    }

    public static int mul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 12) / b);
    }

    public static int sqrt(long n) {
        return (int) (Math.sqrt(n / (double) ONE) * ONE);
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees / (double) ONE)) * ONE);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees / (double) ONE)) * ONE);
    }

    /**
     * Angle in fixed degrees, -90 to 90, whose tangent is the fixed ratio. CLDC has no atan, so
     * the angle is found by halving the interval against Math.tan.
     */
    public static int atan(long ratio) {
        double t = ratio / (double) ONE;
        double low = -90;
        double high = 90;
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) / 2;
            if (Math.tan(Math.toRadians(mid)) < t)
                low = mid;
            else
                high = mid;
        }
        return (int) (low * ONE);
    }
}
