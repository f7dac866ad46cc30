package cn.lansatec.libproject.camera;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The sizes a camera supports, grouped by aspect ratio. Within a ratio the sizes are sorted by
 * area, smallest first.
 */
public class SizeMap {
    /**
     * Within one ratio, sizes of equal area are the same size, so the area ordering of Size never
     * merges two different sizes.
     */
    private final Map<AspectRatio, SortedSet<Size>> mRatios = new HashMap<>();

    /**
     * Adds a size under its aspect ratio. Returns false when the size was already there.
     */
    public boolean add(Size size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<Size> sizes = mRatios.get(ratio);
        if (sizes == null) {
            sizes = new TreeSet<>();
            mRatios.put(ratio, sizes);
        }
        // A TreeSet keeps one copy, so a size that is already there is not added twice.
        return sizes.add(size);
    }

    public void clear() {
        mRatios.clear();
    }

    public Set<AspectRatio> ratios() {
        // The live key set of the map, changed by add and clear. Its order is not defined.
        return mRatios.keySet();
    }

    /**
     * The sizes of that ratio, or null when the camera has none.
     */
    public SortedSet<Size> sizes(AspectRatio ratio) {
        return mRatios.get(ratio);
    }
}
