package com.alritor.piletester.cryptographic.blowfishj;

/**
 * This class implements the SHA1 hash algorithm
 */
public class SHA1 {
    /* SHA1 state.*/
    private int[] m_state = new int[5];
    /**
     * Message length in bits: each update() adds 8, and finalize() appends it as the 64-bit
     * length.
     */
    private long m_lCount;
    /**
     * Sixteen 32-bit words form one 64-byte block; m_nBlockIndex counts the bytes filled so far,
     * 0..63.
     */
    private int[] m_block = new int[64 / 4];
    private int m_nBlockIndex;
    /**
     * Filled only by finalize(); reset() does not clear it.
     */
    private byte[] m_digestBits = new byte[20];

    public SHA1() {
        reset();
    }

    /*
     * SHA_f()
     *
     * SHA-1 logical functions f(t, B, C, D) = t<20  (B and C) or ((NOT B) and D)
     *                       f(t, B, C, D) = 20<=t<40 B xor C xor D
     *                       f(t, B, C, D) = 40<=t<60 (B and C) or (B and D) or (C and D)
     *                       f(t, B, C, D) = t>=60  B xor C xor D
     */
    private static final int LOWER_40_BITS = 0x00ff00ff;
    private static final int UPPER_40_BITS = ~LOWER_40_BITS;

    // swaps the byte order of the i-th block word so that it reads big endian
    final int loadBigEndianWord(int i) {
        // Byte swap, e.g. 0x11223344 becomes 0x44332211. The swapped word is written back so
        // expandSchedule later reads it in big-endian form.
        m_block[i] = ((rotateLeft(m_block[i], 24) & UPPER_40_BITS)
                | (rotateLeft(m_block[i], 8) & LOWER_40_BITS));
        return m_block[i];
    }

    /**
     * Circular 16-word schedule: slots (i+13), (i+8) and (i+2) masked to 0x0f hold words i-3, i-8
     * and i-14, and slot i&0x0f held i-16 and is overwritten. Calls must run in ascending i from
     * 16, after round0 has swapped all sixteen words.
     */
    final int expandSchedule(int i) {
        return (m_block[i & 0x0f] = rotateLeft((m_block[i & 0x0f]
                ^ m_block[(i + 13) & 0x0f] ^ m_block[(i + 8) & 0x0f] ^ m_block[(i + 2) & 0x0f]), 1));
    }

    /**
     * a..e are positions in v, so the five working variables rotate by relabelling the indices
     * rather than by moving values. ((c^d)&b)^d equals (b&c)|(~b&d).
     */
    final void round0(int[] v, int a, int b, int c, int d, int e, int i) {
        v[e] += ((v[c] ^ v[d]) & v[b] ^ v[d]) + loadBigEndianWord(i) + 0x5a827999 + rotateLeft(v[a], 5);
        v[b] = rotateLeft(v[b], 30);
    }

    final void round1(int[] v, int a, int b, int c, int d, int e, int i) {
        v[e] += ((v[c] ^ v[d]) & v[b] ^ v[d]) + expandSchedule(i) + 0x5a827999 + rotateLeft(v[a], 5);
        v[b] = rotateLeft(v[b], 30);
    }

    final void round2(int[] v, int a, int b, int c, int d, int e, int i) {
        v[e] += (v[c] ^ v[b] ^ v[d]) + expandSchedule(i) + 0x6ed9eba1 + rotateLeft(v[a], 5);
        v[b] = rotateLeft(v[b], 30);
    }

    final void round3(int[] v, int a, int b, int c, int d, int e, int i) {
        // ((b|c)&d)|(b&c) is the majority of b, c and d.
        v[e] += (((v[b] | v[c]) & v[d]) | (v[b] & v[c])) + expandSchedule(i) - 0x70e44324 + rotateLeft(v[a], 5);
        v[b] = rotateLeft(v[b], 30);
    }

    final void round4(int[] v, int a, int b, int c, int d, int e, int i) {
        v[e] += (v[c] ^ v[b] ^ v[d]) + expandSchedule(i) - 0x359d3e2a + rotateLeft(v[a], 5);
        v[b] = rotateLeft(v[b], 30);
    }

