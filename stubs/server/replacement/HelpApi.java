package replacement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app server's paths (/help/...), answered in the envelope the app's beans parse:
 * {"status":1,"msg":...,"data":...}; status 0 is a refusal with its reason in msg.
 */
final class HelpApi {
    /** Items per page of a paged list (the app counts pages of 10). */
    static final int PAGE_SIZE = 10;

    private final Store store;

    HelpApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final HelpApi api = new HelpApi(store);
        // 启动图
        server.route("/help/home/getStartImage", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.startImages();
            }
        });
        // 全部标签
        server.route("/help/home/getLabels", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.labels();
            }
        });
        // 首页列表: type = task type, label, sort, userSite = "lng,lat"
        server.route("/help/home/home/homeList", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.homeList(request.param("userId"), request.param("userSite"), request.param("type"),
                        request.param("label"), request.intParam("sort", 1), request.intParam("page", 0), null);
            }
        });
        // 首页列表 (second form): type = sort, site = "lng,lat"
        server.route("/help/home/home/homeList2", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.homeList(request.param("userId"), request.param("site"), null,
                        null, request.intParam("type", 1), request.intParam("page", 0), null);
            }
        });
        // 七牛上传凭证: bucketname, key (optional, limits the token to that key)
        server.route("/help/message/getQNYToken", new ReplacementServer.Endpoint() {
            @Override
            public Reply handle(Request request) {
                return api.uploadToken(request.param("bucketname", ""), request.param("key", ""));
            }
        });
    }

    Reply startImages() {
        List<Object> list = new ArrayList<>();
        for (Store.StartImage image : store.startImages) {
            list.add(Reply.obj("start_id", image.id, "start_image", image.image, "start_url", image.url));
        }
        return Reply.ok(list);
    }

    Reply labels() {
        List<Object> list = new ArrayList<>();
        for (Store.Label label : store.labels) {
            list.add(Reply.obj("labelType_id", label.id, "label_type", label.name, "labelType_image", label.image));
        }
        return Reply.ok(list);
    }

    /**
     * Waiting tasks, filtered by task type ("1" instant, "2" appointment; empty or "0" all) and
     * label (empty or "0" all; the "my labels" entry: the labels of userId, all without them),
     * with the distance in whole metres from site, sorted: 1 newest first (智能排序), 2 publisher's
     * credit (信用最高), 3 distance (离我最近), 4 money (佣金最高). page (from 1) gives pages of
     * PAGE_SIZE; without it the whole list. keyword (null: any) must be in the title. msg holds the total.
     */
    Reply homeList(String userId, String site, String taskType, String label, int sort, int page, String keyword) {
        final double[] from = Geo.parse(site);
        List<String> labels = labelFilter(label, userId == null ? null : store.user(userId));
        final Map<Store.Task, Long> distances = new HashMap<>();
        List<Store.Task> found = new ArrayList<>();
        for (Store.Task task : store.tasks) {
            if (!Store.Task.WAITING.equals(task.status)) continue;
            if (!isAll(taskType) && !taskType.equals(task.type)) continue;
            if (labels != null && !labels.contains(task.labelId)) continue;
            if (keyword != null && !task.title.contains(keyword)) continue;
            found.add(task);
            double[] at = Geo.parse(task.site);
            distances.put(task, from == null || at == null ? 0L : Math.round(Geo.distance(from[0], from[1], at[0], at[1])));
        }
        Comparator<Store.Task> newest = new Comparator<Store.Task>() {
            @Override
            public int compare(Store.Task a, Store.Task b) {
                return Long.compare(b.created, a.created);
            }
        };
        Comparator<Store.Task> order;
        switch (sort) {
            case 2:
                order = new Comparator<Store.Task>() {
                    @Override
                    public int compare(Store.Task a, Store.Task b) {
                        return Integer.compare(creditOf(b), creditOf(a));
                    }
                };
                break;
            case 3:
                order = new Comparator<Store.Task>() {
                    @Override
                    public int compare(Store.Task a, Store.Task b) {
                        return Long.compare(distances.get(a), distances.get(b));
                    }
                };
                break;
            case 4:
                order = new Comparator<Store.Task>() {
                    @Override
                    public int compare(Store.Task a, Store.Task b) {
                        return Double.compare(b.money, a.money);
                    }
                };
                break;
            default:
                order = newest;
        }
        Collections.sort(found, newest);
        Collections.sort(found, order); // stable: ties stay newest first

        List<Object> items = new ArrayList<>();
        for (Store.Task task : page(found, page)) {
            items.add(taskInfo(task, distances.get(task)));
        }
        return Reply.list(items, found.size());
    }

    /** The label ids a label filter admits, or null for all. */
    private List<String> labelFilter(String label, Store.User asker) {
        if (isAll(label)) return null;
        Store.Label chosen = store.label(label);
        List<String> ids = new ArrayList<>();
        if (chosen != null && chosen.mine) {
            if (asker == null || asker.labels.isEmpty()) return null;
            ids.addAll(asker.labels);
        } else {
            ids.add(label);
        }
        return ids;
    }

    private int creditOf(Store.Task task) {
        Store.User user = store.user(task.userId);
        return user == null ? 0 : user.creditGrade;
    }

    /** One task as the app's list beans read it, with its publisher. */
    Map<String, Object> taskInfo(Store.Task task, long distance) {
        Store.User user = store.user(task.userId);
        Map<String, Object> info = Reply.obj(
                "task_id", task.id,
                "task_title", task.title,
                "task_content", task.content,
                "task_label", task.labelId,
                "task_money", task.money,
                "task_type", task.type,
                "task_time", task.time,
                "task_time2", task.time2,
                "task_site", task.site,
                "task_house", task.house,
                "task_status", task.status,
                "task_image", task.images.isEmpty() ? "" : task.images.get(0),
                "user_id", task.userId,
                "user_name", user == null ? "" : user.name,
                "user_image", user == null ? "" : user.image,
                "user_credit_grade", user == null ? 0 : user.creditGrade,
                "distance", String.valueOf(distance));
        return info;
    }

    /**
     * A new upload token for the bucket (and only that key, when given), checked by the upload
     * host (UploadApi). data is the token.
     */
    Reply uploadToken(String bucket, String key) {
        if (bucket.isEmpty()) return Reply.fail("bucketname missing");
        String token = UUID.randomUUID().toString();
        store.uploadTokens.put(token, key.isEmpty() ? bucket : bucket + ":" + key);
        return Reply.ok(token);
    }

    /** Page number page (from 1) of PAGE_SIZE items; page 0 or less: the whole list. */
    static <T> List<T> page(List<T> list, int page) {
        if (page <= 0) return list;
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static boolean isAll(String filter) {
        return filter == null || filter.isEmpty() || filter.equals("0");
    }
}
