/*
 * Chat screen for one RongIM conversation. It loads the conversation's history into a list that
 * uses four row layouts (text or image, sent by the current user or by the other side) and sends
 * text and image messages, appending each one locally as soon as it is sent. The input area is
 * shared by the soft keyboard, an emoji panel and a record panel. onGlobalLayout measures the
 * keyboard height and stores it in preferences, and the panel is sized to that height so both
 * occupy the same space. The inputMode and animating fields carry the shared state, and most
 * transitions do nothing while animating is set. The conversation must be set through newInstance
 * or setUri before the view is created, because initViews reads it immediately.
 */
package com.lordalix.help.fragment.msg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivovel.activity.GalleryActivity;
import com.mivovel.activity.ImagePreviewActivity;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.BeanScanFolder;
import com.mivovel.bean.Path;
import com.mivovel.content.SharedPreferences;
import com.mivovel.io.StringUtils;
import com.mivovel.media.ImageUtils;
import com.mivovel.utils.Log;
import com.mivovel.view.Button;
import com.mivovel.view.EditText;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.TextView;
import com.mivovel.view.ViewUtils;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.EmojiAdapter;
import com.lordalix.help.bean.Emoji;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.utils.EmojiUtils;
import com.lordalix.help.utils.SystemSetting;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.fragment_conversation)
public class ConversationFragment  extends BASEFragment implements TextWatcher, View.OnFocusChangeListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, EmojiAdapter.OnEmojiClickListener {
    /**
     * Passed as the count to getHistoryMessages, so at most this many past messages are requested
     * in one load.
     */
    private static final int MAX_HISTORY_COUNT = 1000;
    /**
     * The four row types use the values 0 to 3, matching getViewTypeCount, since a ListView
     * adapter needs types in the range 0 to count minus 1.
     */
    private static final int TYPE_TEXT_SELF = 0;
    private static final int TYPE_TEXT_TARGET = 1;
    private static final int TYPE_IMAGE_SELF = 2;
    private static final int TYPE_IMAGE_TARGET = 3;
    /**
     * Static, so it is filled once per process by EmojiLoader and shared by every fragment's emoji
     * grid.
     */
    private static ArrayList<Emoji> emojis = new ArrayList<>();
    private static Object emojiLock = new Object();
    private static boolean emojiLoadStarted;
    /**
     * Set after the first focus request from onGlobalLayout, so the input field is asked for focus
     * at most once per fragment.
     */
    private boolean focusRequested;
    /**
     * Guard shared by the show, hide and reset paths and by clicks and back handling. It is
     * cleared either by an animator listener or by a runnable posted for the window animation
     * duration.
     */
    private boolean animating;
    /**
     * Set on every ACTION_MOVE by whether the finger has left the record button, then read on
     * ACTION_UP or ACTION_CANCEL.
     */
    private boolean cancelSend;
    private Conversation conversation;
    private SharedPreferences preferences;
    @ViewInject(R.id.input)
    private EditText inputEdit;
    @ViewInject(R.id.send)
    private Button sendButton;
    @ViewInject(R.id.emoji)
    private ImageView emojiButton;

    @ViewInject(R.id.record)
    private ImageView recordButton;
    @ViewInject(R.id.gallery)
    private ImageView galleryButton;
    @ViewInject(R.id.camera)
    private ImageView cameraButton;
    @ViewInject(R.id.location)
    private ImageView locationButton;
    @ViewInject(R.id.touch_record)
    private ImageButton touchRecordButton;
    @ViewInject(R.id.panel)
    private FrameLayout panel;
    @ViewInject(R.id.panel_record)
    private LinearLayout recordPanel;
    @ViewInject(R.id.panel_emoji)
    private LinearLayout emojiPanel;
    @ViewInject(R.id.conversation_option_bar)
    private LinearLayout optionBar;
    @ViewInject(R.id.record_status)
    private TextView recordStatusText;
    @ViewInject(R.id.record_time)
    private TextView recordTimeText;
    @ViewInject(R.id.emojis_view)
    private RecyclerView emojiRecycler;
    /**
     * The current occupant of the input area. INPUT_METHOD means the soft keyboard is showing, and
     * NONE means nothing is.
     */
    private InputMode inputMode = InputMode.NONE;

    /**
     * Keyboard height in pixels, restored from preferences in initViews and updated by
     * onGlobalLayout. It stays 0 until a keyboard has been measured.
     */
    private int inputHeight;

