/*
 * Implements the Rijndael block cipher for 128-, 192- or 256-bit blocks and keys, with ECB and CBC
 * wrappers and hex helpers. All cipher state lives in static fields. gentables fills the lookup
 * tables, then gkey sets Nb, Nk and Nr and expands the key into fkey and rkey. Only after both
 * have run do encrypt and decrypt transform one block in place. The public EncryptData and
 * DecryptData methods run that sequence on every call. They frame data with a little-endian 4-byte
 * length prefix and zero padding to whole blocks, and the string overloads convert through the
 * default charset and optional hex.
 */
package com.evsario.odp.beeline.parus.helpers;

public class Rijndael {
    public enum BlockSize {
        Block128, Block192, Block256,
    }

    public enum KeySize {
        Key128, Key192, Key256,
    }

    public enum EncryptionMode {
        ModeECB, ModeCBC,
    }

    public enum CharacterSet {
        CharsUnicode, CharsAscii,
    }

    /**
     * Coefficients that InvMixCol packs into one word, and that gentables multiplies into rbsub
     * entries to build rtable.
     */
    static private int[] InCo = new int[] { 0xB, 0xD, 0x9, 0xE };

    /**
     * Forward and reverse byte substitution; rbsub is filled as the inverse mapping, so
     * rbsub[fbsub[x]] == x.
     */
    static private int[] fbsub = new int[256];
    static private int[] rbsub = new int[256];
    /**
     * ptab[i] is 3 raised to the i-th power in the byte field, and ltab maps a value back to its
     * exponent; bmul and ByteSub rely on both.
     */
    static private int[] ptab = new int[256];
    static private int[] ltab = new int[256];
    /**
     * Each entry is a packed column that combines substitution with the column mix, so a round
     * needs only four lookups per column.
     */
    static private long[] ftable = new long[256];
    static private long[] rtable = new long[256];

    /**
     * Round constants 1, 2, 4, ..., each the previous one times x; gkey uses one per expansion
     * pass.
     */
    static private long[] rco = new long[30];

    /**
     * Three source-column indexes per output column (bytes 1 to 3), for up to 8 columns.
     */
    static private int[] fi = new int[24];
    static private int[] ri = new int[24];

    /**
     * 120 words covers the largest schedule, Nb = Nk = 8, where Nr = 14 and Nb*(Nr+1) = 120.
     */
    static private long[] fkey = new long[120];
    static private long[] rkey = new long[120];

    /**
     * These are set by gkey and read by encrypt and decrypt, so gkey must run before either of
     * them.
     */
    static private int Nb; // Number of columns in the state
    static private int Nk; // Number of 32-bit words in the key
    static private int Nr; // Number of rounds

    /**
     * Rotates within the low 8 bits. For example, 0x81 rotated by 1 gives t1 = 0x02 and t2 = 0x01,
     * so 0x03.
     */
    static private int RotateLeft(int valueToShift, int shiftBits) {
        int t1 = (valueToShift << shiftBits) & 0xFF;
        int t2 = (valueToShift >> (8 - shiftBits)) & 0xFF;
        return (t1 | t2);
    }

    /**
     * Rotates a 32-bit word held in a long, and the input must fit in 32 bits for t2 to be right.
     * For example, 0x0E090D0B rotated by 24 gives 0x0B0E090D.
     */
    static private long RotateLeft(long valueToShift, int shiftBits) {
        long t1 = (valueToShift << shiftBits) & 0xFFFFFFFFl;
        long t2 = (valueToShift >> (32 - shiftBits)) & 0xFFFFFFFFl;
        return (t1 | t2) & 0xFFFFFFFFFFFFFFFFl;
    }

