package replacement;

/**
 * Profile, about us, version check and feedback (/help/user/..., /help/other/..., /help/feedback/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class ProfileApi {
    private final Store store;

    private ProfileApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final ProfileApi api = new ProfileApi(store);
    }
}
