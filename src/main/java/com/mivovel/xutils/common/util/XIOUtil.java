/*
 * Small stream and file helpers: quiet closing, copying a stream to its end, reading it fully into
 * memory, and recursive deletion.
 */
package com.mivovel.xutils.common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** IO 工具 */
public final class XIOUtil {

    private XIOUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, and any failure on close, errors included, is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Neither stream is closed; the caller keeps ownership of both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** 删除文件或整个目录，返回是否全部删除 */
    public static boolean deleteFileOrDir(File path) {
        // A missing path counts as deleted, so null or nonexistent input returns true.
        if (path == null || !path.exists()) {
            return true;
        }
        if (path.isFile()) {
            return path.delete();
        }
        File[] files = path.listFiles();
        if (files != null) {
            for (File file : files) {
                // Child results are ignored; a child left behind makes the final delete of this
                // directory fail, so false still comes back.
                deleteFileOrDir(file);
            }
        }
        return path.delete();
    }
}
