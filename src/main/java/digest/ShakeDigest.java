/*
 * Provides SHAKE extendable-output hashing over the sponge in SpongeDigest, limited to the 128 and
 * 256 levels. Output can be any length: squeezeOutput appends the SHAKE padding bits on the first
 * squeeze only, and both doFinal variants squeeze and then reset.
 */
package digest;

import crypto.ExtendableOutput;

public class ShakeDigest
        extends SpongeDigest
        implements ExtendableOutput {
    public ShakeDigest(int bitLength) {
        super(checkBitLength(bitLength));
    }

    /**
     * Runs inside the super call, so an unsupported length is rejected before the sponge is built.
     * For example, 512 throws IllegalArgumentException.
     */
    private static int checkBitLength(int bitLength) {
        switch (bitLength) {
            case 128:
            case 256:
                return bitLength;
            default:
                throw new IllegalArgumentException(
                        "'bitLength' " + bitLength + " not supported for SHAKE");
        }
    }


    @Override
    public int doFinal(byte[] out, int outOff) {
        return doFinal(out, outOff, getDigestSize());
    }


    @Override
    public int doFinal(byte[] out, int outOff, int outLen) {
        int rv = squeezeOutput(out, outOff, outLen);

        reset();

        return rv;
    }


    @Override
    public String getAlgorithmName() {
        return "SHAKE" + fixedOutputLength;
    }


    @Override
    public int getDigestSize() {
        // The default output is half the level in bytes, which is twice the level in bits.
        // SHAKE128 gives 128/4 = 32 bytes, and SHAKE256 gives 64 bytes.
        return fixedOutputLength / 4;
    }


    /**
     * Can be called repeatedly without a reset to stream more output, and the squeezing check
     * keeps the padding to a single time.
     */
    public int squeezeOutput(byte[] out, int outOff, int outLen) {
        // append the SHAKE domain padding bits once before squeezing starts
        if (!squeezing) {
            absorbBits(15, 4);
        }

        // squeeze takes a bit count, so the byte length is multiplied by 8 as a long.
        squeeze(out, outOff, outLen * 8L);

        return outLen;
    }
}
