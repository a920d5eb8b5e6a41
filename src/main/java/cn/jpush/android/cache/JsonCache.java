/*
 * Keeps pending report records as a JSON array inside one static JSON object, mirrored in a
 * private app file, and posts them over HTTP in size-limited batches. uploadAsync and uploadSingle
 * hand arrays to a single-thread executor, while uploadCached appends new records, writes them
 * back when offline, and otherwise splits them with splitArray, adds header fields with fillHeader
 * and posts each batch through HttpClient.sendJson. After each status code, removeSent drops the
 * sent batch, flushPending saves what is left, or deleteCache clears everything. The static cache
 * field is shared by these methods, and writeCache serializes file writes on lock. Helpers also
 * derive ids and signatures from the uid and secret and track the report path in lastPath.
 */
package cn.jpush.android.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.PushCore;

public class JsonCache {
    /**
     * Decoded string table.
     */
    static final String[] strings;

    private static final String tag;

    /**
     * In-memory copy of the cache file's object; null means it has not been loaded or was cleared,
     * and uploadCached then reloads it from the file.
     */
    public static JSONObject cache;
    /**
     * Monitor held by writeCache around each open-and-write, so two writes never interleave in the
     * file.
     */
    private static Object lock;
    private static String host;
    private static String pathSuffix;
    private static final String hostUrl;
    /**
     * Last normalized report path; it starts empty, which makes getLastPath fill it from
     * PushCore.getReportHost on first use.
     */
    private static String lastPath;
    /**
     * One worker thread, so queued upload tasks run one at a time in the order they were
     * submitted.
     */
    private static ExecutorService executor;

    static {
        // Every entry goes through decode once at class load, and the rest of the class reads the
        // results by index from strings.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
        tag = JsonCache.class.getSimpleName();
        lastPath = "";
        host = decode("");
        pathSuffix = decode("");
        hostUrl = new StringBuilder(strings[10]).append(host).toString();
        executor = Executors.newSingleThreadExecutor();
        cache = null;
        lock = new Object();
    }

    // Reverses the XOR obfuscation of a string literal.
    private static String decode(String old) {
        // Each char is XORed with a key chosen by its position mod 5: positions 0, 1, 2, 3, 4 use
        // 72, 120, 99, 3 and 105, so position 7 uses 99. The result is interned.
        char[] cs = old.toCharArray();
        int pos = 0;
        while (pos < cs.length) {
            cs[pos] = (char) (cs[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 105 :
                3 : 99 : 120 : 72));
            pos++;
        }
        return new String(cs).intern();
    }

    /**
     * Returns null when the uid is 0 or the hash is empty; otherwise the uid digits followed by
     * hash(uid + hash(secret)), so uid 123 gives "123" + hash("123" + hash(secret)).
     */
    public static String buildId() {
        long currentSecond = PushCore.getUid();
        if (currentSecond == 0) {
            Logger.debug();
            return null;
        }
        String id = AppUtils.hash(currentSecond
                                + AppUtils.hash(PushCore.getSecret()));
        if (StringUtils2.isEmpty(id)) {
            return null;
        }
        return currentSecond + "" + id;
    }

    /**
     * Resolves entry 10 as a host name, which may block on the network. If the lookup throws for
     * any reason, it falls back to getLastPath; otherwise it returns entries 11 and 10 joined with
     * pathSuffix.
     */
    public static String getServerUrl(int apiVersion) {
        try {
            InetAddress.getByName(strings[10]);
        } catch (Exception e) {
            Logger.warnException();
            return getLastPath();
        }
        return strings[11] + strings[10] + pathSuffix;
    }

    /**
     * Adds the entry 13 prefix and the pathSuffix ending where they are missing, stores the result
     * in lastPath and returns it. For example, "x" becomes entry13 + "x" + pathSuffix. Empty input
     * returns "" and leaves lastPath unchanged.
     */
    public static String normalizePath(String path) {
        if (StringUtils2.isEmpty(path)) {
            Logger.warn();
            return "";
        }

        if (!path.startsWith(strings[13])) {
            path = strings[13] + path;
        }
        if (!path.endsWith(pathSuffix)) {
            lastPath = path + pathSuffix;
        } else {
            lastPath = path;
        }

        new StringBuilder(strings[12]).append(lastPath);
        Logger.verbose();

        return lastPath;
    }

