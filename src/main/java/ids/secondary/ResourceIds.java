/*
 * Holds a single int constant, layoutId, which is fixed at compile time and inlined into callers.
 */
package ids.secondary;

public final class ResourceIds {
    public static final int layoutId = 2131361925;
}
