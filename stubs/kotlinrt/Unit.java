// Stand-in for the Kotlin runtime's Unit, the value that Plaid's result callbacks return.
package kotlinrt;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
