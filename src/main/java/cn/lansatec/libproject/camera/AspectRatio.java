package cn.lansatec.libproject.camera;

/**
 * A width : height ratio kept in lowest terms, so 640x480 and 1280x960 give the same ratio 4:3.
 */
public class AspectRatio {
    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * The ratio x : y reduced by their greatest common divisor.
     */
    public static AspectRatio of(int x, int y) {
        // Example: of(1280, 960) has gcd 320 and gives 4:3. of(0, 0) has gcd 0, and the division
        // throws ArithmeticException.
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public float toFloat() {
        // A zero height gives Infinity or NaN; for example, of(5, 0) reduces to 1:0 and gives
        // Infinity.
        return (float) mX / mY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return mX == ratio.mX && mY == ratio.mY;
    }

    @Override
    public int hashCode() {
        // Ratios are reduced, so 640x480 and 1280x960 are equal and share a hash.
        return mX * 31 + mY;
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }
}
