/*
 * Produces SHA-384 on top of the 64-bit compression in LongBlockDigest. reset loads the SHA-384
 * initial values, and doFinal emits only the first six of the eight state words, as 48 big-endian
 * bytes, then resets for reuse.
 */
package digest;

import util.Pack;

public class Sha384Digest extends LongBlockDigest {
    @Override
    public int doFinal(byte[] out, int outOff) {
        finish();

        // h7 and h8 take part in every block but are left out of the output, and this truncation
        // is what yields 384 bits.
        Pack.longToBigEndian(h1, out, outOff);
        Pack.longToBigEndian(h2, out, outOff + 8);
        Pack.longToBigEndian(h3, out, outOff + 16);
        Pack.longToBigEndian(h4, out, outOff + 24);
        Pack.longToBigEndian(h5, out, outOff + 32);
        Pack.longToBigEndian(h6, out, outOff + 40);

        reset();

        return 48;
    }


    @Override
    public String getAlgorithmName() {
        return "SHA-384";
    }


    @Override
    public int getDigestSize() {
        return 48;
    }


    @Override
    public void reset() {
        super.reset();

        /* SHA-384 initial hash value */

        h1 = 0xcbbb9d5dc1059ed8L;
        h2 = 0x629a292a367cd507L;
        h3 = 0x9159015a3070dd17L;
        h4 = 0x152fecd8f70e5939L;

        h5 = 0x67332667ffc00b31L;
        h6 = 0x8eb44a8768581511L;
        h7 = 0xdb0c2e0d64f98fa7L;
        h8 = 0x47b5481dbefa4fa4L;
    }
}
