/*
 * Converts byte arrays to Base64 text and back by running Base64Encoder and Base64Decoder over
 * buffers sized here. encode computes the exact output size from the input length and the
 * encoder's padding, newline and CR settings, and checks the produced length when assertions are
 * enabled. decode allocates an upper-bound buffer, throws IllegalArgumentException when the
 * decoder rejects the input, and trims the result to the bytes written.
 */
package cn.jpush.android.cache;

import java.io.UnsupportedEncodingException;

public class Base64Codec {

	private static final boolean assertionsOff = !Base64Codec.class
	        .desiredAssertionStatus();
	private static final String[] strings;

	// XOR-decodes the string table
	static {
		String[] table = new String[2];
		int i = 0;
		String encoded = "";
		int state = -1;
		String[] decoded = table;
		outer: for (;;) {
			char[] cs = encoded.toCharArray();
			int len = cs.length;
			int pos = 0;
			int step = len == 1 ? 0 : 1;
			for (;;) {
				if (step == 0) {
					int keyIndex = pos;
					char[] chars = cs;
					xorLoop: for (;;) {
						char c = chars[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 48;
							break;
						case 1:
							key = 86;
							break;
						case 2:
							key = 103;
							break;
						case 3:
							key = 98;
							break;
						default:
							key = 40;
							break;
						}
						chars[pos] = (char) (c ^ key);
						pos = keyIndex + 1;
						if (len == 0) {
							chars = cs;
							keyIndex = pos;
							pos = len;
							continue xorLoop;
						}
						break;
					}
					step = 1;
					continue;
				} else if (len <= pos) {
					String value = new String(cs).intern();
					switch (state) {
					case 0:
						decoded[i++] = value;
						break outer;
					default:
						decoded[i++] = value;
						encoded = "";
						state = 0;
						continue outer;
					}
				}
				step = 0;
			}
		}
		strings = decoded;
	}

	private Base64Codec() {
	}

	public static String encode(byte[] in, int flags) {
		try {
			Base64Encoder base64Encoder = new Base64Encoder(flags, null);
			// Each full group of 3 input bytes becomes 4 characters, e.g. 10 bytes give 3 groups
			// and 12 characters.
			int outputLen = (in.length / 3) * 4;

			// With padding, a leftover 1 or 2 bytes still take a full 4 characters (10 bytes give
			// 16); without padding they take 2 or 3 (10 bytes give 14).
			if (base64Encoder.doPadding) {
				if (in.length % 3 > 0) {
					outputLen += 4;
				}
			} else {
				switch (in.length % 3) {
				case 0:
					break;
				case 1:
					outputLen += 2;
					break;
				case 2:
					outputLen += 3;
					break;
				}
			}

			// one line separator per 57 input bytes
			if (base64Encoder.doNewline && in.length > 0) {
				// Ceiling division counts lines of up to 57 input bytes: 57 bytes give 1 separator
				// and 58 give 2, each 2 bytes wide when CR is on.
				int lineLen = ((in.length - 1) / 57) + 1;
				int lineSeparators = lineLen * (base64Encoder.doCr ? 2 : 1);
				outputLen += lineSeparators;
			}

			base64Encoder.output = new byte[outputLen];
			base64Encoder.process(in, 0, in.length, true);

			if (assertionsOff || base64Encoder.outputLength == outputLen)
				return new String(base64Encoder.output, Base64Codec.strings[1]);
			throw new AssertionError();
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static byte[] decode(String str, int flags) {
		byte[] input = str.getBytes();
		// Every 4 characters decode to at most 3 bytes, so 3/4 of the input length bounds the
		// output, e.g. 16 characters give at most 12 bytes.
		Base64Decoder base64Decoder = new Base64Decoder(2, new byte[input.length * 3 / 4]);
		if (!base64Decoder.process(input, 0, input.length, true)) {
			throw new IllegalArgumentException(Base64Codec.strings[0]);
		}

		if (base64Decoder.outputLength == base64Decoder.output.length) {
			return base64Decoder.output;
		}

		// Padding leaves fewer bytes than the bound, so only the filled prefix is copied out.
		byte[] temp = new byte[base64Decoder.outputLength];
		System.arraycopy(base64Decoder.output, 0, temp, 0, base64Decoder.outputLength);
		return temp;
	}
}
