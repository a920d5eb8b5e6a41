/*
 * Builds an 8-bit truecolour PNG. The rows, each a 0 filter byte followed by RGB triples, are
 * deflated into one IDAT chunk. Each chunk carries its length, type and a CRC32 over the type and
 * data.
 */
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes small RGB PNG images in code, so the server's pictures need no art files: a background
 * colour with a band of a second colour across the middle, which tells images apart.
 */
public final class Png {
    private Png() {
    }

    public static byte[] make(int width, int height, int background, int band) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                deflater.write(0); // filter: none
                boolean inBand = y >= height * 2 / 5 && y < height * 3 / 5;
                int rgb = inBand ? band : background;
                for (int x = 0; x < width; x++) {
                    deflater.write((rgb >> 16) & 0xff);
                    deflater.write((rgb >> 8) & 0xff);
                    deflater.write(rgb & 0xff);
                }
            }
            deflater.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, truecolour, deflate, no filter, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
