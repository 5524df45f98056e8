// Stand-in for the RenderScript support library's Allocation (no registry serves it): a copy of a bitmap's pixels, one ARGB int per cell.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private int[] cells;

    private Allocation(int[] cells) {
        this.cells = cells;
    }

    /**
     * mips and usage are ignored here; in RenderScript they select mipmap generation and the
     * allocation's memory use.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] cells = new int[width * height];
        bitmap.getPixels(cells, 0, width, 0, 0, width, height);
        Allocation allocation = new Allocation(cells);
        rs.track(allocation);
        return allocation;
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(cells(), 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void copyTo(int[] destination) {
        System.arraycopy(cells(), 0, destination, 0, cells.length);
    }

    public void copyFrom(int[] source) {
        System.arraycopy(source, 0, cells(), 0, cells.length);
    }

    void free() {
        cells = null;
    }

    private int[] cells() {
        if (cells == null) {
            throw new IllegalStateException("Allocation was freed with its RenderScript context");
        }
        return cells;
    }
}
