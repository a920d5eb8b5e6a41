package replacement;

/**
 * Publishing and paying for tasks (/help/pay/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class PayApi {
    private final Store store;

    private PayApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final PayApi api = new PayApi(store);
    }
}
