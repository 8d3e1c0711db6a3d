/*
 * Computes the straight-line (Euclidean) distance between two points as a float, using Math.sqrt.
 */
package mobile.yy.com.toucheventbus;

public class TouchEventHandlerUtil {

    /** The straight-line distance between (x1, y1) and (x2, y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
