package replacement;

import java.net.URLConnection;

/**
 * The upload host the Qiniu stand-in (com.qiniu.android.storage.UploadManager) sends files to, at
 * http://upload.qiniu.example: /qiniu/put?token=..&key=.. with the file as the body. The token must
 * be one /help/message/getQNYToken issued (HelpApi), and its key when it names one. The file is
 * then served at "/" + key, the path of the URLs the app builds from the key (its picture domains
 * followed by the key).
 */
final class UploadApi {
    private final Store store;

    private UploadApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final UploadApi api = new UploadApi(store);
        server.route("/qiniu/put", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.put(request);
            }
        });
    }

    /** Answers {"key": key}, or an HTTP error with {"error": reason}. */
    Reply put(Request request) {
        String scope = store.uploadTokens.get(request.param("token", ""));
        if (scope == null) return error(401, "bad token");
        String key = request.param("key", "");
        if (key.isEmpty()) return error(400, "key missing");
        int colon = scope.indexOf(':');
        if (colon >= 0 && !scope.substring(colon + 1).equals(key)) return error(403, "key doesn't match with scope");
        String type = URLConnection.guessContentTypeFromName(key);
        store.putFile("/" + key, type == null ? "application/octet-stream" : type, request.body);
        return Reply.json(Reply.obj("key", key));
    }

    private static Reply error(int code, String reason) {
        Reply json = Reply.json(Reply.obj("error", reason));
        return new Reply(code, json.contentType, json.body);
    }
}