    /**
     * Little-endian: b[0] becomes the lowest byte, so InCo {0x0B, 0x0D, 0x09, 0x0E} packs to
     * 0x0E090D0B.
     */
    static private long Pack(int[] b) // pack bytes into a 32-bit Word
    {
        long temp = 0;
        for (byte i = 0; i <= 3; i++) {
            temp |= ((long) (b[i] & 0xFF)) << (i * 8);
        }
        return temp & 0xFFFFFFFFFFFFFFFFl;
    }

    /**
     * Same as Pack but reads b[k..k+3]; callers step k by 4 to walk a byte buffer word by word.
     */
    static private long PackFrom(int[] b, int k) // pack bytes into a 32-bit
                                                 // Word
    {
        long temp = 0l;
        for (byte i = 0; i <= 3; i++) {
            temp |= ((long) (b[i + k] & 0xFF)) << (i * 8);
        }
        return temp & 0xFFFFFFFFFFFFFFFFl;
    }

    /**
     * Inverse of Pack: the lowest byte lands in b[0].
     */
    static private void Unpack(long a, int[] b) // unpacks a 32-bit word into a
                                                // 4 byte array
    {
        b[0] = (int) a & 0xFF;
        b[1] = (int) (a >> 8) & 0xFF;
        b[2] = (int) (a >> 16) & 0xFF;
        b[3] = (int) (a >> 24) & 0xFF;
    }

    /**
     * Writes into b[k..k+3], so a caller can fill a buffer word by word.
     */
    static private void UnpackFrom(long a, int[] b, int k) // unpacks a 32-bit
                                                           // word into a 4
                                                           // byte array
    {
        b[k + 0] = (int) a & 0xFF;
        b[k + 1] = (int) (a >> 8) & 0xFF;
        b[k + 2] = (int) (a >> 16) & 0xFF;
        b[k + 3] = (int) (a >> 24) & 0xFF;
    }

    /**
     * Shifts left and, if the top bit was set, folds back with 0x1B. For example, 0x80 becomes
     * 0x1B and 0x57 becomes 0xAE.
     */
    static private int xtime(int a) // multiply by x in GF(2^m)
    {
        int b = (a & 0x80) != 0 ? 0x1B : 0;
        return ((a << 1) ^ b) & 0xFF;
    }

    /**
     * Adds exponents mod 255 and looks the power back up. Zero has no exponent, so a zero operand
     * returns 0 directly. gentables must have filled the tables first.
     */
    static private int bmul(int x, int y) // multiply 2 bytes in GF(2^m)
    {
        if (x != 0 && y != 0) {
            return ptab[(ltab[x] + ltab[y]) % 255];
        } else {
            return 0;
        }
    }

    /**
     * Applies fbsub to each of the four bytes of the word; key expansion uses it.
     */
    static private long SubByte(long a) { // long transformation
        int[] b = new int[4];
        Unpack(a, b);
        b[0] = fbsub[b[0]] & 0xFF;
        b[1] = fbsub[b[1]] & 0xFF;
        b[2] = fbsub[b[2]] & 0xFF;
        b[3] = fbsub[b[3]] & 0xFF;
        return Pack(b);
    }

    /**
     * XOR of the four pairwise byte products, which is a dot product in the byte field.
     */
    static private int product(long x, long y) // dot product of two 4-byte
                                               // arrays
    {
        int[] xb = new int[4];
        int[] yb = new int[4];
        Unpack(x, xb);
        Unpack(y, yb);
        return ((bmul(xb[0], yb[0]) ^ bmul(xb[1], yb[1]) ^ bmul(xb[2], yb[2]) ^ bmul(xb[3], yb[3])) & 0xFF);
    }

    /**
     * Each output byte is the dot product of x with the coefficient word, rotated one more byte
     * for each result, starting with b[3]. gkey uses it to convert the middle round keys stored in
     * rkey.
     */
    static private long InvMixCol(long x) // matrix Multiplication
    {
        int[] b = new int[4];
        long m = Pack(InCo);
        b[3] = product(m, x);
        m = RotateLeft(m, 24);
        b[2] = product(m, x);
        m = RotateLeft(m, 24);
        b[1] = product(m, x);
        m = RotateLeft(m, 24);
        b[0] = product(m, x);
        long y = Pack(b);
        return y & 0xFFFFFFFFFFFFFFFFl;
    }

