/*
 * Stores and reads cached response bodies as one file per request key, named by the key's MD5 hex.
 * put writes the current time and then the body; get reads the time back, rejects entries whose
 * age has reached maxAge, and returns the rest of the file as the body. Both are synchronized on
 * the class, so neither sees a file half-written by the other.
 */
package com.mivovel.xutils.http;

import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.common.util.XIOUtil;
import com.mivovel.xutils.x;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GET 请求的响应缓存：每个请求地址一个文件（数据缓存目录下），记录保存时间和响应内容。
 * 读取时按请求的 cacheMaxAge 判断是否过期。
 */
final class HttpCache {

    /** 一条缓存：保存时间和响应内容 */
    static final class Entry {
        final long time;
        final byte[] body;

        Entry(long time, byte[] body) {
            this.time = time;
            this.body = body;
        }
    }

    private HttpCache() {
    }

    private static File file(String key) {
        // When x.app() returns null no file is used, and both get and put do nothing.
        if (x.app() == null) {
            return null;
        }
        File dir = new File(com.mivovel.bean.Path.get().SDCARD_DATA_CACHE, "xUtils_http_cache"); // 数据缓存, 设置里可清除
        dir.mkdirs();
        // Hashing the key gives a fixed 32-character file name for any key.
        return new File(dir, MD5.md5(key));
    }

    /** 取比 maxAge 新的缓存，没有返回 null */
    static synchronized Entry get(String key, long maxAge) {
        File file = file(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            long time = in.readLong();
            // Example: an entry saved 61000 ms ago with maxAge 60000 is expired and yields null;
            // one saved 59000 ms ago is returned.
            if (System.currentTimeMillis() - time >= maxAge) {
                return null;
            }
            return new Entry(time, XIOUtil.readBytes(in));
        } catch (IOException e) {
            // A short or unreadable file is treated as a miss.
            return null;
        } finally {
            XIOUtil.closeQuietly(in);
        }
    }

    static synchronized void put(String key, byte[] body) {
        File file = file(key);
        if (file == null) {
            return;
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            // Layout: an 8-byte time first, then the body bytes to the end of the file, which is
            // what get expects.
            out.writeLong(System.currentTimeMillis());
            out.write(body);
        } catch (IOException e) {
            // A partly written file is removed so get can't return a cut-off body.
            file.delete();
        } finally {
            XIOUtil.closeQuietly(out);
        }
    }
}
