/*
 * Produces SHA-512 on the 64-bit compression in LongBlockDigest. reset loads the eight SHA-512
 * initial values after the superclass reset, and doFinal writes all eight state words as 64
 * big-endian bytes, then resets so the object can hash again.
 */
package digest;

import util.Pack;

public class Sha512Digest extends LongBlockDigest {
    @Override
    public int doFinal(byte[] out, int outOff) {
        finish();

        // Each word takes eight bytes, so out needs 64 free bytes starting at outOff.
        Pack.longToBigEndian(h1, out, outOff);
        Pack.longToBigEndian(h2, out, outOff + 8);
        Pack.longToBigEndian(h3, out, outOff + 16);
        Pack.longToBigEndian(h4, out, outOff + 24);
        Pack.longToBigEndian(h5, out, outOff + 32);
        Pack.longToBigEndian(h6, out, outOff + 40);
        Pack.longToBigEndian(h7, out, outOff + 48);
        Pack.longToBigEndian(h8, out, outOff + 56);

        reset();

        return 64;
    }


    @Override
    public String getAlgorithmName() {
        return "SHA-512";
    }


    @Override
    public int getDigestSize() {
        return 64;
    }


    @Override
    public void reset() {
        super.reset();

        /* SHA-512 initial hash value */

        h1 = 0x6a09e667f3bcc908L;
        h2 = 0xbb67ae8584caa73bL;
        h3 = 0x3c6ef372fe94f82bL;
        h4 = 0xa54ff53a5f1d36f1L;
        h5 = 0x510e527fade682d1L;
        h6 = 0x9b05688c2b3e6c1fL;
        h7 = 0x1f83d9abfb41bd6bL;
        h8 = 0x5be0cd19137e2179L;
    }
}