    /**
     * Finds the inverse from exponents: 255 - ltab[x] negates the exponent. Zero has no inverse,
     * so gentables sets fbsub[0] itself and never passes 0 here.
     */
    static private int ByteSub(int x) {
        int y = ptab[255 - ltab[x]]; // multiplicative inverse
        x = y;
        // The result XORs the inverse with its four successive 1-bit rotations, then with 0x63.
        x = RotateLeft(x, 1);
        y ^= x;
        x = RotateLeft(x, 1);
        y ^= x;
        x = RotateLeft(x, 1);
        y ^= x;
        x = RotateLeft(x, 1);
        y ^= x;
        y ^= 0x63;
        return y & 0xFF;
    }

    /**
     * Must run before gkey, bmul or either block method. It is deterministic, so repeated calls
     * refill the same values.
     */
    public static void gentables() // generate tables
    {
        int[] b = new int[4];

        ltab[0] = 0;
        ptab[0] = 1;
        ltab[1] = 0;
        ptab[1] = 3;
        ltab[3] = 1;
        // Each power is the previous one times 3 (p ^ 2p), so ptab[2] = 3 ^ 6 = 5. At i = 255 the
        // power wraps back to 1, so ltab[1] becomes 255, which the mod 255 in bmul treats like 0.
        for (int i = 2; i <= 255; i++) {
            ptab[i] = (ptab[i - 1] ^ xtime(ptab[i - 1])) & 0xFF;
            ltab[ptab[i]] = i & 0xFF;
        }

        // Zero is set outside the loop because it has no inverse; rbsub is written as the inverse
        // at the same time.
        fbsub[0] = 0x63;
        rbsub[0x63] = 0;
        for (int i = 1; i <= 255; i++) {
            int y = ByteSub(i & 0xFF);
            fbsub[i] = y;
            rbsub[y] = i & 0xFF;
        }

        // Produces 1, 2, 4, ..., 0x80, then 0x1B and 0x36 once xtime wraps.
        int y = 1;
        for (int i = 0; i <= 29; i++) {
            rco[i] = y;
            y = xtime(y);
        }

        // ftable[i] packs (2y, y, y, 3y) from low to high byte for y = fbsub[i]. rtable[i] packs
        // the InCo products of y = rbsub[i] in reverse coefficient order.
        for (int i = 0; i <= 255; i++) {
            y = fbsub[i];
            b[3] = (xtime(y) ^ y) & 0xFF;
            b[2] = y;
            b[1] = y;
            b[0] = xtime(y);
            ftable[i] = Pack(b);

            y = rbsub[i];
            b[3] = bmul(InCo[0], y);
            b[2] = bmul(InCo[1], y);
            b[1] = bmul(InCo[2], y);
            b[0] = bmul(InCo[3], y);
            rtable[i] = Pack(b);
        }
    }

