/*
 * Carries the parts of a key as a KeySpec: a variable count, two short coefficient matrices and a
 * short constant vector. They are stored and returned by reference, with no copies or checks.
 */
package keys;

import java.security.spec.KeySpec;

public class MqKeySpec implements KeySpec
{
    private int variables;
    private short[][] coeffsA;
    private short[][] coeffsB;
    private short[] constants;

    /**
     * The arrays are kept as given, so any later change by the caller shows through the getters.
     */
    public MqKeySpec(int variables, short[][] coeffsA, short[][] coeffsB, short[] constants)
    {
        this.variables = variables;
        this.coeffsA = coeffsA;
        this.coeffsB = coeffsB;
        this.constants = constants;
    }

    public short[][] getCoeffsA()
    {
        return coeffsA;
    }

    public short[] getConstants()
    {
        return constants;
    }

    public short[][] getCoeffsB()
    {
        return coeffsB;
    }

    public int getVariables()
    {
        return variables;
    }
}
