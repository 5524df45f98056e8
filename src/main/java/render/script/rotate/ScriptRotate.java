package render.script.rotate;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * The rotate kernels. Each one fills every cell of out from the input set by setInput, which is
 * setWidth x setHeight; in only gives the launch, as for a RenderScript forEach kernel.
 */
public class ScriptRotate {

    private int width;
    private int height;
    private Allocation input;

    public ScriptRotate(RenderScript rs) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Clockwise: the output is height wide, and its top row is the input's left column read
     * bottom-up.
     */
    public void rotate90(Allocation in, Allocation out) {
        // Output cell (x, y) takes input row height - 1 - x, column y. For a 3x2 input the output
        // is 2 wide and 3 tall, and out (0, 0) takes input index 1 * 3 + 0 = 3, the bottom-left
        // cell.
        forEach(out, height, (x, y) -> (height - 1 - x) * width + y);
    }

    public void rotate180(Allocation in, Allocation out) {
        forEach(out, width, (x, y) -> (height - 1 - y) * width + (width - 1 - x));
    }

    /**
     * Counter-clockwise: the output's top row is the input's right column read top-down.
     */
    public void rotate270(Allocation in, Allocation out) {
        // Output cell (x, y) takes input row x, column width - 1 - y, so output row 0 walks down
        // the input's last column.
        forEach(out, height, (x, y) -> x * width + (width - 1 - y));
    }

    public void flipVertical(Allocation in, Allocation out) {
        forEach(out, width, (x, y) -> (height - 1 - y) * width + x);
    }

    public void flipHorizontal(Allocation in, Allocation out) {
        forEach(out, width, (x, y) -> y * width + (width - 1 - x));
    }

    /**
     * Maps an output cell to the index of the input cell it takes.
     */
    private interface Source {
        int index(int x, int y);
    }

    /**
     * setInput, setWidth and setHeight must come first. out must hold width * height cells, as the
     * result has exactly that many.
     */
    private void forEach(Allocation out, int outWidth, Source source) {
        int[] in = new int[width * height];
        input.copyTo(in);
        int[] result = new int[in.length];
        // The output keeps the input's cell count, so for 3x2 rotated 90 degrees outWidth is 2 and
        // outHeight is 6 / 2 = 3. outWidth must divide the count evenly.
        int outHeight = result.length / outWidth;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                result[y * outWidth + x] = in[source.index(x, y)];
            }
        }
        out.copyFrom(result);
    }
}