    /**
     * nb and nk are word counts (4, 6 or 8), and key must hold at least nk*4 byte values of 0 to
     * 255.
     */
    public static void gkey(int nb, int nk, int[] key) // key is Nk words
                                                       // long
    {
        long[] CipherKey = new long[8];
        int C1, C2, C3;

        Nb = nb;
        Nk = nk;

        // Rounds are 6 plus the larger of Nb and Nk: 4/4 gives 10, 4/8 gives 14, and 8/8 gives 14.
        if (Nb >= Nk) {
            Nr = 6 + Nb;
        } else {
            Nr = 6 + Nk;
        }

        // Rows 1 to 3 shift by 1, 2 and 3 columns, or by 1, 3 and 4 for 8-column blocks.
        C1 = 1;
        if (Nb < 8) {
            C2 = 2;
            C3 = 3;
        } else {
            C2 = 3;
            C3 = 4;
        }

        // fi[3j..3j+2] name the columns whose bytes 1 to 3 feed output column j, and ri holds the
        // reverse shifts. With nb = 4, column 0 gets fi 1, 2, 3 and ri 3, 2, 1.
        for (int j = 0, m = 0; j < nb; j++, m += 3) {
            fi[m] = (j + C1) % nb & 0xFF;
            fi[m + 1] = (j + C2) % nb & 0xFF;
            fi[m + 2] = (j + C3) % nb & 0xFF;
            ri[m] = (nb + j - C1) % nb & 0xFF;
            ri[m + 1] = (nb + j - C2) % nb & 0xFF;
            ri[m + 2] = (nb + j - C3) % nb & 0xFF;
        }

        // N counts all round key words; nb = nk = 4 gives 4 * 11 = 44.
        int N = Nb * (Nr + 1);
        int k = 0;
        for (int i = 0; i < Nk; i++, k += 4) {
            CipherKey[i] = PackFrom(key, k);
        }

        for (int i = 0; i < Nk; i++) {
            fkey[i] = CipherKey[i];
        }

        // Each pass fills Nk words. The first word comes from the rotated, substituted previous
        // word and rco[k], and the rest come from XOR chaining. The most passes come with nb = 8
        // and nk = 4, which use rco[0..28] of the 30 entries.
        int j = Nk;
        k = 0;
        while (j < N) {
            RotateLeft(fkey[j - 1], 24);
            SubByte(RotateLeft(fkey[j - 1], 24));

            fkey[j] = fkey[j - Nk] ^ SubByte(RotateLeft(fkey[j - 1], 24))
                    ^ rco[k];
            // 8-word keys get an extra SubByte at the fifth word of each pass. The (i + j) < N
            // bounds stop the last pass at N.
            if (Nk <= 6) {
                for (int i = 1; i < Nk && (i + j) < N; i++) {
                    fkey[i + j] = fkey[i + j - Nk] ^ fkey[i + j - 1];
                }
            } else {
                for (int i = 1; i < 4 && (i + j) < N; i++) {
                    fkey[i + j] = fkey[i + j - Nk] ^ fkey[i + j - 1];
                }
                if ((j + 4) < N) {
                    fkey[j + 4] = fkey[j + 4 - Nk] ^ SubByte(fkey[j + 3]);
                }
                for (int i = 5; i < Nk && (i + j) < N; i++) {
                    fkey[i + j] = fkey[i + j - Nk] ^ fkey[i + j - 1];
                }
            }
            j += Nk;
            k++;
        }

        // now for the expanded decrypt key in reverse order

        for (int i = 0; i < Nb; i++) {
            // rkey holds the round keys in reverse order, and its middle keys pass through
            // InvMixCol so decrypt can use rtable in the same shape encrypt uses ftable. With N =
            // 44, rkey[40..43] = fkey[0..3].
            rkey[i + N - Nb] = fkey[i];
        }
        // For N = 44 and j = 4, k = 36, so rkey[36..39] = InvMixCol(fkey[4..7]).
        for (j = Nb; j < N - Nb; j += Nb) {
            k = N - Nb - j;
            for (int i = 0; i < Nb; i++) {
                rkey[k + i] = InvMixCol(fkey[j + i]);
            }
        }
        // The last encrypt round key becomes the first decrypt key, unconverted.
        for (int i = N - Nb; i < N; i++) {
            rkey[i - N + Nb] = fkey[i];
        }

    }