    /**
     * Starts at -1 so the first layout pass, whose size is normally 0 or more, is always handled.
     */
    private int lastLayoutHeight = -1;

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object data, int type) {
        bindMessageItem((ViewHolder) holder, position, (Message)data, type);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int type)
    {
        // Row creation is routed here so that each view type gets its own layout.
        return createMessageViewHolder(parent, position, type);
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        initViews();
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(String msg) {

        // The message is added to the adapter before the send result arrives, so it appears at
        // once. Both callbacks only log the outcome.
        final Message message = new Message();
        message.setContent(TextMessage.obtain(msg));
        message.setTargetId(getConversation().getTargetId());
        message.setConversationType(getConversation().getConversationType());
        message.setSenderUserId(RongIM.getInstance().getCurrentUserId());
        message.setSentTime(System.currentTimeMillis());
        getAbsAdapter().add(message);
        RongIMClient.getInstance().sendMessage(message, msg, "推送消息", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                Log.d("消息发送成功：" + integer);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Log.d("消息发送失败：" + errorCode);
            }
        }, null);
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage2(String path) {

        final Message message = new Message();

        // The image is referenced by a file URI built from the path, as returned by the gallery
        // broadcast.
        Uri localUri = Uri.fromFile(new File(path));
        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setLocalUri(localUri);

        message.setContent(imageMessage);
        message.setTargetId(getConversation().getTargetId());
        message.setConversationType(getConversation().getConversationType());
        message.setSenderUserId(RongIM.getInstance().getCurrentUserId());
        message.setSentTime(System.currentTimeMillis());
        getAbsAdapter().add(message);
        RongIMClient.getInstance().sendImageMessage(message, "推送", "推送消息", new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(Message message) {
                Log.d("图片发送成功：" + message);
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
        ((ListView) getAdapterView()).setSelection(getAbsAdapter().getCount());
    }

    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Classifies a row by content class and by whether the sender id equals the current user
        // id. Content of any other class falls back to TYPE_TEXT_SELF, and bindMessageItem then
        // shows empty text for it.
        Message message = (Message) getAbsAdapter().getItemData(position);
        MessageContent content = message.getContent();
        boolean isSelfMessage = message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId());
        if(content instanceof TextMessage) {
            return isSelfMessage ? TYPE_TEXT_SELF : TYPE_TEXT_TARGET;
        } else if(content instanceof ImageMessage) {
            return isSelfMessage ? TYPE_IMAGE_SELF : TYPE_IMAGE_TARGET;
        }
        return TYPE_TEXT_SELF;
    }

    public void bindMessageItem(final ViewHolder holder, int position, Message data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        // The avatar uses the default avatar drawable for both the loading and the failure state,
        // center-cropped.
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setLoadingDrawableId(R.drawable.ic_default_avatar);
        builder.setFailureDrawableId(R.drawable.ic_default_avatar);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageUtils.get().display(holder.avatarView, "", builder.build());
        switch (viewType) {
            case TYPE_TEXT_TARGET:
            case TYPE_TEXT_SELF:
                // The type check is needed because non-text content also maps to a text row type;
                // in that case the text is cleared so a recycled row does not show old text.
                if (data.getContent() instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) data.getContent();
                    // Emoji names in the text are turned into image spans before display.
                    holder.messageText.setText(EmojiUtils.toEmojiSpanString(textMessage.getContent()));
                } else holder.messageText.setText("");
                break;
            case TYPE_IMAGE_SELF:
            case TYPE_IMAGE_TARGET:
                ImageMessage imageMessage = (ImageMessage) data.getContent();
                // Image rows display from the message's local URI.
                ImageUtils.get().display(holder.imageView, imageMessage.getLocalUri().toString());
                break;
        }
    }

    public ViewHolder createMessageViewHolder(ViewGroup parent, int position, int type) {
        int layoutId = 1;
        switch (type) {
            case TYPE_TEXT_SELF:
                layoutId = R.layout.item_text_msg;
                break;
            case TYPE_TEXT_TARGET:
                layoutId = R.layout.item_text_msg_target;
                break;
            case TYPE_IMAGE_SELF:
                layoutId = R.layout.item_image_msg;
                break;
            case TYPE_IMAGE_TARGET:
                layoutId = R.layout.item_image_msg_target;
                break;
        }
        // The holder looks up only the views of its own type, so a row inflated for text has no
        // image view and the reverse.
        return new ViewHolder(getData().inflate(layoutId), type);
    }

    /**
     * 获取历史消息
     */
    private void loadHistoryMessages() {
        // History is requested from the conversation's latest message id onward, up to
        // MAX_HISTORY_COUNT messages. On success every returned message is appended and the list
        // is scrolled to the last row, and errors are ignored.
        final String targetId = getConversation().getTargetId();
        final int latestMessageId = getConversation().getLatestMessageId();
        RongIMClient.getInstance().getHistoryMessages(
                getConversation().getConversationType(),
                targetId, latestMessageId, MAX_HISTORY_COUNT, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        List<Message> messages = (List<Message>) o;
                        Log.d("messages = " + messages);
                        if(messages != null) getAbsAdapter().add((ArrayList) messages);
                        ((ListView)getAdapterView()).setSelection(getAbsAdapter().getCount());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    @Override
    public void onBroadcastMessage(Context context, Intent data, String tag) {
        super.onBroadcastMessage(context, data, tag);
        Log.i("filter " + tag);
        // Incoming messages are added only when their target id equals this conversation's target.
        // A gallery selection sends the first path in the list as an image.
        switch (tag){
            case "bro_message":
                Message message = (Message) data.getParcelableExtra("intent_data");
                if (message.getTargetId().equals(getConversation().getTargetId())) getAbsAdapter().add(message);
                break;
            case "GalleryListActivity_broadcast_selected":
                ArrayList list = (ArrayList) data.getSerializableExtra("intent_data");
                sendImageMessage2((String) list.get(0));
                break;
        }
        // The toast is shown for every incoming message, including those for other conversations
        // that were not added above.
        if(tag.equals("bro_message")) {
            showToast("收到消息:" + tag);
        }
    }

    /**
     * Used when the user taps the input field while a panel is open. ADJUST_NOTHING keeps the
     * window from resizing while the keyboard comes up over the panel's space. After one window
     * animation duration the panels are hidden and ADJUST_RESIZE is restored.
     */
    private void resetPanels() {
        if(!animating) {
            animating = true;
            final Window window = getActivity().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    emojiButton.setImageResource(R.drawable.ic_conversation_option_emoji);
                    recordButton.setImageResource(R.drawable.ic_conversation_option_record);
                    emojiPanel.setVisibility(View.INVISIBLE);
                    recordPanel.setVisibility(View.INVISIBLE);
                    panel.setVisibility(View.GONE);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    animating = false;
                }
            }, SystemSetting.getWindowAnimationDuration());
        }
    }

    /**
     * Delayed by half the window animation duration so the selection is set after the layout has
     * started to settle around the keyboard.
     */
    private void scrollToBottom() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                ((ListView)getAdapterView()).setSelection(getAbsAdapter().getCount());
            }
        }, SystemSetting.getWindowAnimationDuration()/2);
    }

    /**
     * Only the keyboard state is cleared here. An open emoji or record panel keeps its mode when
     * the keyboard closes.
     */
    private void resetInputMode() {
        if (inputMode == InputMode.INPUT_METHOD) inputMode = InputMode.NONE;
    }

    private void initEmojiGrid() {
        // Seven emoji per row.
        emojiRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        EmojiAdapter adapter =new EmojiAdapter(emojiRecycler, this);
        adapter.add(emojis);
        emojiRecycler.setAdapter(adapter);
    }

    @Override
    public void onEmojiSelected(String value) {
        Editable text;
        int curIndex;
        text = inputEdit.getText();
        curIndex = Selection.getSelectionStart(text);
        text.insert(curIndex, value);
    }

    @Override
    public void onGlobalLayout() {
        // The keyboard height is the root view height minus the bottom of the visible frame. For
        // example, a root 1920 high with a visible bottom of 1200 gives 720.
        Rect r = new Rect();
        View rootView = getActivity().getWindow().getDecorView().getRootView();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getHeight();
        int size = screenHeight - r.bottom;
        // Layouts that do not change the size are skipped, so the work runs only when the keyboard
        // appears, disappears or changes height.
        if (lastLayoutHeight != size) {
            lastLayoutHeight = size;
            boolean visible = size > 0;
            if (visible) {
                // A new non-zero height is saved and applied to the panel so the next panel opens
                // at the keyboard's height, and the list is scrolled to the bottom.
                if (inputHeight == 0 || inputHeight != size) {
                    inputHeight = size;
                    preferences.saveData("inputHeight", inputHeight);
                    applyInputHeight();
                }
                scrollToBottom();
            } else if (inputHeight == 0 && !focusRequested){
                focusRequested = true;
                inputEdit.setFocusable(true);
                inputEdit.setFocusableInTouchMode(true);
                inputEdit.requestFocus();
            }
            else resetInputMode();
            Log.d("Keyboard Size:" + size);
        }
    }

    @Override
    public void onHandlerMessage(int what, Bundle data, int msg1, int msg2, Object obj, android.os.Message msg) {
        super.onHandlerMessage(what, data, msg1, msg2, obj, msg);
        switch(what) {
            // Record timer tick: each message posts the next one a second later with arg1
            // increased by one, and the text shows the formatted count. The chain stops when
            // removeMessage(101) runs on release.
            case 101:
                android.os.Message message = new android.os.Message();
                message.arg1 = msg.arg1+1;
                recordTimeText.setText(StringUtils.formatTime(message.arg1));
                message.what = 101;
                sendMessage(message, 1000L);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for the record button consumes ACTION_DOWN, so the button also receives
        // the MOVE, UP and CANCEL events of the gesture.
        if (v.getId() == R.id.touch_record) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchRecordButton.setPressed(true);
                    recordTimeText.setVisibility(View.VISIBLE);
                    recordStatusText.setText("抬起手指发送，移出按钮区域可取消");
                    sendMessage(101);
                    cancelSend = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    removeMessage(101);
                    touchRecordButton.setPressed(false);
                    recordStatusText.setText("按下开始录音");
                    recordTimeText.setText("00:00");
                    recordTimeText.setVisibility(View.INVISIBLE);
                    // Releasing outside the button only shows the cancel toast.
                    if (cancelSend) showToast("取消发送");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The hit box spans 0 to width horizontally and 0 to height vertically, and it
                    // is compared against the event coordinates, which are relative to the button.
                    float pointX = event.getX();
                    float pointY = event.getY();
                    boolean out = pointX < 0 || pointX > touchRecordButton.getWidth() || pointY < 0 || pointY > touchRecordButton.getHeight();
                    cancelSend = out;
                    if (cancelSend) recordStatusText.setText("抬起手指取消，移回按钮区域可继续");
                    else recordStatusText.setText("抬起手指发送，移出按钮区域可取消");
                    break;
            }
            return true;
        } else if (v.getId() == R.id.f_adapter_view) {
            // Returns false afterwards so the list still receives the touch and can scroll.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideInputPanels();
            }
        } else if(v.getId() == R.id.input && event.getAction() == MotionEvent.ACTION_DOWN) {
            // While a panel animation runs, the touch is consumed and the field is disabled and
            // re-enabled.
            if (animating) {
                inputEdit.setEnabled(false);
                inputEdit.setEnabled(true);
                return true;
            } else {
                // An open panel is reset, and the mode becomes INPUT_METHOD because the touch will
                // raise the keyboard.
                if (inputMode == InputMode.EMOJI || inputMode == InputMode.RECORD) resetPanels();
                inputMode = InputMode.INPUT_METHOD;
            }
        }
        return false;
    }

    /**
     * Switches from the current mode to an emoji or record panel. Coming from the keyboard, the
     * keyboard is hidden under ADJUST_NOTHING and the same-sized panel takes its place without
     * moving the option bar. Coming from nothing, the option bar slides up by inputHeight while
     * fading in. Switching from one panel to the other runs no animation.
     */
    private void showPanel(final InputMode mode) {
        if (animating) return;
        animating = true;
        final Window window = getActivity().getWindow();
        int duration = SystemSetting.getWindowAnimationDuration();
        switch (inputMode) {
            case INPUT_METHOD:
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                ViewUtils.get().hideSoftKeyboard(inputEdit);
                break;
            default:
                if (panel.getVisibility() != View.VISIBLE) {
                    int fromY = (int) optionBar.getY();
                    // Example: with the bar at y 1700 and inputHeight 720, the bar moves to 980,
                    // making room for the panel below it.
                    int toY = fromY - inputHeight;
                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(optionBar, "alpha", 0f, 1f);
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(optionBar, "y", fromY, toY);
                    set.setDuration(duration);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.play(animator);
                    set.play(animator1);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Both the animation listener and the posted runnable clear animating.
                            // Whichever runs first re-enables input.
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            animating = false;
                        }
                    });
                    set.start();
                }


                break;
        }
        // Both panels are reset before the chosen one is made visible, so at most one panel and
        // one pressed icon show at a time.
        panel.setVisibility(View.VISIBLE);
        emojiButton.setImageResource(R.drawable.ic_conversation_option_emoji);
        recordButton.setImageResource(R.drawable.ic_conversation_option_record);
        emojiPanel.setVisibility(View.INVISIBLE);
        recordPanel.setVisibility(View.INVISIBLE);
        switch (mode) {
            case EMOJI:
                emojiPanel.setVisibility(View.VISIBLE);
                emojiButton.setImageResource(R.drawable.ic_conversation_option_emoji_press);
                break;
            case RECORD:
                recordPanel.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.ic_conversation_option_record_press);
                break;
        }
        postRunnable(new Runnable() {
            @Override
            public void run() {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                animating = false;
            }
        }, duration);
        // The mode is updated at once, even though the window mode is restored later.
        inputMode = mode;
    }

    /**
     * Closes whatever occupies the input area. The keyboard is always asked to hide. When a panel
     * was open, the option bar slides down by inputHeight. The mode then ends as NONE. A call
     * while animating does nothing.
     */
    private void hideInputPanels() {
        if (animating) return;

        ViewUtils.get().hideSoftKeyboard(inputEdit);

        if (inputMode == InputMode.EMOJI || inputMode == InputMode.RECORD) {
            animating = true;
            int fromY = (int) optionBar.getY();
            int toY = fromY + inputHeight;
            int duration = SystemSetting.getWindowAnimationDuration();

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator animator = ObjectAnimator.ofFloat(optionBar, "alpha", 0f, 1f);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(optionBar, "y", fromY, toY);
            set.setDuration(duration);
            set.setInterpolator(new DecelerateInterpolator());
            set.play(animator);
            set.play(animator1);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                }
            });
            set.start();
        }
        // ADJUST_RESIZE is restored so the keyboard resizes the window again the next time it
        // appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        panel.setVisibility(View.GONE);
        emojiButton.setImageResource(R.drawable.ic_conversation_option_emoji);
        recordButton.setImageResource(R.drawable.ic_conversation_option_record);
        emojiPanel.setVisibility(View.INVISIBLE);
        recordPanel.setVisibility(View.INVISIBLE);
        inputMode = InputMode.NONE;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Clicks are ignored while a transition runs.
        if (animating) return;
        long delay = 0L;
        // When the keyboard is up, gallery and camera launches wait one window animation duration
        // so the keyboard can hide first.
        if (inputMode == InputMode.INPUT_METHOD) delay = SystemSetting.getWindowAnimationDuration();
        switch (v.getId()) {
            case R.id.send:
                // The text is sent as typed, then the list jumps to the end and the field is
                // cleared, which disables send through afterTextChanged.
                sendTextMessage(getInputText());
                ((ListView) getAdapterView()).setSelection(getAbsAdapter().getCount());
                inputEdit.setText("");
                break;
            case R.id.emoji:
                // Tapping the icon of the panel that is already open closes it. Otherwise that
                // panel is shown.
                if (emojiPanel.getVisibility() == View.VISIBLE) hideInputPanels();
                else showPanel(InputMode.EMOJI);
                break;
            case R.id.record:
                if (recordPanel.getVisibility() == View.VISIBLE) hideInputPanels();
                else showPanel(InputMode.RECORD);
                break;
            case R.id.gallery:
                hideInputPanels();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        // Opens the gallery for a single image with a custom confirm label. The
                        // choice comes back as the gallery selection broadcast handled in
                        // onBroadcastMessage.
                        ImagePreviewActivity.Config config = new ImagePreviewActivity.Config();
                        config.setGalleryType(ImagePreviewActivity.GalleryType.SELECT_SINGLE);
                        config.setMustOriginal(false);
                        config.setSureText("发送");
                        config.setShowInfoPath(true);
                        config.setResType(BeanScanFolder.ResType.IMAGE);
                        intent.putExtra("config", config);
                        startActivity(intent);
                    }
                }, delay);
                break;
            case R.id.camera:
                hideInputPanels();
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        openCamera("photo");
                    }
                }, delay);
                break;
        }
    }

    private boolean isPanelShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }
    private void initViews() {
        // The stored keyboard height must be read before applyInputHeight so the panel starts at
        // the last measured size.
        preferences = new SharedPreferences();
        inputHeight = preferences.readData("inputHeight", 0);
        setDefaultBroadcastTag("dfd");
        applyInputHeight();
        // Reads the conversation, so it must be set before the view is created.
        setTitle(getConversation().getSenderUserName());
        loadHistoryMessages();
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        getTitleLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInputPanels();
            }
        });
        sendButton.setOnClickListener(this);
        inputEdit.addTextChangedListener(this);
        emojiButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        inputEdit.setOnTouchListener(this);
        touchRecordButton.setOnTouchListener(this);
        // Registers the keyboard measurement that drives inputHeight.
        inputEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);
        initEmojiGrid();
    }

    /**
     * Returns true only when no transition runs and nothing occupies the input area. Otherwise it
     * either does nothing while animating or closes the keyboard or panel, and returns false.
     */
    public boolean handleBackPressed() {
        if (animating) return false;
        if (inputMode != InputMode.NONE) {
            hideInputPanels();
            return false;
        }
        return true;
    }

    private void updateSendButtonState() {
        String value = getInputText();
        // Send is enabled for any non-empty text, including text of only spaces.
        sendButton.setEnabled(!value.equals(""));
    }

    /**
     * Resolves each name in the emojis string array to a drawable id of the same name in the app
     * package. getIdentifier returns 0 for a name with no drawable. Entries are appended in array
     * order to the static list.
     */
    private class EmojiLoader implements Runnable {

        @Override
        public void run() {
            Resources res = BaseData.get().getContext().getResources();
            String[] baseName = res.getStringArray(R.array.emojis);
            for (int i = 0; i < baseName.length; i++) {
                String name = baseName[i];
                int id = res.getIdentifier(name, "drawable", Path.get().PACKAGE_NAME);
                Emoji emoji = new Emoji(name, id);
                emojis.add(emoji);
            }
        }
    }

    private void applyInputHeight() {
        // The panel keeps its layout height until a keyboard height is known. After that, the
        // width is -1 (MATCH_PARENT) and the height is the keyboard height.
        if (inputHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, inputHeight);
            panel.setLayoutParams(params);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passes only the newly inserted characters to EmojiUtils. For example, typing one
        // character at index 5 gives subSequence(5, 6), and a deletion gives an empty sequence.
        EmojiUtils.updateEmojiContext(inputEdit.getText(), s.subSequence(start, start + count));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-evaluated after every edit, including the clear after sending.
        updateSendButtonState();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) ViewUtils.get().hideSoftKeyboard(inputEdit);
        else ViewUtils.get().showSoftKeyboard(inputEdit);
    }

    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        hideInputPanels();
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    private enum InputMode {NONE, EMOJI, RECORD, INPUT_METHOD}

    /**
     * 会话界面按融云的会话 URI (rong://<package>/conversation/<type>?targetId=..) 给出会话
     */
    public void setUri(Uri uri) {
        conversation = new Conversation();
        // The last path segment is upper-cased to match the enum constant names, so "private"
        // becomes PRIVATE. valueOf throws IllegalArgumentException when there is no match.
        conversation.setConversationType(Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US)));
        conversation.setTargetId(uri.getQueryParameter("targetId"));
    }

    /**
     * The conversation is set here or by setUri. Title, history and sending all read it.
     */
    public static synchronized ConversationFragment newInstance(Conversation conversation) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.conversation = conversation;
        return fragment;
    }

    /**
     * The emoji list is static and shared by all instances. It is loaded on a background thread
     * only when empty, and only if no loader has been started yet, checked under emojiLock.
     */
    public ConversationFragment() {
        if (emojis.size() <= 0) {
            synchronized (emojiLock){
                if(!emojiLoadStarted) {
                    emojiLoadStarted = true;
                    new Thread(new EmojiLoader()).start();
                }
            }
        }
    }
    /**
     * Holds the avatar view and either the text view or the image view, depending on the row type
     * it was created for. The other view stays null.
     */
    public static class ViewHolder extends com.mivovel.adapter.ViewHolder
    {

        private RoundImageView avatarView;

        private TextView messageText;

        private ImageView imageView;

        public ViewHolder(View convertView, int type)
        {
            super(convertView, type);
            avatarView = (RoundImageView)convertView.findViewById(R.id.avatar);
            switch (type)
            {
                case TYPE_TEXT_SELF:
                case TYPE_TEXT_TARGET:
                    messageText = (TextView)convertView.findViewById(R.id.msg);
                    break;
                case TYPE_IMAGE_SELF:
                case TYPE_IMAGE_TARGET:
                    imageView = (ImageView)convertView.findViewById(R.id.image);
                    break;
            }
        }
    }
}
