// Stand-in for the RenderScript support library (android.support.v8.renderscript, not served): a renderer
// that hands on to nothing, so a blur leaves the bitmap as it is.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