    /**
     * Transforms one block of Nb*4 byte values in place. buff must hold at least that many values
     * of 0 to 255, and gkey must already have run.
     */
    public static void encrypt(int[] buff) {
        long[] t, a = new long[8], b = new long[8]; // Nb <=8
        int i, j, k, m;

        j = 0;
        for (i = 0; i < Nb; i++, j += 4) {
            a[i] = PackFrom(buff, j);
            a[i] ^= fkey[i];
        }
        k = Nb;
        // There are Nr - 1 full rounds. Output column j XORs the next key word with four lookups:
        // byte 0 of column j and bytes 1 to 3 of columns fi[3j..3j+2], rotated into place. Writing
        // into b while reading a keeps every lookup on the previous round's state.
        for (i = 1; i < Nr; i++) {
            j = 0;
            m = 0;
            while (j < Nb) {
                b[j] = fkey[k++] ^ ftable[(int) a[j] & 0xFF]
                        ^ RotateLeft(ftable[(int) (a[fi[m]] >> 8) & 0xFF], 8)
                        ^ RotateLeft(ftable[(int) (a[fi[m + 1]] >> 16) & 0xFF],
                                16)
                        ^ RotateLeft(ftable[(int) (a[fi[m + 2]] >> 24) & 0xFF],
                                24);
                j++;
                m = m + 3;
            }
            t = a; // swap state buffers
            a = b;
            b = t;
        }

        // The final round uses plain substitution without the column mix and uses the last Nb key
        // words, ending at k = Nb*(Nr+1).
        j = 0;
        m = 0;
        while (j < Nb) {
            b[j] = fkey[k++] ^ fbsub[(int) a[j] & 0xFF]
                    ^ RotateLeft((long) fbsub[(int) (a[fi[m]] >> 8) & 0xFF], 8)
                    ^ RotateLeft((long) fbsub[(int) (a[fi[m + 1]] >> 16) & 0xFF], 16)
                    ^ RotateLeft((long) fbsub[(int) (a[fi[m + 2]] >> 24) & 0xFF], 24);
            j++;
            m += 3;
        }

        // The last round wrote into b, so b holds the output copied back into buff.
        j = 0;
        for (i = 0; i < Nb; i++, j += 4) {
            UnpackFrom(b[i], buff, j);
            b[i] = a[i] = 0; // we're clean!
        }
    }

    /**
     * Mirrors encrypt with rkey, rtable, ri and rbsub, under the same preconditions on buff and
     * gkey.
     */
    public static void decrypt(int[] buff) {
        long[] t, a = new long[8], b = new long[8]; // Nb <=8

        // copy input array to buffer
        int j = 0;
        for (int i = 0; i < Nb; i++, j += 4) {
            a[i] = PackFrom(buff, j);
            a[i] ^= rkey[i];
        }
        int k = Nb;
        for (int i = 1; i < Nr; i++) {
            j = 0;
            int m = 0;
            while (j < Nb) {
                b[j] = rkey[k++] ^ rtable[(int) a[j] & 0xFF]
                        ^ RotateLeft(rtable[(int) (a[ri[m]] >> 8) & 0xFF], 8)
                        ^ RotateLeft(rtable[(int) (a[ri[m + 1]] >> 16) & 0xFF],
                                16)
                        ^ RotateLeft(rtable[(int) (a[ri[m + 2]] >> 24) & 0xFF],
                                24);
                j++;
                m = m + 3;
            }
            t = a; // swap state buffers
            a = b;
            b = t;
        }

        j = 0;
        int m = 0;
        // The last round undoes substitution with rbsub and has no column mix.
        while (j < Nb) {
            b[j] = rkey[k++] ^ rbsub[(int) a[j] & 0xFF]
                    ^ RotateLeft((long) rbsub[(int) (a[ri[m]] >> 8) & 0xFF], 8)
                    ^ RotateLeft((long) rbsub[(int) (a[ri[m + 1]] >> 16) & 0xFF], 16)
                    ^ RotateLeft((long) rbsub[(int) (a[ri[m + 2]] >> 24) & 0xFF], 24);
            j++;
            m += 3;
        }

        j = 0;
        for (int i = 0; i < Nb; i++, j += 4) {
            UnpackFrom(b[i], buff, j);
            b[i] = a[i] = 0; // we're clean!
        }
    }

