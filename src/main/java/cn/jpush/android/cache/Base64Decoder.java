package cn.jpush.android.cache;

/**
 * Base64 decoding into a given output array; reads both alphabets, skips line breaks and spaces,
 * and stops at padding. Returns false on a character outside the alphabets.
 */
final class Base64Decoder {
    byte[] output;
    int outputLength;

    Base64Decoder(int flags, byte[] output) {
        this.output = output;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        int op = 0;
        int bits = 0;
        int count = 0;
        for (int p = offset; p < offset + len; p++) {
            int c = input[p];
            int v;
            if (c >= 'A' && c <= 'Z') v = c - 'A';
            else if (c >= 'a' && c <= 'z') v = c - 'a' + 26;
            else if (c >= '0' && c <= '9') v = c - '0' + 52;
            else if (c == '+' || c == '-') v = 62;
            else if (c == '/' || c == '_') v = 63;
            else if (c == '=') break;
            else if (c == '\n' || c == '\r' || c == ' ' || c == '\t') continue;
            else return false;
            bits = (bits << 6) | v;
            count += 6;
            if (count >= 8) {
                count -= 8;
                output[op++] = (byte) (bits >> count);
            }
        }
        outputLength = op;
        return true;
    }
}
