// Stand-in for Rong IM's io.rong.imkit.fragment.ConversationFragment (Rong IM kit): the kit's chat
// screen for the conversation its URI names (rong://<package>/conversation/<type>?targetId=..).
// Built in code: the messages, oldest first, as "name: text" lines, and an input with a send
// button. It loads the local history, marks the conversation read, shows arriving messages and
// sends text through RongIMClient.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Uri uri;
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<String> adapter;
    /** Ids of the messages on screen, so none shows twice. */
    private final Set<Integer> shown = new HashSet<>();

    private final RongIMClient.OnReceiveMessageListener receiver = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            if (adapter == null || !message.getTargetId().equals(targetId)) return false;
            if (shown.add(message.getMessageId())) adapter.add(line(message));
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
            return true;
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        Button send = new Button(getActivity());
        send.setText("发送");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.isEmpty()) return;
                Message message = new Message();
                message.setConversationType(type);
                message.setTargetId(targetId);
                message.setContent(TextMessage.obtain(text));
                RongIMClient.getInstance().sendMessage(message, text, null, null, null);
                shown.add(message.getMessageId());
                adapter.add(line(message));
                input.setText("");
            }
        });

        RongIMClient.addOnReceiveMessageListener(receiver);
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // newest first from the client: put them, oldest first, before what came since
                int position = 0;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (shown.add(messages.get(i).getMessageId())) adapter.insert(line(messages.get(i)), position++);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeOnReceiveMessageListener(receiver);
        super.onDestroyView();
    }

    private static String line(Message message) {
        String sender = message.getSenderUserId();
        UserInfo info = RongContext.getInstance().getUserInfoFromCache(sender);
        if (sender != null && sender.equals(RongIM.getInstance().getCurrentUserId())) sender = "我";
        else if (info != null) sender = info.getName();
        MessageContent content = message.getContent();
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent()
                : content instanceof ImageMessage ? "[图片]" : "[" + content.getObjectName() + "]";
        return sender + ": " + text;
    }
}