    /// <summary>
    /// Encrypts the message with its 4-byte length prefix, zero-padded to whole blocks,
    /// using the key and IV in electronic code book or cipher block chaining mode
    /// </summary>
    public static byte[] EncryptData(byte[] message, byte[] password,
            byte[] initialisationVector, BlockSize blocksize, KeySize keysize,
            EncryptionMode cryptMode) {
        // An empty message is returned as the same array, without running the cipher.
        if (message.length <= 0) {
            return message; // Nothing to encrypt
        }

        int nb, nk;

        // Sizes map to 4, 6 or 8 words, and anything not matched by the first two cases gets 8.
        switch (blocksize) {
        case Block128:
            nb = 4;
            break;
        case Block192:
            nb = 6;
            break;
        default:
            nb = 8;
            break;
        }

        int[] viBytes = new int[nb * 4];
        int[] dataToEncrypt = new int[nb * 4];

        for (int i = 0; i < nb * 4; i++) {
            viBytes[i] = dataToEncrypt[i] = 0;
        }

        switch (keysize) {
        case Key128:
            nk = 4;
            break;
        case Key192:
            nk = 6;
            break;
        default:
            nk = 8;
            break;
        }

        int[] keyBytes = new int[nk * 4];
        for (int i = 0; i < nk * 4; i++) {
            keyBytes[i] = 0;
        }

        int k;
        // The password is truncated or zero-padded to nk*4 bytes, and the IV likewise to nb*4.
        for (k = 0; k < password.length && k < nk * 4; k++) {
            keyBytes[k] = password[k] & 0xFF;
        }

        for (k = 0; k < initialisationVector.length && k < nb * 4; k++) {
            viBytes[k] = initialisationVector[k] & 0xFF;
        }

        // Tables and key schedule are rebuilt on every call because encrypt reads them from the
        // shared static fields.
        gentables();

        gkey(nb, nk, keyBytes);

        // Pad the message
        int effectiveLength = message.length + 4;
        // The length plus the 4-byte prefix is rounded up to whole blocks. With 16-byte blocks, 10
        // bytes gives 14 and then 16, 12 bytes gives exactly 16, and 28 gives 32.
        if (((effectiveLength) % (nb * 4)) != 0) {
            effectiveLength += nb * 4 - ((effectiveLength) % (nb * 4));
        }

        int[] theData = new int[effectiveLength];

        // Little-endian, so a length of 10 is stored as 0x0A, 0, 0, 0.
        theData[0] = message.length & 0xFF;
        theData[1] = (message.length >> 8) & 0xFF;
        theData[2] = (message.length >> 16) & 0xFF;
        theData[3] = (message.length >> 24) & 0xFF;

        copyByteArrayToInt(message, 0, theData, 4, message.length); // Copy message starting from the 4th element of the theData
        

        for (int j = message.length + 4; j < effectiveLength; j++) {
            theData[j] = 0;
        }

        // In CBC mode each plain block is XORed with the previous cipher block (the IV for the
        // first) before encrypt, and the result becomes the next chaining value. ECB encrypts each
        // block on its own. Blocks are overwritten in theData.
        for (int i = 0; i < theData.length; i += nb * 4) {
            System.arraycopy(theData, i, dataToEncrypt, 0, nb * 4);
            if (cryptMode == EncryptionMode.ModeCBC) {
                for (int j = 0; j < nb * 4; j++) {
                    dataToEncrypt[j] ^= viBytes[j];
                }
            }
            encrypt(dataToEncrypt);

            if (cryptMode == EncryptionMode.ModeCBC) {
                System.arraycopy(dataToEncrypt, 0, viBytes, 0,
                        dataToEncrypt.length);
            }

            System.arraycopy(dataToEncrypt, 0, theData, i, nb * 4);
        }

        byte[] encryptedData = new byte[theData.length];
        copyIntArrayTobyte(theData, 0, encryptedData, 0, theData.length);

        return encryptedData;
    }

