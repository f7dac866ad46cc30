package cn.lansatec.libproject.camera;

/**
 * An immutable width × height in pixels, such as a camera preview size. Sizes are ordered by
 * area, so the last size of a sorted set is the largest.
 */
public class Size implements Comparable<Size> {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Size)) {
            return false;
        }
        Size size = (Size) o;
        return mWidth == size.mWidth && mHeight == size.mHeight;
    }

    @Override
    public int hashCode() {
        // Example: 640x480 gives 640*31+480 = 20320. Equal sizes always give equal hashes.
        return mWidth * 31 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public int compareTo(Size another) {
        // A negative result means a smaller area. Example: 640x480 (307200) comes before 1280x960
        // (1228800).
        return mWidth * mHeight - another.mWidth * another.mHeight;
    }
}
