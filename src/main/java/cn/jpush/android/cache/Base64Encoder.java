package cn.jpush.android.cache;

/**
 * Base64 encoding into a given output array, by the platform's codec (android.util.Base64, whose
 * flags these are): 1 no padding, 2 no line breaks, 4 CRLF line breaks, 8 URL-safe alphabet. A line
 * break follows every 57 input bytes and the end.
 */
final class Base64Encoder {
    final boolean doPadding;
    final boolean doNewline;
    final boolean doCr;
    private final int flags;
    byte[] output;
    int outputLength;

    Base64Encoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        doPadding = (flags & 1) == 0;
        doNewline = (flags & 2) == 0;
        doCr = (flags & 4) != 0;
    }

    /** Encodes all of the input at once; finish is always true for this codec. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] encoded = android.util.Base64.encode(input, offset, len, flags);
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputLength = encoded.length;
        return true;
    }
}
