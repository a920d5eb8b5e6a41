/*
 * Serves preference and state reads and writes in-process, as a PrefsBase whose overrides go
 * straight to local storage. Keyed reads and writes go through PrefsHelper with the Context given
 * at construction. The keyless int, count and flag reads go to LocalStore, and the running check
 * asks PushService. Each override builds a message from a decoded label plus its arguments and
 * calls Logger.debug around the storage access. The static initializer fills labels once, so every
 * method can index it from the first call on.
 */
package cn.jpush.android.dispatch;

import android.content.Context;

import cn.jpush.android.PrefsBase;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.cache.PrefsHelper;
import cn.jpush.android.service.PushService;

public final class FallbackPrefs extends PrefsBase {

    /**
     * Kept for the object's lifetime and passed to every PrefsHelper call; the constructor stores
     * it without a null check, so a null here first reaches PrefsHelper on a keyed read or write.
     */
    private Context context;

    /**
     * Fourteen decoded message prefixes. Index 1 is the separator placed between a key and its
     * value in every keyed message, and each other index belongs to exactly one method below.
     */
    private static final String[] labels;

    // XOR-decodes the label table
    static {
        // Slots fill in order, one per pass of the outer loop: stage starts at -1 so the default
        // case fills slot 0, then stage k fills slot k+1, and stage 12 fills slot 13 and leaves
        // the loop, so the array is complete before labels is assigned.
        String[] table = new String[14];
        int index = 0;
        String encoded = "";
        int stage = -1;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int checkDone;
            if (length == 1) {
                checkDone = 0;
            } else {
                checkDone = 1;
            }
            // Alternates two steps: the checkDone == 0 branch XORs one character and advances pos,
            // then the end check either stores the finished string or clears checkDone to decode
            // the next character.
            while (true) {
                if (checkDone == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key cycles with the character's position modulo 5; for example,
                        // position 7 takes the case 2 key and position 10 the case 0 key.
                        switch (keyPos % 5) {
                            case 0:
                                key = 75;
                                break;
                            case 1:
                                key = 37;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 42;
                                break;
                            default:
                                key = 57;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        // Reached only with a non-empty buffer, so this always breaks after one
                        // character and returns control to the end check.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    checkDone = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[index] = value;
                            index = 2;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            table[index] = value;
                            index = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            table[index] = value;
                            index = 4;
                            encoded = "";
                            stage = 3;
                            continue outer;
                        case 3:
                            table[index] = value;
                            index = 5;
                            encoded = "";
                            stage = 4;
                            continue outer;
                        case 4:
                            table[index] = value;
                            index = 6;
                            encoded = "";
                            stage = 5;
                            continue outer;
                        case 5:
                            table[index] = value;
                            index = 7;
                            encoded = "";
                            stage = 6;
                            continue outer;
                        case 6:
                            table[index] = value;
                            index = 8;
                            encoded = "";
                            stage = 7;
                            continue outer;
                        case 7:
                            table[index] = value;
                            index = 9;
                            encoded = "";
                            stage = 8;
                            continue outer;
                        case 8:
                            table[index] = value;
                            index = 10;
                            encoded = "";
                            stage = 9;
                            continue outer;
                        case 9:
                            table[index] = value;
                            index = 11;
                            encoded = "";
                            stage = 10;
                            continue outer;
                        case 10:
                            table[index] = value;
                            index = 12;
                            encoded = "";
                            stage = 11;
                            continue outer;
                        case 11:
                            table[index] = value;
                            index = 13;
                            encoded = "";
                            stage = 12;
                            continue outer;
                        case 12:
                            table[index] = value;
                            break outer;
                        default:
                            table[index] = value;
                            index = 1;
                            encoded = "";
                            stage = 0;
                            continue outer;
                    }
                }
                checkDone = 0;
            }
        }
        labels = table;
    }

    public FallbackPrefs(Context context) {
        this.context = context;
    }

    @Override
    public final void reportMixed(int x, long t, boolean z, float y, double u, String trace) {

    }

    @Override
    public final int readInt() {
        int r = LocalStore.readInt();
        new StringBuilder(labels[5]).append(r);
        Logger.debug();
        return r;
    }

    @Override
    public final boolean readBoolWithDefault(String key, boolean defaultValue) {
        // Java picks the boolean overload of PrefsHelper.get from defaultValue's type; the int,
        // long and String readers below get their matching overloads the same way.
        boolean b = PrefsHelper.get(this.context, key, defaultValue);
        new StringBuilder(labels[10])
           .append(key)
           .append(labels[1])
           .append(b);
        Logger.debug();
        return b;
    }

    @Override
    public final int readCount() {
        int count = LocalStore.readCount();
        new StringBuilder(labels[6]).append(count);
        Logger.debug();
        return count;
    }

    @Override
    public final boolean isServiceRunning() {
        // isActive is called twice, once for the message and once for the result, so the logged
        // and returned values can differ if the service state changes between the calls.
        new StringBuilder(labels[9]).append(PushService.isActive());
        Logger.debug();
        return PushService.isActive();
    }

    @Override
    public final int readIntWithDefault(String key, int defaultValue) {
        int r = PrefsHelper.get(this.context, key, defaultValue);
        new StringBuilder(labels[0])
                .append(key)
                .append(labels[1])
                .append(r);
        Logger.debug();
        return r;
    }

    @Override
    public final long readLongWithDefault(String key, long defaultValue) {
        long l = PrefsHelper.get(this.context, key, defaultValue);
        new StringBuilder(labels[3])
           .append(key)
           .append(labels[1])
           .append(l);
        Logger.debug();
        return l;
    }

    @Override
    public final String readStringWithDefault(String key, String defaultValue) {

        // A null defaultValue is passed on unchanged, and StringBuilder.append renders a null
        // result as the text null.
        String s = PrefsHelper.get(this.context, key, defaultValue);
        new StringBuilder(labels[2])
                .append(key)
                .append(labels[1])
                .append(s);
        Logger.debug();
        return s;
    }

    @Override
    public final boolean readFlag(int id) {
        // Unlike the keyed readers, this logs before reading, so the message appears even if
        // LocalStore.readFlag throws.
        new StringBuilder(labels[11]).append(id);
        Logger.debug();
        return LocalStore.readFlag(id);
    }

    @Override
    public final void writeInt(String key, int value) {
        // Writes log before storing, so the message records the attempted value even if
        // PrefsHelper.put then fails.
        new StringBuilder(labels[4])
                .append(key)
                .append(labels[1])
                .append(value);
        Logger.debug();

        PrefsHelper.put(this.context, key, value);
    }

    @Override
    public final void writeLong(String key, long value) {
        new StringBuilder(labels[8])
           .append(key)
           .append(labels[1])
           .append(value);
        Logger.debug();

        PrefsHelper.put(this.context, key, value);
    }

    @Override
    public final void writeString(String key, String value) {
        new StringBuilder(labels[12])
                .append(key)
                .append(labels[1])
                .append(value);
        Logger.debug();

        PrefsHelper.put(this.context, key, value);
    }

    @Override
    public final void writeBoolean(String key, boolean value) {
        new StringBuilder(labels[13])
           .append(key)
           .append(labels[1])
           .append(value);
        Logger.debug();

        PrefsHelper.put(this.context, key, value);
    }

    @Override
    public final boolean readOtherFlag(int id) {
        // Maps to LocalStore.readOtherFlag, a separate lookup from readFlag above even though both
        // take an int id.
        new StringBuilder(labels[7]).append(id);
        Logger.debug();
        return LocalStore.readOtherFlag(id);
    }

}
