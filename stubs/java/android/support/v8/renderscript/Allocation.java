// Stand-in for the RenderScript support library (android.support.v8.renderscript, not served): a buffer that
// holds nothing; copyTo leaves the bitmap as it is.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type type;

    private Allocation(Type type) {
        this.type = type;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(new Type());
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(Bitmap bitmap) {
    }
}
