// Stand-in for the RenderScript support library (android.support.v8.renderscript, not served): a pixel format.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
