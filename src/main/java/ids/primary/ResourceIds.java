/*
 * Holds a single int constant, styleId, which is fixed at compile time and inlined into callers.
 */
package ids.primary;

public final class ResourceIds {
    public static final int styleId = 2131362329;
}