    /**
     * Same shape as buildId, but the gzip hash of data is also hashed, so the result changes
     * whenever the payload bytes change. Empty data returns null before the uid is read.
     */
    public static String buildSignature(String data, int apiVersion) {
        if (StringUtils2.isEmpty(data)) {
            Logger.debug();
            return null;
        }

        String dataSign = gzipEncode(data);
        long currentSecond = PushCore.getUid();
        if (currentSecond == 0) {
            Logger.debug();
            return null;
        }
        String sign = AppUtils.hash(currentSecond
                                  + AppUtils.hash(PushCore.getSecret())
                                  + dataSign);


        if (StringUtils2.isEmpty(sign)) {
            return null;
        }

        return currentSecond + "" + sign;
    }

    /**
     * Walks the array from the last element to the first, so the most recently appended records
     * land in the first chunks. Each chunk holds at most 20480 bytes in the entry 7 encoding,
     * unless a single record is larger than that.
     */
    private static ArrayList<JSONArray> splitArray(JSONArray array, int maxChunkSize){
        ArrayList<JSONArray> jaList = new ArrayList<JSONArray>();
        JSONArray ja = new JSONArray();
        int totalLen = 0;
        if(array==null||array.length()<=0){
            return jaList;
        }
        int chunkLen = 0;
        // Example: records of 12000, 9000 and 15000 bytes at indices 0 to 2 give three chunks,
        // [r2], [r1] and [r0], because each sum of two exceeds 20480.
        for(int i = array.length()-1;i>=0;i--){
            JSONObject jsonObject = array.optJSONObject(i);
            // optJSONObject yields null for nulls and for non-object entries, so those are skipped
            // and not counted.
            if(jsonObject==null)continue;
            try {
                int len = jsonObject.toString().getBytes(strings[7]).length;
                totalLen += len;
                // Once the running total passes 204800 bytes at an index above 1, the chunks
                // already closed are returned. The current record, all older ones and the chunk
                // being filled are left out of the result.
                if(totalLen>204800 && i>1){
                    if(i>1){
                        return jaList;
                    }
                    if(i==1){
                        ja.put(jsonObject);
                        jaList.add(ja);
                        return jaList;
                    }
                }
                // If the very first record exceeds 20480, an empty chunk is added here before it;
                // uploadCached skips such empty chunks.
                if(chunkLen + len > 20480){
                    //拆分成多个数组在上报
                    jaList.add(ja);
                    ja = new JSONArray();
                    ja.put(jsonObject);
                    chunkLen = len;
                }else{
                    chunkLen += len;
                    ja.put(jsonObject);
                }
            } catch (UnsupportedEncodingException e) {
                e.getMessage();
                Logger.error();
            }
        }
        if(ja.length()>0){
            //不满一组，也要上报
            jaList.add(ja);
        }
        return jaList;
    }


    /**
     * The path itself is opened as the app-private file; getFileName only labels log text. Returns
     * null for an empty path, a null context, empty content or any caught read or parse error, and
     * the stream is closed in finally.
     */
    public static JSONObject readCache(Context fragment, String path) {

        if (path == null || path.length() <= 0) {
            Logger.debug();
            return null;
        }

        JSONObject cacheObject = null;
        FileInputStream inputStream = null;
        String filename = getFileName(path);
        try {
            if (fragment == null) {

                new StringBuilder(strings[0]).append(filename);
                Logger.debug();


                return null;
            }

            inputStream = fragment.openFileInput(path);
            // The whole file is read with one read call into a buffer sized from available().
            byte[] bytes = new byte[inputStream.available() + 1];
            inputStream.read(bytes);

            String content = new String(bytes, strings[7]);


            if (StringUtils2.isEmpty(content)) {

                new StringBuilder().append(filename).append(strings[9]);
                Logger.debug();


                return null;
            } else {
                cacheObject = new JSONObject(content);
            }
        }
        catch (UnsupportedEncodingException e){

            new StringBuilder(strings[1]).append(filename).append(strings[5]).append(e.getMessage());

            Logger.debug();
        }
        catch (FileNotFoundException e) {

            new StringBuilder(strings[6]).append(filename).append(strings[8]).append(e.getMessage());

            Logger.debug();
        }
        catch (JSONException e) {
            new StringBuilder(strings[4]).append(filename).append(strings[2]).append(e.getMessage());

            Logger.debug();
        }
        catch (IOException e) {

            new StringBuilder(strings[3]).append(filename).append(strings[5]).append(e.getMessage());

            Logger.debug();
        }
        finally {
            if (inputStream != null) {
                try {
                    closeQuietly(inputStream);
                }
                catch (Exception ignore) {
                }
            }
        }


        return cacheObject;
    }

