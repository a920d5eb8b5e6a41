/*
 * Checks that SmsVerifyCodeReceiver takes its code from the newest unread message of the given
 * sender. A content provider under the "sms" authority stands in for the inbox. It filters its
 * rows by the query's first two selection arguments, taken as sender and read flag, and returns
 * the newest first. Notifying a change on the inbox URI makes the registered receiver query and
 * report its code through onVerifyCode, which the test captures. getDynamicPassword is also
 * checked with a body that has no six-digit code.
 */
package com.mivovel.receiver;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lordalix.help.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 4 (register): the SMS code is read from the newest unread message of the sender. */
@RunWith(RobolectricTestRunner.class)
public class SmsVerifyCodeReceiverTest {

    /** The SMS inbox: answers the query with the rows whose address and read flag match. */
    public static class Inbox extends ContentProvider {
        /**
         * Each row is {_id, address, read, body}; rows added later count as newer.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking backwards returns the last-added row first, so the newest message leads the
            // cursor.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = rows.get(i);
                // A row matches only if its address equals args[0] and its read flag equals
                // args[1]; both are compared as strings.
                if (row[1].equals(args[0]) && row[2].equals(args[1])) cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void newestUnreadMessageOfThePhoneGivesItsSixDigitCode() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each message body starts with the app's name from its string resources.
        String sign = activity.getString(R.string.app_name);
        // Row 1 is unread from the sender but older; row 2 is read; row 3 is from another number.
        // Only row 4 is both newest and unread from 10690000.
        Inbox.rows.add(new Object[]{1, "10690000", "0", sign + " 验证码 111111"});
        Inbox.rows.add(new Object[]{2, "10690000", "1", sign + " 验证码 222222"});
        Inbox.rows.add(new Object[]{3, "10691111", "0", sign + " 验证码 333333"});
        // This body holds a seven-digit number before the six-digit code; only 654321 must come
        // out.
        Inbox.rows.add(new Object[]{4, "10690000", "0", sign + " 单号 1234567，验证码 654321"});

        final List<String> codes = new ArrayList<>();
        SmsVerifyCodeReceiver receiver = new SmsVerifyCodeReceiver(activity, "10690000") {
            @Override
            protected void onVerifyCode(String verifyCode) {
                codes.add(verifyCode);
            }
        };
        receiver.registerContent();
        // The change notification on the inbox URI is what makes the registered receiver read the
        // inbox.
        activity.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        // The observer's work is delivered via the main looper, so it is idled before
        // unregistering.
        ShadowLooper.idleMainLooper();
        receiver.unregisterContent();

        // A single code, from row 4: the older unread row 1 gives none.
        assertEquals("[654321]", codes.toString());
        // A seven-digit number alone is not taken as a code, so the result is empty.
        assertEquals("", receiver.getDynamicPassword(sign + " 1234567"));
    }
}