    /* process a 512-bit block held in m_block and add the result to m_state */
    void transform() {
        // Working copy, so m_state stays unchanged until the additions at the end.
        int[] v = new int[5];

        v[0] = m_state[0];
        v[1] = m_state[1];
        v[2] = m_state[2];
        v[3] = m_state[3];
        v[4] = m_state[4];

        round0(v, 0, 1, 2, 3, 4, 0);
        round0(v, 4, 0, 1, 2, 3, 1);
        round0(v, 3, 4, 0, 1, 2, 2);
        round0(v, 2, 3, 4, 0, 1, 3);
        round0(v, 1, 2, 3, 4, 0, 4);
        round0(v, 0, 1, 2, 3, 4, 5);
        round0(v, 4, 0, 1, 2, 3, 6);
        round0(v, 3, 4, 0, 1, 2, 7);
        round0(v, 2, 3, 4, 0, 1, 8);
        round0(v, 1, 2, 3, 4, 0, 9);
        round0(v, 0, 1, 2, 3, 4, 10);
        round0(v, 4, 0, 1, 2, 3, 11);
        round0(v, 3, 4, 0, 1, 2, 12);
        round0(v, 2, 3, 4, 0, 1, 13);
        round0(v, 1, 2, 3, 4, 0, 14);
        round0(v, 0, 1, 2, 3, 4, 15);
        // Steps 16..19 use the same function as round0 but take expanded schedule words.
        round1(v, 4, 0, 1, 2, 3, 16);
        round1(v, 3, 4, 0, 1, 2, 17);
        round1(v, 2, 3, 4, 0, 1, 18);
        round1(v, 1, 2, 3, 4, 0, 19);

        round2(v, 0, 1, 2, 3, 4, 20);
        round2(v, 4, 0, 1, 2, 3, 21);
        round2(v, 3, 4, 0, 1, 2, 22);
        round2(v, 2, 3, 4, 0, 1, 23);
        round2(v, 1, 2, 3, 4, 0, 24);
        round2(v, 0, 1, 2, 3, 4, 25);
        round2(v, 4, 0, 1, 2, 3, 26);
        round2(v, 3, 4, 0, 1, 2, 27);
        round2(v, 2, 3, 4, 0, 1, 28);
        round2(v, 1, 2, 3, 4, 0, 29);
        round2(v, 0, 1, 2, 3, 4, 30);
        round2(v, 4, 0, 1, 2, 3, 31);
        round2(v, 3, 4, 0, 1, 2, 32);
        round2(v, 2, 3, 4, 0, 1, 33);
        round2(v, 1, 2, 3, 4, 0, 34);
        round2(v, 0, 1, 2, 3, 4, 35);
        round2(v, 4, 0, 1, 2, 3, 36);
        round2(v, 3, 4, 0, 1, 2, 37);
        round2(v, 2, 3, 4, 0, 1, 38);
        round2(v, 1, 2, 3, 4, 0, 39);

        round3(v, 0, 1, 2, 3, 4, 40);
        round3(v, 4, 0, 1, 2, 3, 41);
        round3(v, 3, 4, 0, 1, 2, 42);
        round3(v, 2, 3, 4, 0, 1, 43);
        round3(v, 1, 2, 3, 4, 0, 44);
        round3(v, 0, 1, 2, 3, 4, 45);
        round3(v, 4, 0, 1, 2, 3, 46);
        round3(v, 3, 4, 0, 1, 2, 47);
        round3(v, 2, 3, 4, 0, 1, 48);
        round3(v, 1, 2, 3, 4, 0, 49);
        round3(v, 0, 1, 2, 3, 4, 50);
        round3(v, 4, 0, 1, 2, 3, 51);
        round3(v, 3, 4, 0, 1, 2, 52);
        round3(v, 2, 3, 4, 0, 1, 53);
        round3(v, 1, 2, 3, 4, 0, 54);
        round3(v, 0, 1, 2, 3, 4, 55);
        round3(v, 4, 0, 1, 2, 3, 56);
        round3(v, 3, 4, 0, 1, 2, 57);
        round3(v, 2, 3, 4, 0, 1, 58);
        round3(v, 1, 2, 3, 4, 0, 59);

        round4(v, 0, 1, 2, 3, 4, 60);
        round4(v, 4, 0, 1, 2, 3, 61);
        round4(v, 3, 4, 0, 1, 2, 62);
        round4(v, 2, 3, 4, 0, 1, 63);
        round4(v, 1, 2, 3, 4, 0, 64);
        round4(v, 0, 1, 2, 3, 4, 65);
        round4(v, 4, 0, 1, 2, 3, 66);
        round4(v, 3, 4, 0, 1, 2, 67);
        round4(v, 2, 3, 4, 0, 1, 68);
        round4(v, 1, 2, 3, 4, 0, 69);
        round4(v, 0, 1, 2, 3, 4, 70);
        round4(v, 4, 0, 1, 2, 3, 71);
        round4(v, 3, 4, 0, 1, 2, 72);
        round4(v, 2, 3, 4, 0, 1, 73);
        round4(v, 1, 2, 3, 4, 0, 74);
        round4(v, 0, 1, 2, 3, 4, 75);
        round4(v, 4, 0, 1, 2, 3, 76);
        round4(v, 3, 4, 0, 1, 2, 77);
        round4(v, 2, 3, 4, 0, 1, 78);
        round4(v, 1, 2, 3, 4, 0, 79);

        m_state[0] += v[0];
        m_state[1] += v[1];
        m_state[2] += v[2];
        m_state[3] += v[3];
        m_state[4] += v[4];
    }

