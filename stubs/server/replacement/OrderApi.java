package replacement;

/**
 * Released and received orders, confirming, reminding, evaluating (/help/release/..., /help/accept/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class OrderApi {
    private final Store store;

    private OrderApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final OrderApi api = new OrderApi(store);
    }
}