    /**
     * The & 0xFF turns signed bytes into 0 to 255 (-1 becomes 255), as the table indexes need.
     */
    private static void copyByteArrayToInt(byte[] src, int startSrc,
            int[] dest, int startDst, int length) {
        int k;
        for (k = 0; k < length; k++) {
            dest[k + startDst] = src[k + startSrc] & 0xFF;
        }
    }

    /**
     * Narrows back to bytes, so 255 becomes -1.
     */
    private static void copyIntArrayTobyte(int[] src, int startSrc,
            byte[] dest, int startDst, int length) {
        int k;
        for (k = 0; k < length; k++) {
            dest[k + startDst] = (byte) (src[k + startSrc] & 0xFF);
        }
    }

    /// <summary>
    /// Encrypts a string message, returning the result as hex or as a raw string
    /// </summary>
    public static String EncryptData(String message, String password,
            String initialisationVector, BlockSize blocksize, KeySize keysize,
            EncryptionMode cryptMode, boolean returnAsHex) {
        // Empty input gives an empty string, not an encrypted length-only block.
        if (message.length() <= 0) {
            return "";
        }

        byte[] plntextBytes;
        // getBytes uses the platform default charset for message, key and IV alike.
        plntextBytes = message.getBytes();

        byte[] keyBytes = password.getBytes();
        byte[] viBytes = initialisationVector.getBytes();

        byte[] encryptedBytes = EncryptData(plntextBytes, keyBytes, viBytes,
                blocksize, keysize, cryptMode);

        String encryptedMessage;

        // Hex gives two uppercase digits per byte; the other branch decodes the cipher bytes with
        // the default charset.
        if (returnAsHex) {
            encryptedMessage = BytesToHex(encryptedBytes);
        } else {
            encryptedMessage = new String(encryptedBytes);
        }

        return encryptedMessage;
    }

    /// <summary>
    /// Decrypts a message produced by EncryptData; returns null if the decoded length is not positive
    /// or exceeds the decrypted data
    /// </summary>
    public static byte[] DecryptData(byte[] message, byte[] password,
            byte[] initialisationVector, BlockSize blocksize, KeySize keysize,
            EncryptionMode cryptMode) {
        // The message length must be a multiple of nb*4, or the arraycopy for the last block reads
        // past the end and throws. Empty input is returned unchanged.
        if (message.length <= 0) {
            return message;
        }

        int nb; // number of 32 bit words
        int nk;

        switch (blocksize) {
        case Block128:
            nb = 4;
            break;
        case Block192:
            nb = 6;
            break;
        default:
            nb = 8;
            break;
        }

        int[] viBytes = new int[nb * 4];
        int[] dataToDecrypt = new int[nb * 4];

        for (int i = 0; i < nb * 4; i++) {
            viBytes[i] = dataToDecrypt[i] = 0;
        }

        switch (keysize) {
        case Key128:
            nk = 4;
            break;
        case Key192:
            nk = 6;
            break;
        default:
            nk = 8;
            break;
        }

        int[] keyBytes = new int[nk * 4];
        for (int i = 0; i < nk * 4; i++) {
            keyBytes[i] = 0;
        }

        int k;

        for (k = 0; k < password.length && k < nk * 4; k++) {
            keyBytes[k] = password[k] & 0xFF;
        }

        for (k = 0; k < initialisationVector.length && k < nb * 4; k++) {
            viBytes[k] = initialisationVector[k] & 0xFF;
        }

        // Rebuilt per call for the same reason as in EncryptData.
        gentables();

        gkey(nb, nk, keyBytes);

        int[] theData = new int[message.length];
        copyByteArrayToInt(message, 0, theData, 0, message.length); 
        // Copy the message to the theData array

        for (int i = 0; i < message.length; i += nb * 4) {
            // Each block is decrypted first; in CBC mode it is then XORed with the previous
            // ciphertext block, or with the IV for the first block.
            System.arraycopy(theData, i, dataToDecrypt, 0, nb * 4);
            decrypt(dataToDecrypt);

            if (cryptMode == EncryptionMode.ModeCBC) {
                for (int j = 0; j < nb * 4; j++) {
                    dataToDecrypt[j] ^= viBytes[j];
                }
                // This keeps the current ciphertext block for the next one, and it must happen
                // before theData[i..] is replaced with plaintext.
                System.arraycopy(theData, i, viBytes, 0, nb * 4);
            }

            System.arraycopy(dataToDecrypt, 0, theData, i, nb * 4);
        }

        // Rebuilds the little-endian length prefix. A top byte of 0x80 or more makes it negative,
        // which the check below rejects along with zero and any length beyond the data after the
        // prefix.
        int effectiveLength = theData[0] | theData[1] << 8 | theData[2] << 16
                | theData[3] << 24;

        byte[] messageBytes;
        if (effectiveLength <= 0 || effectiveLength > theData.length - 4) {
            return null;
        }

        messageBytes = new byte[effectiveLength];
        // Starts at index 4 to skip the length prefix.
        copyIntArrayTobyte(theData, 4, messageBytes, 0, effectiveLength); 
        // Copy the decrypted message without 4-byte integer length indicator 

        return messageBytes;
    }