    /**
     * resets the internal state
     */
    public void reset() {
        // SHA-1 initial values. m_block is not cleared because update() clears each byte slot
        // before writing it.
        m_state[0] = 0x67452301;
        m_state[1] = 0xefcdab89;
        m_state[2] = 0x98badcfe;
        m_state[3] = 0x10325476;
        m_state[4] = 0xc3d2e1f0;
        m_lCount = 0L;
        m_nBlockIndex = 0;
    }

    /**
     * update a message digest with a single byte.
     *
     * @param b the byte value to add to the digest
     */
    public void update(byte b) {
        // The m_block[0..15] array is used as a 512-bit buffer,
        // but it is loaded with bytes in reverse order.
        int shift = (m_nBlockIndex & 0x03) << 3;
        m_lCount += 8;
        // Clear the slot first, because the buffer still holds bytes of the previous block. For
        // example, index 5 goes to word 1 with shift 8.
        m_block[m_nBlockIndex >> 2] &= ~(0xff << shift);
        m_block[m_nBlockIndex >> 2] |= (b & 0xff) << shift;
        m_nBlockIndex++;
        if (m_nBlockIndex == 64) {
            transform();
            m_nBlockIndex = 0;
        }
    }

    @Override
    public void finalize() {
        // The length is captured before padding, because the padding bytes also go through
        // update() and would add to m_lCount. bits[0] is the most significant byte.
        byte[] bits = new byte[8];

        for (int i = 0; i < 8; i++)
            bits[i] = (byte) ((m_lCount >>> (((7 - i) << 3))) & 0xffL);

        // Add padding following original message.
        update((byte) 0x80); // Add a 0x80 byte followed by 0x00 bytes
        // Stops at 56 to leave 8 bytes for the length. If 0x80 lands at 56 or later, the loop
        // wraps through a transform(); for example, a 60-byte message pads 61..63, transforms,
        // then pads 0..55.
        while (m_nBlockIndex != 56)
            update((byte) 0);

        // Add message length in bits. This will trigger a final transform()
        for (int i = 0; i < bits.length; i++)
            update(bits[i]);

        // Set up digest
        for (int i = 0; i < 20; i++) {
            // Big-endian output: byte i comes from word i>>2 at shift (3-(i&3))*8, e.g. i=5 reads
            // word 1 at shift 16.
            m_digestBits[i] = (byte) ((m_state[i >> 2] >> ((3 - (i & 3)) << 3)) & 0xff);
        }
    }

    /**
     * buf needs 20 bytes from offset on. Returns the number of bytes written.
     */
    public int getDigest(byte[] buf, int offset) {
        System.arraycopy(m_digestBits, 0, buf, offset, 20);
        return 20;
    }

    private static final String toHex = "0123456789abcdef";

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(40);
        for (int j = 0; j < 20; j++) {
            // The byte sign-extends to int, but >>>4 & 0xf still yields its high nibble, so 0xab
            // prints as "ab".
            sb.append(toHex.charAt(m_digestBits[j] >>> 4 & 0xf));
            sb.append(toHex.charAt(m_digestBits[j] & 0xf));
        }
        return sb.toString();
    }

    // helper methods --------------------------------------------------------

    static final int rotateLeft(int x, int n) {
        // Callers use n of 1, 5, 8, 24 and 30.
        return (x << n) | (x >>> (32 - n));
    }
}
