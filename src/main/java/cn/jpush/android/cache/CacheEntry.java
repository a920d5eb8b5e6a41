package cn.jpush.android.cache;

/**
 * One entry of the synced cache: an installed package.
 */
public final class CacheEntry {
    public final String key;

    public CacheEntry(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