    /**
     * Empties the file at entry 26 by writing null content, then deleteCache clears the in-memory
     * cache and the entry 22 file.
     */
    public static void clearCache(Context fragment) {

        Logger.debug();


        writeCache(fragment, strings[26], null);
        deleteCache(fragment);
    }

    /**
     * size is the number of bytes about to be added. If it alone reaches 204800, the whole cache
     * is dropped. Otherwise the oldest records are removed from the front until the removed bytes
     * cover cacheSize + size - 204800. Nothing happens when cache is null or holds no array.
     */
    public static void trimCache(Context fragment, int size) {
        if (cache != null) {
            JSONObject jsonObject = cache;
            if (size >= 204800) {
                deleteCache(fragment);
                return;
            }
            int cacheSize = 0;
            try {
                cacheSize = jsonObject.toString().getBytes(strings[14]).length;
            }
            catch (UnsupportedEncodingException ignore) {}
            int leftSize = cacheSize + size - 204800;
            if (leftSize > 0) {
                JSONArray array = jsonObject.optJSONArray(strings[17]);
                if (array != null && array.length() > 0) {
                    try {
                        int totalSize = 0;
                        JSONArray leftArray = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            if (jo == null) {
                                continue;
                            }
                            // The check runs before the current record's size is added, so the
                            // record that crosses the threshold is dropped too. For example, an
                            // overflow of 5200 with 3000-byte records drops two records (0, then
                            // 3000, is still below 5200).
                            if (totalSize >= leftSize) {
                                leftArray.put(jo);
                            }
                            totalSize += jo.toString().getBytes(strings[14]).length;
                        }

                        JSONObject leftCache = null;
                        if (leftArray.length() > 0) {
                            jsonObject.put(strings[17], leftArray);
                            leftCache = jsonObject;
                        }

                        // When every record was dropped, cache becomes null and writeCache leaves
                        // an empty file.
                        cache = leftCache;

                        writeCache(fragment, strings[22], cache);
                    }
                    catch (JSONException | UnsupportedEncodingException e) {

                    }

                }
            }


        }
    }

    /**
     * A null context or an empty array is logged and ignored; otherwise the work runs later on the
     * executor thread, not on the caller's.
     */
    public static void uploadAsync(Context context, JSONArray array){
        if(context==null){
            Logger.debug();
            return;
        }
        if(array==null|| array.length()<=0){
            Logger.debug();
            return;
        }
        executor.execute(new UploadTask(context, array));
    }

    /**
     * Sends synchronously on the calling thread and never touches the cache. The callback gets 0
     * only for HTTP 200 and -1 for invalid input, a header failure or any other status.
     */
    public static void send(Context context, JSONArray array, UploadCallback callback) {

        Logger.verbose();


        JSONObject reqJson = new JSONObject();
        if (context == null || array == null || array.length() <= 0) {
            new StringBuilder(strings[16]).append(context).append(strings[18]).append(array);
            Logger.warn();
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }

        try {
            int cacheLength = array.toString().getBytes(strings[14]).length;

            new StringBuilder(strings[21]).append(cacheLength);
            Logger.debug();

        }
        catch (UnsupportedEncodingException ignore) {}


        try {
            reqJson.put(strings[17], array);
        }
        catch (JSONException e) {

            new StringBuilder(strings[15]).append(e);

            Logger.debug();
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }


        try {
            if (!fillHeader(reqJson, context)) {
                if (callback != null) {
                    callback.onResult(-1);
                }
                return;
            }
        }
        catch (Exception e) {

            new StringBuilder(strings[19]).append(e);

            Logger.debug();
            if (callback != null) {
                callback.onResult(-1);
            }
            return;
        }


        try {

            // Logs the indented form, and falls back to the compact toString if indenting throws.
            new StringBuilder(strings[20]).append(reqJson.toString(1));

            Logger.info();
        }
        catch (JSONException e) {

            new StringBuilder(strings[20]).append(reqJson.toString());

            Logger.info();
        }


        int code = HttpClient.sendJson(context, reqJson, true);
        if (callback != null) {
            callback.onResult(code == 200 ? 0 : -1);
        }
    }

    /**
     * Wraps one object in a new array so it follows the same queued path as uploadAsync.
     */
    public static void uploadSingle(Context context, JSONObject jsonObject) {
        JSONArray array = new JSONArray();
        array.put(jsonObject);

        uploadAsync(context, array);
    }

    /**
     * 将剩余的各组数据合并回缓存对象，并写入本地缓存文件
     */
    private static void flushPending(Context context, JSONObject jsonObject, ArrayList<JSONArray> jaList) {
        // An empty list first clears the cache, but execution continues, so the object is then
        // stored again with an empty array under entry 17. Any header fields that fillHeader
        // already put into jsonObject are written along with it.
        if(jaList.size()<=0){
            deleteCache(context);
        }
        JSONArray lastJa = new JSONArray();
        for(int i = 0;i<jaList.size();i++){
            JSONArray ja = jaList.get(i);
            for(int k = 0;k<ja.length();k++){
                if(ja.optJSONObject(k)!=null){
                    lastJa.put(ja.optJSONObject(k));
                }
            }
        }
        try {
            jsonObject.put(strings[17], lastJa);
        } catch (JSONException e) {
        }

        cache = jsonObject;

        writeCache(context, strings[22], cache);

    }

    /**
     * Mutates the caller's pendingList. If it holds one chunk, that chunk is the one just handled,
     * so the cache is deleted outright. Otherwise the chunk is removed and the records of the rest
     * are merged into one array, which is stored in cache and written. For example, pending [A, B,
     * C] with A sent leaves the file with B's and C's records.
     */
    static void removeSent(Context context, JSONObject jsonObject,
                           JSONArray array, ArrayList<JSONArray> jaList) {

        if(jaList.size()==1){
            //只有一组数据时，删除缓存文件和内存中的缓存数据
            deleteCache(context);
            return;
        }
        // With one chunk already handled above, size <= 1 here means an empty list, which leaves
        // everything unchanged.
        if(array==null||jaList.size()<=1){
            return;
        }
        jaList.remove(array);
        JSONArray lastJa = new JSONArray();
        for(int i = 0;i<jaList.size();i++){
            JSONArray ja = jaList.get(i);
            for(int k = 0;k<ja.length();k++){
                if(ja.optJSONObject(k)!=null){
                    lastJa.put(ja.optJSONObject(k));
                }
            }
        }
        try {
            jsonObject.put(strings[17], lastJa);
        } catch (JSONException e) {
        }

        cache = jsonObject;

        writeCache(context, strings[22], cache);
    }

    /**
     * A null argument is a no-op, and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException ignore) {}
        }
    }

    /**
     * openFileOutput with MODE_PRIVATE replaces the file, so the file ends up holding
     * content.toString(), or nothing when content is null. Returns true only after the bytes are
     * written. It returns false for an empty path, a null context or any caught exception, and the
     * stream is closed in finally.
     */
    public static boolean writeCache(Context fragment, String path, JSONObject content) {
        FileOutputStream outputStream = null;
        if (StringUtils2.isEmpty(path)) {
            Logger.debug();
            return false;
        }

        String fileName = getFileName(path);
        if (fragment == null) {
            new StringBuilder(strings[36]).append(fileName);
            Logger.debug();



            return false;
        }

        synchronized (lock) {
            try {
                String cacheStr = "";
                if (content != null) {
                    cacheStr = content.toString();

                    // The cache file path also gets an indented verbose log of what is being
                    // stored.
                    if (path.equals(strings[22])) {
                        try {

                            new StringBuilder(strings[34]).append(content.toString(1));

                            Logger.verbose();
                        }
                        catch (Exception e) {
                            Logger.warnException();
                        }
                    }
                }

                outputStream = fragment.openFileOutput(path, Context.MODE_PRIVATE);
                outputStream.write(cacheStr.getBytes(strings[7]));

                return true;
            }
            catch (UnsupportedEncodingException e) {

                new StringBuilder(strings[1]).append(fileName).append(strings[37]).append(e.getMessage());

                Logger.debug();
            }
            catch (FileNotFoundException e) {
                new StringBuilder(strings[6]).append(fileName).append(strings[35]).append(e.getMessage());

                Logger.debug();
            }
            catch (IOException e) {
                new StringBuilder(strings[38]).append(fileName).append(strings[37]).append(e.getMessage());

                Logger.debug();
            }
            catch (NullPointerException e) {
                new StringBuilder(strings[39]).append(fileName).append(strings[40]).append(e.getMessage());

                Logger.debug();
            }
            finally {
                if (outputStream != null) {
                    try {
                        closeQuietly(outputStream);
                    }
                    catch (Exception ignore) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * Mutates reqJson by adding an empty value under entry 27, the uid, the install id, and entry
     * 29 under entry 31. It returns false on uid 0 or an empty install id, leaving any keys
     * already added in place. put may throw JSONException, which callers catch.
     */
    private static boolean fillHeader(JSONObject reqJson, Context context) throws JSONException {
        reqJson.put(strings[27], "");
        long currentSecond = PushCore.getUid();

        if (currentSecond == 0) {
            Logger.error();
            return false;
        }
        reqJson.put(strings[30], currentSecond);
        String installId = AppUtils.getInstallId(context);
        if (StringUtils2.isEmpty(installId)) {
            Logger.error();
            return false;
        }
        reqJson.put(strings[28], installId);
        reqJson.put(strings[31], strings[29]);
        return true;
    }

    /**
     * If the report host is empty, lastPath stays empty and "" is returned, so the next call tries
     * again.
     */
    private static String getLastPath() {
        if (StringUtils2.isEmpty(lastPath)) {
            normalizePath(PushCore.getReportHost());
        }
        return lastPath;
    }

    /**
     * The in-memory copy is cleared first. The file is emptied with a null write, and deleteFile
     * with the getFileName name is tried only if that write returns false. A null context makes
     * writeCache fail, and the resulting NullPointerException from deleteFile lands in the last
     * catch.
     */
    private static void deleteCache(Context context) {
        cache = null;
        if (!writeCache(context, strings[22], null)) {
            try {
                if (context.deleteFile(getFileName(strings[22]))) {
                    new StringBuilder(strings[33]).append(getFileName(strings[22]));

                    Logger.error();
                }
            }
            catch (IllegalArgumentException e) {

                new StringBuilder(strings[32]).append(e.getMessage());

                Logger.error();
            }
            catch (Exception e) {
                new StringBuilder(strings[32]).append(e.getMessage());

                Logger.error();
            }
        }
    }

    /**
     * 将新数据追加到缓存中；有网络时按组上报，并根据结果更新缓存
     */
    static void uploadCached(Context context, JSONArray array) {
        // Loads the file only when cache is null. New records are appended into the array held by
        // the loaded object, so cache changes in memory before any write. When the file is empty,
        // the fresh object is written but not assigned to cache.
        String path = strings[22];
        if (cache == null) {
            cache = readCache(context, path);
        }
        JSONObject jsonObject = cache;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        JSONArray cachedArray = jsonObject.optJSONArray(strings[17]);
        if (cachedArray == null) {
            cachedArray = new JSONArray();
        }
        try {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    cachedArray.put(array.get(i));
                }
            }
            // Offline, the merged array is written to the file and nothing is sent.
            if (!AppUtils.isNetworkConnected(context)) {
                //无网络时只写入缓存
                jsonObject.put(strings[17], cachedArray);
                writeCache(context, strings[22], jsonObject);
                return;
            }
        } catch (JSONException e) {
        }
        // Status handling per chunk: 200 and -5 to -2 remove the chunk via removeSent. -1, 404,
        // 429 and 500 write every pending chunk back via flushPending, including the current one,
        // yet the loop goes on to the next chunk. 401 deletes everything and stops. Any other code
        // keeps the chunk in pendingList without rewriting the file.
        if (cachedArray.length() > 0) {
            ArrayList<JSONArray> jaList = splitArray(cachedArray, 20480);
            ArrayList<JSONArray> pendingList = new ArrayList<JSONArray>();
            pendingList.addAll(jaList);
            try {
                new StringBuilder(strings[21]).append(cachedArray.toString().getBytes(strings[14]).length);
                Logger.debug();
            } catch (UnsupportedEncodingException ignore) {}

            new StringBuilder(strings[41]).append(jaList.size()).append(strings[42]);
            Logger.debug();

            // The flag is checked at the top of the loop, so after a 401 the method returns on the
            // next iteration instead of sending more.
            boolean unauthorized = false;
            for (int i = 0; i < jaList.size(); i++) {
                JSONArray ja = jaList.get(i);
                if (unauthorized) {
                    return;
                }
                // Empty chunks come from splitArray when the first record exceeds 20480 bytes.
                if (ja.length() <= 0) {
                    pendingList.remove(ja);
                    continue;
                }
                try {
                    // jsonObject serves as both the request body and the cache object. The chunk
                    // temporarily replaces the full array under entry 17, and removeSent or
                    // flushPending puts the rebuilt array back.
                    jsonObject.put(strings[17], ja);
                } catch (JSONException e) {
                    new StringBuilder(strings[15]).append(e);
                    Logger.debug();
                    // A chunk that cannot be attached is handled like a sent one and dropped from
                    // the pending list.
                    removeSent(context, jsonObject, ja, pendingList);
                    continue;
                }
                try {
                    if (!fillHeader(jsonObject, context)) {
                        flushPending(context, jsonObject, pendingList);
                        return;
                    }
                } catch (Exception e) {
                    new StringBuilder(strings[19]).append(e);
                    Logger.debug();
                    flushPending(context, jsonObject, pendingList);
                    return;
                }
                if (jsonObject != null) {
                    try {
                        new StringBuilder(strings[20]).append(jsonObject.toString(1));
                        Logger.info();
                    } catch (JSONException e) {
                        new StringBuilder(strings[20]).append(jsonObject.toString());
                        Logger.info();
                    }
                }
                switch (HttpClient.sendJson(context, jsonObject, true)) {
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                        removeSent(context, jsonObject, ja, pendingList);
                        break;
                    case -1:
                    case 404:
                    case 429:
                    case 500:
                        flushPending(context, jsonObject, pendingList);
                        break;
                    case 200:
                        removeSent(context, jsonObject, ja, pendingList);
                        break;
                    case 401:
                        deleteCache(context);
                        unauthorized = true;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends one record synchronously without caching it. Any exception is swallowed, and a non-200
     * result is only logged, so the record is not retried.
     */
    public static void uploadNow(Context context, JSONObject jsonObject) {
        JSONObject req = null;
        try {
            JSONArray ja = new JSONArray();
            ja.put(jsonObject);
            req = new JSONObject();
            req.put(strings[17], ja);
            if (!fillHeader(req, context)) {
                return;
            }


            new StringBuilder(strings[25]).append(jsonObject.toString());
            Logger.debug();


            int code = HttpClient.sendJson(context, req, true);
            if (code == 200) {

                Logger.debug();

            }

        }catch (JSONException e) {
        }catch (Exception e) {
        }

    }

    /**
     * Updates lastPath through getLastPath, then requires an exact, non-empty match.
     */
    public static boolean isCurrent(String path) {
        lastPath = getLastPath();
        return !StringUtils2.isEmpty(path) && !StringUtils2.isEmpty(lastPath) && path.equals(lastPath);
    }

    /**
     * getBytes() uses the platform default charset. A null argument or a codec error is caught and
     * gives null.
     */
    public static String encode(String decoded) {
        String encode = null;
        try {
            encode = Base64Codec.encode(decoded.getBytes(), 10);
            return encode;
        } catch (Exception e) {
            Logger.error();
            return null;
        }
    }

    /**
     * Returns the hash of the gzip-compressed bytes, or null on an encoding or I/O error.
     */
    private static String gzipEncode(String data) {
        String dataSign = null;
        try {
            byte[] dataBytes = data.getBytes(strings[7]);
            ByteArrayOutputStream storage = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            gzip = new GZIPOutputStream(storage);
            gzip.write(dataBytes);
            // close finishes deflation and writes the gzip trailer; reading storage before this
            // would hash incomplete output.
            gzip.close();
            byte[] bytes = storage.toByteArray();
            storage.close();
            dataSign = AppUtils.hashBytes(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataSign;
    }
    /**
     * Empty input gives null; the entry 22 path maps to entry 24, and every other path maps to
     * entry 23.
     */
    private static String getFileName(String path) {
        String fileName = null;
        if (StringUtils2.isEmpty(path)) {
            Logger.debug();
        } else if (path.equals(strings[22])) {
            fileName = strings[24];
        } else {
            fileName = strings[23];
        }
        return fileName;
    }
}
