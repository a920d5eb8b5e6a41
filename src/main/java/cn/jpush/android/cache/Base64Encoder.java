package cn.jpush.android.cache;

/**
 * Base64 encoding into a given output array. Flags: 1 no padding, 2 no line breaks, 4 CRLF line
 * breaks, 8 URL-safe alphabet. A line break follows every 57 input bytes and the end.
 */
final class Base64Encoder {
    private static final byte[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();

    final boolean doPadding;
    final boolean doNewline;
    final boolean doCr;
    private final byte[] alphabet;
    byte[] output;
    int outputLength;

    Base64Encoder(int flags, byte[] output) {
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCr = (flags & 4) != 0;
        alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
    }

    /** Encodes all of the input at once; finish is always true for this codec. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        int op = 0;
        int end = offset + len;
        int inLine = 0;
        for (int p = offset; p < end; p += 3) {
            int n = Math.min(3, end - p);
            int v = (input[p] & 0xff) << 16;
            if (n > 1) v |= (input[p + 1] & 0xff) << 8;
            if (n > 2) v |= input[p + 2] & 0xff;
            output[op++] = alphabet[(v >> 18) & 63];
            output[op++] = alphabet[(v >> 12) & 63];
            if (n > 1) output[op++] = alphabet[(v >> 6) & 63];
            else if (doPadding) output[op++] = '=';
            if (n > 2) output[op++] = alphabet[v & 63];
            else if (doPadding) output[op++] = '=';
            inLine += n;
            if (doNewline && (inLine == 57 || p + 3 >= end)) {
                if (doCr) output[op++] = '\r';
                output[op++] = '\n';
                inLine = 0;
            }
        }
        outputLength = op;
        return true;
    }
}
