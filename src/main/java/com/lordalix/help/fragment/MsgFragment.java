package com.lordalix.help.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivovel.media.ImageUtils;
import com.mivovel.utils.Log;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.window.interaction.SimpleMenuDialog;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.APP;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.activity.AccountNoticeActivity;
import com.lordalix.help.activity.MessageNoticeActivity;
import com.lordalix.help.activity.NearbyOrderActivity;
import com.lordalix.help.activity.SearchMsgActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.utils.HUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation list in which row 0 is always the option bar, backed by an empty placeholder
 * Conversation, and every later row is a private conversation from RongIM.
 */
@ContentView(R.layout.fragment_msg)
public class MsgFragment extends BASEFragment {

	private static MsgFragment instance;

	@Override
	public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int pos, Object o, int type) {
		// The holder is always one made by createViewHolder, so the cast to this class's
		// ViewHolder holds.
		bindConversation((ViewHolder) holder, pos, (Conversation) o, type);
	}

	@Override
	public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType, int pos) {
		return createViewHolder(parent, viewType, pos);
	}

	/**
	 * Lazily creates one shared fragment on first call and returns that same object afterwards.
	 */
	public static MsgFragment getInstance() {
		if (instance == null) {
			synchronized (MsgFragment.class) {
				if (instance == null) {
					instance = new MsgFragment();
				}
			}
		}
		return instance;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.message));
		((RecyclerView) getAdapterView()).setLayoutManager(new GridLayoutManager(getActivity(), 1));
		// Placeholder for row 0 so the option bar takes the first position before any
		// conversations load.
		getRecAdapter().add(new Conversation());
		InputProvider.ExtendProvider[] provider = {
				new CameraInputProvider(RongContext.getInstance()),//相机
				new ImageInputProvider(RongContext.getInstance()),//图片选择
				new LocationInputProvider(RongContext.getInstance()),//位置
		};
		// Replaces the extension panel of every private chat with exactly camera, image picker and
		// location.
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
		loadConversations();
	}

	@Override
	public int getItemViewType(int pos) {
		// Type 0 is the option bar and type 1 a conversation; bindConversation only binds type 1.
		return pos == 0 ? 0 : 1;
	}

	public void bindConversation(final ViewHolder holder, final int index, final Conversation conversation, int type) {
		final String userName;
		final String userId;
		final int unreadNums;
		// Type 0 needs no binding because its ViewHolder wires its buttons in the constructor.
		switch (type) {
			case 1:
				userId = conversation.getTargetId();
				final UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(userId);
				// On a cache miss the provider is asked for the user, and the row shows the id and
				// default avatar until a reload rebinds it.
				if(userInfo == null){
					APP.getUserInfoProvider().getUserInfo(userId);
					holder.avatar.setImageResource(R.drawable.ic_default_avatar);
					userName = userId;
				}else{
					userName = userInfo.getName();
					ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
					builder.setLoadingDrawableId(R.drawable.ic_default_avatar);
					builder.setFailureDrawableId(R.drawable.ic_default_avatar);
					ImageUtils.get().display(holder.avatar, "" + userInfo.getPortraitUri().toString(), builder.build());
				}
				MessageContent mc = conversation.getLatestMessage();
				// Message types not listed below leave the summary empty and are only logged.
				CharSequence content = "";
				if (mc instanceof TextMessage) {
					TextMessage message = (TextMessage) mc;
					content = message.getContent();
				} else if (mc instanceof ImageMessage) {
					content = Html.fromHtml(getActivity().getString(R.string.msg_img));
				} else if (mc instanceof LocationMessage) {
					LocationMessage message = (LocationMessage) mc;
					content = Html.fromHtml(String.format(getActivity().getString(R.string.msg_loc), message.getPoi()));
				} else if (mc instanceof RecallNotificationMessage) {
					RecallNotificationMessage message = (RecallNotificationMessage) mc;
					// The current user's id is turned into a string before comparing, so the
					// recall reads as "you" only when the operator matches it.
					content = Html.fromHtml(("" + UserSession.getInstance().getUserId()).equals(message.getOperatorId()) ?
							getActivity().getString(R.string.you_withdrew_message) : getActivity().getString(R.string.target_withdrew_message));
				} else if (mc instanceof VoiceMessage) {
					VoiceMessage message = (VoiceMessage) mc;
					// The duration is followed by a double quote, e.g. 5 gives " 5\"".
					content = Html.fromHtml(String.format(getActivity().getString(R.string.msg_voc), " " + message.getDuration() + "\""));
				} else {
					Log.d("mc = " + mc);
				}
				holder.summaryView.setText(content);
				holder.nameView.setText(userName);

				// Shows whichever time is later, e.g. received 1000 and sent 1500 gives 1500.
				long sentTime = Math.max(conversation.getReceivedTime(), conversation.getSentTime());
				unreadNums = conversation.getUnreadMessageCount();
				// INVISIBLE keeps the badge's space in the layout, and 680 ms later the host,
				// which must be MainActivity, recomputes the total unread count.
				if (unreadNums <= 0) {
					holder.notifyView.setVisibility(View.INVISIBLE);
					postRunnable(new Runnable() {
						@Override
						public void run() {
							((MainActivity) getActivity()).refreshUnreadCount();
						}
					}, 680L);
				} else {
					// Caps the badge text, e.g. 150 shows "99+" while 99 shows "99".
					String unreadCount = unreadNums > 99 ? "99+" : String.valueOf(unreadNums);
					holder.notifyView.setVisibility(View.VISIBLE);
					holder.notifyView.setText(unreadCount);
				}
				holder.dateView.setText(HUtils.getTimeString(sentTime));
				holder.clickView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), userName);
							// Zeroing the local count hides the badge on the next bind without
							// reloading the list from RongIM.
							conversation.setUnreadMessageCount(0);
							getRecAdapter().notifyDataSetChanged();
						}
					}
				});
				holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						SimpleMenuDialog dialog = new SimpleMenuDialog(getActivity(), getActivity().getString(R.string.delete));
						dialog.setTitle(String.format(getActivity().getString(R.string.sure_del_msg_rec), userName));
						dialog.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {
								// The dialog holds a single delete item, so only position 0 acts.
								switch (pos) {
									case 0:
										conversation.setUnreadMessageCount(0);
										RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback() {
											@Override
											public void onSuccess(Object o) {
												// The result flag is ignored and the total unread
												// count is refreshed on any success.
												refreshAfterRemove((Boolean) o);
											}

											public void refreshAfterRemove(Boolean result) {
												((MainActivity) getActivity()).refreshUnreadCount();
											}

											@Override
											public void onError(RongIMClient.ErrorCode errorCode) {

											}
										});
										// remove the conversation's own row, not the dialog item's position
										getRecAdapter().remove(index);
										break;
								}
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(true);
						return true;
					}
				});
				break;
		}
	}

	/**
	 * Chooses the layout by pos, and pos is also passed to ViewHolder as its type, so position 0
	 * must mean the option bar in both places.
	 */
	public ViewHolder createViewHolder(ViewGroup parent, int viewType, int pos) {
		int layout;
		View view;
		switch (pos) {
			case 0:
				layout = R.layout.item_fragment_msg_option_bar;
				break;
			case 1:
				layout = R.layout.item_fragment_msg_conversation;
				break;
			case 2:
				layout = R.layout.item_fragment_msg_conversation;
				break;
			default:
				layout = R.layout.item_fragment_msg_conversation;
				break;
		}
		view = getData().inflate(layout);
		ViewHolder holder = new ViewHolder(getActivity(), view, pos);
		return holder;
	}

	@Override
	public void onBroadcastMessage(Context context, Intent intent, String action) {
		super.onBroadcastMessage(context, intent, action);
		switch (action) {
			case "login_broadcast":
				loadConversations();
				break;
			case "bro_net_work_open":
			case "bro_message":
			case "bro_message_user_info_change":
				loadConversations();
				break;
			// After logout only the placeholder remains, so the option bar stays visible.
			case "login_out_broadcast":
				getRecAdapter().clear();
				getRecAdapter().add(new Conversation());
				break;
		}
	}

	public void loadConversations() {
		RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback() {
			@Override
			public void onSuccess(Object o) {
				updateConversations((List<Conversation>) o);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d("errorCode = " + errorCode);
			}

			public void updateConversations(List<Conversation> conversations) {
				// A null or empty result keeps the rows already shown.
				if (conversations != null && conversations.size() > 0) {
					// Placeholder first, then conversations, so row 0 stays the option bar.
					getRecAdapter().clear();
					getRecAdapter().add(new Conversation());
					getRecAdapter().add((ArrayList) conversations);
				}
			}
		});
	}

	/**
	 * Type 0 wires the option bar buttons, and any other type looks up the conversation views,
	 * which stay null for type 0.
	 */
	public static class ViewHolder extends com.mivovel.adapter.ViewHolder implements View.OnClickListener {
		private Activity activity;

		private ImageView avatar;
		private TextView nameView;
		private TextView summaryView;
		private TextView dateView;
		private TextView notifyView;
		private View clickView;

		public ViewHolder(Activity _activity, View view, int type) {
			super(view, type);
			activity = _activity;
			switch (type) {
				case 0:
					View search = view.findViewById(R.id.search);
					Button nearbyOrder = (Button) view.findViewById(R.id.nearby_order);
					Button messageNotice = (Button) view.findViewById(R.id.message_notice);
					Button accountNotice = (Button) view.findViewById(R.id.account_notice);
					search.setOnClickListener(this);
					nearbyOrder.setOnClickListener(this);
					messageNotice.setOnClickListener(this);
					accountNotice.setOnClickListener(this);
					// The message-notice entry is hidden and the account-notice entry shown.
					messageNotice.setVisibility(View.GONE);
					accountNotice.setVisibility(View.VISIBLE);
					break;
				default:
					avatar = (ImageView) view.findViewById(R.id.avatar);
					nameView = (TextView) view.findViewById(R.id.name);
					dateView = (TextView) view.findViewById(R.id.date);
					summaryView = (TextView) view.findViewById(R.id.summary);
					notifyView = (TextView) view.findViewById(R.id.notify);
					clickView = view.findViewById(R.id.click);
					break;
			}
		}

		@Override
		public void onClick(View v) {
			// Clicks on ids not listed leave the intent null, so nothing is started.
			Intent intent = null;
			switch (v.getId()) {
				case R.id.search:
					intent = new Intent(activity, SearchMsgActivity.class);
					break;
				case R.id.nearby_order:
					intent = new Intent(activity, NearbyOrderActivity.class);
					break;
				case R.id.message_notice:
					intent = new Intent(activity, MessageNoticeActivity.class);
					break;
				case R.id.account_notice:
					intent = new Intent(activity, AccountNoticeActivity.class);
					break;
			}
			if (intent != null) {
				activity.startActivity(intent);
			}
		}
	}
}
