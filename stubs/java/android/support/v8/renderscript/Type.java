// Stand-in for the RenderScript support library (android.support.v8.renderscript, not served): an allocation's shape.
package android.support.v8.renderscript;

public class Type {

    Type() {
    }
}
