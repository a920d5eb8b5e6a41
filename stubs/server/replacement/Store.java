package replacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The replacement server's data, all in memory: users, task labels, tasks, places, start images,
 * chat messages and stored files (by path). Endpoints read and change it; Seed fills it at start.
 * Coordinates are GCJ-02, as AMap gives them to the app.
 */
public class Store {

    public static class User {
        public String id;
        public String phone;
        /** MD5 of the login password, as the app sends it. */
        public String password;
        public String name;
        public String image;
        public String gender;
        public String intro;
        public String location;
        public String token;
        public String openId;
        public int creditGrade;
        public int creditTotal;
        /** Wallet balance, yuan. */
        public double money;
        /** The pay password as the app sends it, or null when none is set. */
        public String payPassword;
        /** Ids of the labels the user chose. */
        public final List<String> labels = new CopyOnWriteArrayList<>();
    }

    public static class Label {
        public String id;
        public String name;
        public String image;
        /** The "my labels" entry: as a filter it means the labels of the asking user. */
        public boolean mine;
    }

    public static class Task {
        public static final String UNPAID = "0";
        public static final String WAITING = "1";
        public static final String IN_PROGRESS = "2";
        public static final String COMPLETE = "3";

        public String id;
        /** Publisher. */
        public String userId;
        /** The user who accepted it, or null. */
        public String friendId;
        public String title;
        public String content;
        public String labelId;
        public double money;
        /** "1" instant, "2" appointment. */
        public String type;
        /** Start and end of the task, ms. */
        public long time;
        public long time2;
        /** "lng,lat". */
        public String site;
        public String house;
        public String status = WAITING;
        public long created;
        public final List<String> images = new CopyOnWriteArrayList<>();
        public final Set<String> followers = new CopyOnWriteArraySet<>();
    }

    public static class Place {
        public String id;
        public String name;
        /** AMap-style category, e.g. "风景名胜;公园广场". */
        public String type;
        public String address;
        public String province;
        public String city;
        public String district;
        public String cityCode;
        public String adCode;
        public double lng;
        public double lat;
    }

    public static class StartImage {
        public String id;
        public String image;
        public String url;
    }

    public static class ImMessage {
        public long id;
        public String fromUserId;
        public String targetId;
        public String conversationType;
        /** Message kind, e.g. "RC:TxtMsg", "RC:ImgMsg". */
        public String objectName;
        /** The message content as JSON text. */
        public String content;
        public long sentTime;
    }

    public static class StoredFile {
        public final String contentType;
        public final byte[] data;

        public StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<Label> labels = new CopyOnWriteArrayList<>();
    public final List<Task> tasks = new CopyOnWriteArrayList<>();
    public final List<Place> places = new CopyOnWriteArrayList<>();
    public final List<StartImage> startImages = new CopyOnWriteArrayList<>();
    public final List<ImMessage> imMessages = new CopyOnWriteArrayList<>();
    public final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    /** Verification codes issued, by purpose and phone ("register:138..."), kept for checking. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Upload tokens issued (/help/message/getQNYToken): token to scope, "bucket" or "bucket:key". */
    public final Map<String, String> uploadTokens = new ConcurrentHashMap<>();

    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    /** Next id of a kind ("user", "task", ...): 1, 2, 3... */
    public long nextId(String kind) {
        AtomicLong counter = counters.get(kind);
        if (counter == null) {
            counters.putIfAbsent(kind, new AtomicLong());
            counter = counters.get(kind);
        }
        return counter.incrementAndGet();
    }

    public User user(String id) {
        for (User user : users) if (user.id.equals(id)) return user;
        return null;
    }

    public User userByPhone(String phone) {
        for (User user : users) if (user.phone.equals(phone)) return user;
        return null;
    }

    /**
     * A new user id. The app's ids are opaque to it except for the push alias, which it takes
     * from a user id by DES decryption (key "lordalix") with the dashes of the UUID removed.
     */
    public static String newUserId() {
        try {
            javax.crypto.SecretKey key = javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec("lordalix".getBytes("UTF-8")));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            byte[] plain = java.util.UUID.randomUUID().toString().getBytes("UTF-8");
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Issues a six-digit code for purpose and phone, keeps it, and logs it as an SMS would show it. */
    public String issueCode(String purpose, String phone) {
        return issueCode(purpose, phone, 6);
    }

    /** The same with a code of that many digits (1 to 9); the wallet and bound-phone screens take four. */
    public String issueCode(String purpose, String phone, int digits) {
        String code = String.format("%0" + digits + "d", new java.util.Random().nextInt((int) Math.pow(10, digits)));
        codes.put(purpose + ":" + phone, code);
        System.out.println("replacement server: code " + code + " for " + phone + " (" + purpose + ")");
        return code;
    }

    /** Whether code is the one issued for purpose and phone. */
    public boolean checkCode(String purpose, String phone, String code) {
        return code != null && code.equals(codes.get(purpose + ":" + phone));
    }

    public User userByToken(String token) {
        if (token == null) return null;
        for (User user : users) if (token.equals(user.token)) return user;
        return null;
    }

    /** The id of a user's choice of a label (label_id in the app's data; labelType_id is the label's). */
    public static String userLabelId(User user, String labelId) {
        return user.id + ":" + labelId;
    }

    public Label label(String id) {
        for (Label label : labels) if (label.id.equals(id)) return label;
        return null;
    }

    public Task task(String id) {
        for (Task task : tasks) if (task.id.equals(id)) return task;
        return null;
    }

    /** Stores a file under the path of its URL (e.g. "/task/1_1.png"). */
    public void putFile(String path, String contentType, byte[] data) {
        files.put(path, new StoredFile(contentType, data));
    }

    public StoredFile file(String path) {
        return files.get(path);
    }

    /** The path part of a URL the data names ("http://cdn.example/a/b.png" gives "/a/b.png"). */
    public static String pathOf(String url) {
        int scheme = url.indexOf("://");
        int slash = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }

    /** Places sorted by distance from a point, nearest first. */
    public List<Place> placesByDistance(final double lng, final double lat) {
        List<Place> list = new ArrayList<>(places);
        java.util.Collections.sort(list, new java.util.Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(Geo.distance(lng, lat, a.lng, a.lat), Geo.distance(lng, lat, b.lng, b.lat));
            }
        });
        return list;
    }
}
