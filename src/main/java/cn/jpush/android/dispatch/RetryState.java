/*
 * Holds one PushRecord together with an int value and a counter of how many times that value was
 * reduced, and renders all three as a line of text. advance lowers value by a fixed 10000 and
 * increments count. The fields are package-private and mutable, so other classes in this package
 * can read or change them directly.
 */
package cn.jpush.android.dispatch;

import cn.jpush.core.protocol.packet.PushRecord;

final class RetryState {

    private static final String[] labels;

    // XOR-decodes the label table
    static {
        // Three labels: slot 0 is filled while stage is -1, slot 1 at stage 0, and slot 2 at stage
        // 1, which ends the loop; result and table refer to the same array throughout.
        String[] table = new String[3];
        String encoded = "";
        int stage = -1;
        String[] result = table;
        int index = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int checkDone;
            if (length == 1) {
                pos = 0;
                checkDone = 0;
            } else {
                pos = 0;
                checkDone = 1;
            }
            while (true) {
                if (checkDone == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // Uses the same position-modulo-5 key cycle as FallbackPrefs, but with a
                        // different set of five keys.
                        switch (keyPos % 5) {
                            case 0:
                                key = 21;
                                break;
                            case 1:
                                key = 6;
                                break;
                            case 2:
                                key = 23;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 94;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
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
                            table = result;
                            encoded = "";
                            stage = 1;
                            continue outer;
                        case 1:
                            table[index] = value;
                            break outer;
                        default:
                            table[index] = value;
                            encoded = "";
                            index = 1;
                            table = result;
                            stage = 0;
                            continue outer;
                    }
                }
                checkDone = 0;
            }
        }
        labels = result;
    }

    public RetryState(final PushRecord record,
            final int value) {
        this.record = record;
        this.value = value;
    }

    PushRecord record;

    int value;

    int count = 0;

    /**
     * Worked example: starting from 25000, three calls leave value at -5000 and count at 3;
     * nothing here stops value from going below zero.
     */
    public final void advance() {
        this.value -= 10000;
        {
            final int i = this.count;
            this.count = i + 1;
        }
    }

    @Override
    public final String toString() {
        // Joins the prefix, value, label, count, label and record text in that order; a null
        // record makes this throw NullPointerException.
        return new StringBuilder(labels[0])
                .append(this.value)
                .append(labels[1])
                .append(this.count)
                .append(labels[2])
                .append(this.record.toString())
                .toString();
    }
}
