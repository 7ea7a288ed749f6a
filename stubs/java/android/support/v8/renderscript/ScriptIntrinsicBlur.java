// Stand-in for the RenderScript support library (android.support.v8.renderscript, not served): a blur that
// does nothing.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation input) {
    }

    public void forEach(Allocation output) {
    }
}
