package cn.jpush.android.dispatch;

import java.util.LinkedList;

/**
 * The ids of the notifications shown, oldest first, kept in this process.
 */
public final class LocalStore {
    private static final LinkedList<Integer> ids = new LinkedList<Integer>();

    public static synchronized void store(int id) {
        ids.add(id);
    }

    /** Takes the oldest id, 0 when none. */
    public static synchronized int readInt() {
        return ids.isEmpty() ? 0 : ids.removeFirst();
    }

    public static synchronized int readCount() {
        return ids.size();
    }

    /** Removes the id; true when it was kept. */
    public static synchronized boolean readFlag(int id) {
        return ids.remove(Integer.valueOf(id));
    }

    /** True when the id is kept. */
    public static synchronized boolean readOtherFlag(int id) {
        return ids.contains(id);
    }
}
