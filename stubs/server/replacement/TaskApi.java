package replacement;

/**
 * Task search, nearby orders, details, accepting and following (/help/home/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class TaskApi {
    private final Store store;

    private TaskApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final TaskApi api = new TaskApi(store);
    }
}