    // Decrypts a string message given as hex or as a raw string
    public static String DecryptData(String message, String password,
            String initialisationVector, BlockSize blocksize, KeySize keysize,
            EncryptionMode cryptMode, boolean messageAsHex) {
        if (message.length() <= 0) {
            return "";
        }

        byte[] encryptedMessage;
        if (messageAsHex) {
            // HexToBytes drops non-hex characters before parsing; raw input uses default-charset
            // bytes.
            encryptedMessage = HexToBytes(message);
        } else {
            encryptedMessage = message.getBytes();
        }

        byte[] keyBytes = password.getBytes();
        byte[] viBytes = initialisationVector.getBytes();

        byte[] decryptedMessage = DecryptData(encryptedMessage, keyBytes,
                viBytes, blocksize, keysize, cryptMode);

        // A null from the byte version, meaning a rejected length prefix, is passed on as null.
        if (decryptedMessage == null) {
            return null;
        }

        return new String(decryptedMessage);
    }

    /**
     * Decodes with the default charset; empty input returns an empty string directly.
     */
    public static String BytesToString(byte[] message) {
        if (message.length <= 0) {
            return "";
        }

        return new String(message);
    }

    /**
     * Encodes with the default charset; empty input returns a new empty array.
     */
    public static byte[] StringToBytes(String message) {
        if (message.length() <= 0) {
            return new byte[0];
        }

        return message.getBytes();
    }

    public static String BytesToHex(byte[] message) {
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < message.length; i++) {
            // %02X on a negative byte adds 256, so -1 prints as FF and every byte gives exactly
            // two digits.
            temp.append(String.format("%02X", message[i]));
        }

        return temp.toString();
    }

    public static byte[] HexToBytes(String message) {
        // Non-hex characters are removed after upper-casing, so "0a:ff" gives {0x0A, -1}.
        String temp = message.toUpperCase().replaceAll("[^0-9A-F]", "");

        byte[] data = new byte[temp.length() / 2];

        // An odd count of digits makes the last substring run past the end and throw.
        for (int i = 0; i < temp.length(); i += 2) {
            // parseInt gives 0 to 255, and the cast wraps values above 127 to negatives.
            byte value = (byte) Integer.parseInt(temp.substring(i, i + 2), 16);
            data[i / 2] = value;
        }

        return data;
    }

}
