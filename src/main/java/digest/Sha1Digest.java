/*
 * Computes SHA-1 over 32-bit big-endian words. processWord packs each four input bytes into the
 * schedule, and every sixteenth word triggers processBlock. processBlock expands the block to 80
 * words, runs 80 rounds and adds the result into h0..h4. populateLength places the 64-bit bit
 * count in words 14 and 15 of the last block. doFinal writes the five state words as a 20-byte
 * result and then resets, so the same instance can hash again.
 */
package digest;

import util.Pack;

public class Sha1Digest
    extends BlockDigest
{
    /**
     * Chaining values: reset sets them to the SHA-1 initial constants, and each processed block
     * adds into them.
     */
    private int     h0;
    private int     h1;
    private int     h2;
    private int     h3;
    private int     h4;
    /**
     * Index of the next schedule slot to fill, from 0 to 15.
     */
    private int     bufferPos;
    /**
     * Slots 0–15 hold the current block's words, and slots 16–79 are derived from them in
     * processBlock.
     */
    private int[]   schedule = new int[80];

    public Sha1Digest()
    {
        reset();
    }

    /**
     * For each bit, takes y where x is 1 and z where x is 0. Used in rounds 0–19.
     */
    private int ch(int x, int y, int z)
    {
        return (x & y) | ((~x) & z);
    }

    /**
     * Each result bit is the value held by at least two of the three inputs. Used in rounds 40–59.
     */
    private int maj(int x, int y, int z)
    {
        return (x & y) | (x & z) | (y & z);
    }

    /**
     * Plain XOR, used in rounds 20–39 and 60–79.
     */
    private int parity(int x, int y, int z)
    {
        return (x ^ y ^ z);
    }

    @Override
    public int doFinal(byte[] out, int outOff)
    {
        finish();

        Pack.intToBigEndian(h0, out, outOff);
        Pack.intToBigEndian(h1, out, outOff + 4);
        Pack.intToBigEndian(h2, out, outOff + 8);
        Pack.intToBigEndian(h3, out, outOff + 12);
        Pack.intToBigEndian(h4, out, outOff + 16);

        // The output has already been written, so clearing the state here only prepares a new
        // hash.
        reset();

        return 20;
    }

    @Override
    public String getAlgorithmName()
    {
        return "SHA-1";
    }

    @Override
    public int getDigestSize()
    {
        return 20;
    }

    @Override
    protected void processBlock()
    {
        //
        // expand 16 word block into 80 word block.
        //
        for (int i = 16; i < 80; i++)
        {
            // Each new word is the XOR of the words 3, 8, 14 and 16 places back.
            int t = schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16];
            // t << 1 | t >>> 31 is a 32-bit rotate left by one; the unsigned shift stops the top
            // bit from sign-filling.
            schedule[i] = t << 1 | t >>> 31;
        }

        //
        // set up working variables.
        //
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        // idx walks the schedule from 0 to 79 across the four groups of twenty rounds.
        int idx = 0;

        // Each pass does five rounds with the roles of a..e rotated in the source, so after five
        // rounds the variables are back in their starting roles without any values being moved.
        // Four passes make twenty rounds.
        for (int j = 0; j < 4; j++)
        {
            // e = (a <<< 5) + f(b, c, d) + e + schedule[idx++] + 0x5a827999
            // b = b <<< 30
            e += (a << 5 | a >>> 27) + ch(b, c, d) + schedule[idx++] + 0x5a827999;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + ch(a, b, c) + schedule[idx++] + 0x5a827999;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + ch(e, a, b) + schedule[idx++] + 0x5a827999;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + ch(d, e, a) + schedule[idx++] + 0x5a827999;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + ch(c, d, e) + schedule[idx++] + 0x5a827999;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j < 4; j++)
        {
            // e = (a <<< 5) + f(b, c, d) + e + schedule[idx++] + 0x6ed9eba1
            // b = b <<< 30
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[idx++] + 0x6ed9eba1;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[idx++] + 0x6ed9eba1;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[idx++] + 0x6ed9eba1;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[idx++] + 0x6ed9eba1;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[idx++] + 0x6ed9eba1;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j < 4; j++)
        {
            // e = (a <<< 5) + f(b, c, d) + e + schedule[idx++] + 0x8f1bbcdc
            // b = b <<< 30
            e += (a << 5 | a >>> 27) + maj(b, c, d) + schedule[idx++] - 0x70e44324;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + maj(a, b, c) + schedule[idx++] - 0x70e44324;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + maj(e, a, b) + schedule[idx++] - 0x70e44324;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + maj(d, e, a) + schedule[idx++] - 0x70e44324;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + maj(c, d, e) + schedule[idx++] - 0x70e44324;
            c = c << 30 | c >>> 2;
        }

        for (int j = 0; j <= 3; j++)
        {
            // e = (a <<< 5) + f(b, c, d) + e + schedule[idx++] + 0xca62c1d6
            // b = b <<< 30
            e += (a << 5 | a >>> 27) + parity(b, c, d) + schedule[idx++] - 0x359d3e2a;
            b = b << 30 | b >>> 2;

            d += (e << 5 | e >>> 27) + parity(a, b, c) + schedule[idx++] - 0x359d3e2a;
            a = a << 30 | a >>> 2;

            c += (d << 5 | d >>> 27) + parity(e, a, b) + schedule[idx++] - 0x359d3e2a;
            e = e << 30 | e >>> 2;

            b += (c << 5 | c >>> 27) + parity(d, e, a) + schedule[idx++] - 0x359d3e2a;
            d = d << 30 | d >>> 2;

            a += (b << 5 | b >>> 27) + parity(c, d, e) + schedule[idx++] - 0x359d3e2a;
            c = c << 30 | c >>> 2;
        }

        // Java int addition wraps, so these are the additions modulo 2^32.
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        //
        // reset start of the buffer.
        //
        bufferPos = 0;

        // Only words 0–15 are cleared, which leaves the unfilled words of a partial final block at
        // zero. Words 16–79 are rewritten by the next expansion before they are read.
        for (int i = 0; i < 16; i++)
        {
            schedule[i] = 0;
        }
    }

    @Override
    protected void populateLength(long bitLength)
    {
        // If we'll end up without room for the length bytes
        // then process this block and make room.
        if (bufferPos > 14)
        {
            processBlock();
        }

        // High and low halves of the message length in bits.
        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)bitLength;
    }

    @Override
    protected void processWord(byte[] in, int inOff)
    {
        // The first byte needs no mask because << 24 shifts its sign bits out. For example, bytes
        // 0x61 0x62 0x63 0x80 pack to 0x61626380.
        schedule[bufferPos] = ((in[inOff]) << 24) | ((in[inOff + 1] & 0xff) << 16) | ((in[inOff + 2] & 0xff) << 8) | ((in[inOff + 3] & 0xff));

        // we got a buffer full of bytes
        if (++bufferPos == 16)
        {
            // The sixteenth word completes a 64-byte block.
            processBlock();
        }
    }

    @Override
    public void reset()
    {
        super.reset();

        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;

        bufferPos = 0;

        // Clears all 80 words, so nothing from a previous message remains.
        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }
}
