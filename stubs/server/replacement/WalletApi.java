package replacement;

/**
 * The wallet: balance, bank cards, withdrawal, pay password (/help/wallet/...).
 * Answers in the app server's envelope (see HelpApi).
 */
final class WalletApi {
    private final Store store;

    private WalletApi(Store store) {
        this.store = store;
    }

    static void register(ReplacementServer server, Store store) {
        final WalletApi api = new WalletApi(store);
    }
}
