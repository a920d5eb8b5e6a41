/*
 * These are the chat tests. Each opens screens through Robolectric, lets the replacement server
 * carry messages between seeded users, and reads the results both from the views and from the
 * store's imMessages. connect logs a user in and attaches the chat, so the user connected last is
 * the one the app speaks as. Messages from the other side come in through server.say or send,
 * which post to the server, or are added to the store directly. nextStarted and open turn each
 * intent the app starts into a running activity and record its controller, so that tearDown can
 * close it.
 */
package com.lordalix.help.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordalix.help.AppServer;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.bean.EmojiSpan;
import com.lordalix.help.fragment.MsgFragment;
import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.bean.BeanScanFolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import replacement.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26: A writes B a text with an emoji; B's message tab and the main screen count it, B opens
 * the conversation, sees the emoji drawn and answers. An empty message is not sent. Messages that
 * arrive show in the open chat below the earlier ones, in its reopened history oldest first, and on
 * the open message tab. Job 30: losing and regaining the network is broadcast to the app's screens,
 * and the message tab reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    private AppServer server;
    /**
     * Controllers of the screens each test opened, closed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This property is set before the server starts and before any user connects. tearDown
        // does not clear it, so it stays set for later tests in the same JVM.
        System.setProperty("rong.poll.interval", "100");
        server = new AppServer();
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops, because stop logs the chat out and releases
        // the framework that those screens still use.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void textWithEmojiReachesTheOtherUserWhoAnswers() throws Exception {
        final Store.User a = server.connect("13800000001");
        final Store.User b = server.server.getStore().userByPhone("13800000002");

        // A, on the details of B's task, chats with B: the kit's conversation intent
        Store.Task errand = null;
        // B's last task in the store's order; if B had none, errand stays null and errand.id below
        // fails.
        for (Store.Task task : server.server.getStore().tasks) if (task.userId.equals(b.id)) errand = task;
        DetailsHomeActivity details = open(DetailsHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailsHomeActivity.class).putExtra("taskId", errand.id));
        final View shown = details.findViewById(R.id.main);
        // The details screen shows its main view only once it is ready; until waits for that.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getVisibility() == View.VISIBLE;
            }
        }));
        details.findViewById(R.id.dialogue_s).performClick(); // 私信
        // The tap goes through the chat kit, so the intent is checked to resolve to
        // ConversationActivity before it is opened.
        ConversationActivity chat = open(ConversationActivity.class, nextStarted());
        chat.findViewById(R.id.emoji).performClick();
        // Idling lets the emoji panel fill its grid before its cells are read.
        ShadowLooper.idleMainLooper();
        RecyclerView emojis = (RecyclerView) chat.findViewById(R.id.emojis_view);
        assertTrue(emojis.getChildCount() > 0);
        ((TextView) chat.findViewById(R.id.input)).append("你好");
        emojis.getChildAt(0).performClick();
        chat.findViewById(R.id.send).performClick();
        // Sending is asynchronous, so the test waits until the store holds exactly one message
        // from A to B.
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages(a.id, b.id) == 1;
            }
        }));
        assertTrue(last(a.id, b.id).content.contains("你好#[emoji:emoji_smile]#"));

        // B logs in: the main screen and the message tab count the message
        server.connect("13800000002");
        final MainActivity main = open(MainActivity.class, null);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is refreshed on each step, because the unread total can reach the chat
                // only after the main screen opens.
                main.refreshUnreadCount();
                return ((TextView) main.findViewById(R.id.unread_count)).getText().toString().equals("1");
            }
        }));
        main.findViewById(R.id.tab_msg).performClick();
        // The list is reloaded explicitly, so that it shows B's conversations rather than whatever
        // it loaded earlier.
        MsgFragment.getInstance().loadConversations();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) MsgFragment.getInstance().getAdapterView();
        // Two rows: the conversation with A is the second one, and its notify badge carries the
        // unread count.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("1", ((TextView) row.findViewById(R.id.notify)).getText().toString());

        // B opens it, reads the text with the emoji drawn, and answers
        row.findViewById(R.id.click).performClick();
        ConversationActivity reply = open(ConversationActivity.class, nextStarted());
        ListView messages = (ListView) reply.findViewById(R.id.f_adapter_view);
        ShadowLooper.idleMainLooper();
        // The text comes back as a Spanned, and exactly one EmojiSpan means the marker was drawn
        // as a single emoji.
        Spanned text = (Spanned) ((TextView) messages.getChildAt(0).findViewById(R.id.msg)).getText();
        assertEquals(1, text.getSpans(0, text.length(), EmojiSpan.class).length);
        ((TextView) reply.findViewById(R.id.input)).append("好的");
        reply.findViewById(R.id.send).performClick();
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The answer is counted in the other direction, from B to A.
                return messages(b.id, a.id) == 1;
            }
        }));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        Store.User a = server.connect("13800000001");
        Store.User b = server.server.getStore().userByPhone("13800000002");
        ConversationActivity chat = chatWith(b);
        View send = chat.findViewById(R.id.send);
        // Send starts disabled. Typing "x" and then clearing the field must leave it disabled
        // again; the list and the store both stay empty.
        assertFalse(send.isEnabled());
        ((TextView) chat.findViewById(R.id.input)).append("x");
        ((TextView) chat.findViewById(R.id.input)).setText("");
        assertFalse(send.isEnabled());
        assertEquals(0, ((ListView) chat.findViewById(R.id.f_adapter_view)).getCount());
        assertEquals(0, messages(a.id, b.id));
    }

    @Test
    public void losingAndRegainingTheNetworkIsBroadcastAndReloadsTheMessageTab() throws Exception {
        Store.User a = server.server.getStore().userByPhone("13800000001");
        Store.User b = server.connect("13800000002");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_msg).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) MsgFragment.getInstance().getAdapterView();
        // Before anything arrives, the message tab has one row.
        assertEquals(1, list.getAdapter().getItemCount());

        // a message comes in while the network is down
        network(NetworkInfo.State.DISCONNECTED);
        assertTrue(broadcast("bro_net_work_close"));
        // The message is written straight into the store, not posted, so no push reaches the app
        // while the network is down. Only a reload can bring it in.
        Store.ImMessage message = new Store.ImMessage();
        // nextId("im") gives the message its id the same way the server numbers its own.
        message.id = server.server.getStore().nextId("im");
        message.fromUserId = a.id;
        message.targetId = b.id;
        message.conversationType = "PRIVATE";
        message.objectName = "RC:TxtMsg";
        message.content = "{\"content\":\"在吗\"}";
        message.sentTime = System.currentTimeMillis();
        server.server.getStore().imMessages.add(message);

        network(NetworkInfo.State.CONNECTED);
        // Reconnecting must both rebroadcast to the screens and make the tab reload, which grows
        // the list from 1 to 2 rows.
        assertTrue(broadcast("bro_net_work_open"));
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));
    }

    @Test
    public void theChatsGalleryOffersImagesOnlyAsItSendsImageMessages() throws Exception {
        server.connect("13800000001");
        ConversationActivity chat = chatWith(server.server.getStore().userByPhone("13800000002"));
        chat.findViewById(R.id.gallery).performClick();
        ShadowLooper.idleMainLooper();
        // The gallery is only checked as an intent: its config must ask for images, matching the
        // chat's image messages.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(BeanScanFolder.ResType.IMAGE,
                ((ImagePreviewActivity.Config) gallery.getSerializableExtra("config")).getResType());
    }

    @Test
    public void messagesThatArriveShowInTheOpenChatAndItsHistoryInOrder() throws Exception {
        Store.User wang = server.connect("13800000003");
        Store.User jie = server.server.getStore().userByPhone("13800000002");
        ConversationActivity chat = chatWith(jie);
        ((TextView) chat.findViewById(R.id.input)).append("到哪了");
        chat.findViewById(R.id.send).performClick();
        // One message is sent from the open chat and two are replies posted by the other user, so
        // the list ends at 3 rows in that order.
        server.say(jie, wang, "快到了");
        server.say(jie, wang, "在门口");
        final ListView list = (ListView) chat.findViewById(R.id.f_adapter_view);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        }));
        assertEquals(Arrays.asList("到哪了", "快到了", "在门口"), texts(list));

        // reopened, the history reads oldest to newest
        ListView history = (ListView) chatWith(jie).findViewById(R.id.f_adapter_view);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("到哪了", "快到了", "在门口"), texts(history));
    }

    @Test
    public void aVoiceMessageThatArrivesDoesNotBreakTheOpenChat() throws Exception {
        Store.User wang = server.connect("13800000003");
        Store.User jie = server.server.getStore().userByPhone("13800000002");
        ConversationActivity chat = chatWith(jie);
        // 阿杰's own chat client sends a voice message, then a text
        server.send(jie, wang, "RC:VcMsg", "{\"uri\":\"file:///voice.amr\",\"duration\":3}");
        server.say(jie, wang, "听到了吗");
        final ListView list = (ListView) chat.findViewById(R.id.f_adapter_view);
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        }));
        assertEquals("听到了吗", texts(list).get(1));
    }

    @Test
    public void aMessageThatArrivesShowsOnTheOpenMessageTab() throws Exception {
        Store.User wang = server.connect("13800000003");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.tab_msg).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView list = (RecyclerView) MsgFragment.getInstance().getAdapterView();
        server.say(server.server.getStore().userByPhone("13800000002"), wang, "在吗");
        assertTrue(AppServer.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list can reach two rows before the new one is bound, so the sender's name is
                // waited for too.
                return list.getChildCount() == 2 && AppServer.find(list.getChildAt(1), "阿杰") != null;
            }
        }));
        View row = list.getChildAt(1);
        assertEquals("在吗", ((TextView) row.findViewById(R.id.summary)).getText().toString());
        // The new row shows the text as its summary and one unread message.
        assertEquals("1", ((TextView) row.findViewById(R.id.notify)).getText().toString());
    }

    /** The texts the chat shows, top to bottom. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so this lists the visible rows and not the whole
            // adapter.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.msg)).getText().toString());
        }
        return texts;
    }

    /** The system's connectivity broadcast for a Wi-Fi network in that state. */
    private static void network(NetworkInfo.State state) {
        // A Wi-Fi NetworkInfo whose detailed state matches the state: CONNECTED when connected,
        // DISCONNECTED otherwise; it is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Idling delivers the broadcast to the app's receivers before the caller checks what they
        // sent.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the app broadcast that message to its screens. */
    private static boolean broadcast(String filter) {
        // Every broadcast sent during the test is scanned, so a match from any earlier point also
        // counts.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (filter.equals(intent.getStringExtra("filter"))) return true;
        }
        return false;
    }

    private int messages(String from, String to) {
        int count = 0;
        // Only messages from from to to are counted; replies the other way are not.
        for (Store.ImMessage message : server.server.getStore().imMessages) {
            if (from.equals(message.fromUserId) && to.equals(message.targetId)) count++;
        }
        return count;
    }

    private Store.ImMessage last(String from, String to) {
        Store.ImMessage found = null;
        // The last match in the store's list order wins, or null if none match.
        for (Store.ImMessage message : server.server.getStore().imMessages) {
            if (from.equals(message.fromUserId) && to.equals(message.targetId)) found = message;
        }
        return found;
    }

    /** Opens the chat with that user as the chat kit does. */
    private ConversationActivity chatWith(Store.User user) {
        // The kit builds and starts the chat intent, just as a tap in the app would.
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), user.id, user.name);
        return open(ConversationActivity.class, nextStarted());
    }

    /** The next screen started, checked to be what the manifest resolves its intent to. */
    private Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the manifest, so an intent the kit builds that does not
        // reach ConversationActivity fails here.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        return intent;
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that tearDown can pause, stop and destroy it.
        started.add(controller);
        return controller.get();
    }
}
