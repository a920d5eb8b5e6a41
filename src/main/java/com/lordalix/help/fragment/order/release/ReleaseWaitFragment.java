/*
 * Shows the current user's tasks waiting to be released as a paged pull-to-refresh list, ten items
 * per page, and lets the user open or cancel one. A pull or a login broadcast calls loadData,
 * which posts a "wait" request. onHttpSuccess fills the adapter, and onHttpComplete rolls back the
 * page number when a request fails. The fields page and pageCount are shared by these methods and
 * decide whether the footer can load more. A long press removes the row at once and posts a
 * "delete_order" request; if that request fails, the first page is reloaded.
 */
package com.lordalix.help.fragment.order.release;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.adapter.ViewHolder;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.view.pull.base.PullBase.OnPullListener;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.bean.OrderRelease;
import com.lordalix.help.bean.OrderReleaseWait;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutFooter;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

/**
 * 待发布
 * 
 */
@ContentView(R.layout.fragment_release_wait)
public class ReleaseWaitFragment extends BASEFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener,
		OnPullListener {

	/** 分页信息 */
	private int page = 1;
	/**
	 * Total number of pages reported by the server. It starts at 1 so that the first request is
	 * allowed, and it is recomputed whenever the first page arrives.
	 */
	private int pageCount = 1;
	private PullListView pullListView;

	/**
	 * Keeps the title in the fragment arguments, so it lives in the Bundle rather than in a
	 * constructor argument.
	 */
	public static ReleaseWaitFragment newInstance(String title) {
		ReleaseWaitFragment newFragment = new ReleaseWaitFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("title", title);
		newFragment.setArguments(mBundle);
		return newFragment;
	}

	/**
	 * Item clicks are set on the pull wrapper, but long clicks and the divider height are set on
	 * the inner list returned by getPullView(). The first page is then requested at once, with
	 * both flags true.
	 */
	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		pullListView = (PullListView) getPullView();
		pullListView.setOnPullListener(this);
		pullListView.setOnItemClickListener(this);
		pullListView.getPullView().setDividerHeight(0);
		pullListView.getPullView().setOnItemLongClickListener(this);
		pullListView.setHeaderLayout(new HelpLoadingLayoutHeader());
		pullListView.setFooterLayout(new HelpLoadingLayoutFooter());
		// Hidden, not gone, until the first page arrives; the success handler then fades it in.
		findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);

		loadData(true, true);
	}

	/**
	 * A refresh resets page to 1. A load-more advances page first. For example, with page 2 and
	 * pageCount 3, the request asks for page 3.
	 */
	private void loadData(boolean isLoading, boolean refresh) {
		if (!refresh) {
			page++;
			// When the advanced page is past the last page, the footer is switched off. The
			// request is still sent, and onHttpComplete rolls page back if it fails.
			if (page > pageCount)
				getPullView().setMode(PullBase.Mode.HEADER);
			else
				getPullView().setMode(PullBase.Mode.BOTH);
		} else
			page = 1;
		RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/releaseTaskList");
		params.notUseCache();
		params.addBodyParameter("type", String.valueOf(1));
		params.addBodyParameter("userId", UserSession.getInstance().getUserId());
		params.addBodyParameter("page", String.valueOf(page));
		// The refresh flag is passed as the last argument. The success handler reads isLoadEnd as
		// "first page", so it clears the list and recounts pages only then.
		httpPost(params, "wait", false, refresh);
	}

	@Override
	public void onHttpSuccess(BaseResult baseResult, String identityName, final boolean isLoadEnd) {
		super.onHttpSuccess(baseResult, identityName, isLoadEnd);
		switch (identityName) {
		case "wait":
			RequestHelper.request(baseResult.getResult(), OrderReleaseWait.class, new RequestHelper.ResultCallback<OrderReleaseWait>() {

				@Override
				public void onSuccess(OrderReleaseWait entity) {
					// Only a first-page load clears old rows and reads the total count. Later
					// pages are appended to what is already in the adapter.
					if (isLoadEnd) {
						getAbsAdapter().clear();
						// The msg field is parsed as the total number of items on the server, not
						// as a message text.
						int total = Integer.parseInt(entity.getMsg());
						pageCount = calcPageCount(total);
					}
					// Example: 25 items give pageCount 3. After page 3 loads, page >= pageCount
					// holds, so only pull-to-refresh stays enabled.
					if (page >= pageCount) {
						pullListView.setMode(PullBase.Mode.HEADER);
					} else {
						pullListView.setMode(PullBase.Mode.BOTH);
					}
					getAbsAdapter().add(entity.getData());
					// The count is checked after the new data is added, so an empty first page
					// shows the empty placeholder.
					if (getAbsAdapter().getCount() == 0) {
						pullListView.setEmptyLabel(getString(R.string.list_no_data));
						pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
						pullListView.showEmptyView(true);
					} else
						pullListView.showEmptyView(false);
					// The fade-in runs only on first-page loads, so appending pages does not make
					// the list flash.
					if (isLoadEnd) {
						final View contentView = findViewById(R.id.f_adapter_view);
						contentView.setVisibility(View.VISIBLE);
						ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
						animator.setDuration(720);
						animator.start();
					}
				}
			});
			break;
		case "delete_order":
			// The row was already removed in onItemLongClick. On failure, reloading page 1 brings
			// it back. The return skips the success toast.
			if (!HUtils.resultJSON(baseResult.getResult())) {
				showToast(getResources().getString(R.string.delete_failure));
				loadData(false, true);
				return;
			}
			showToast(getResources().getString(R.string.cancel_succ));
			break;

		default:
			break;
		}
	}

	/**
	 * Rounds up when dividing by ten items per page: 25 gives 2 + 1 = 3, 20 gives 2, and 0 gives
	 * 0. With 0, page 1 >= 0, so load-more is switched off.
	 */
	private int calcPageCount(int total) {
		return (total % 10 == 0) ? (total / 10) : ((total / 10) + 1);
	}

	@Override
	public void onHttpComplete(String identityName, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isCacheData, boolean isLoadEnd) {
		super.onHttpComplete(identityName, ex, type, isCacheData, isLoadEnd);
		// Undoes the page++ from a failed load-more, so the next footer pull asks for the same
		// page again. Refresh failures leave page at 1.
		if ("wait".equals(identityName) && ex != null && !isLoadEnd)
			page--;
		// Ends the header or footer loading animation after every request, whether it succeeded or
		// failed.
		getPullView().complete();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The adapter's rows are OrderRelease.Data items, even though the response type is
	 * OrderReleaseWait, so bindItem casts to that type.
	 */
	@Override
	public void onBindItemView(ViewHolder holder, int position, Object data, int itemType) {
		bindItem((Holder) holder, position, (OrderRelease.Data) data, itemType);
	}

	@Override
	public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int itemType) {
		return createHolder(parent, position, itemType);
	}

	public void bindItem(final Holder holder, final int position, OrderRelease.Data data, final int parent) {
		super.onBindItemView(holder, position, data, parent);
		holder.taskName.setText(data.getTask_title());
		holder.userName.setText(data.getUser_name());
		holder.arriveTime.setText(HUtils.getTimeString(data.getTask_time()));
		// Concatenating with an empty string turns the numeric amount into text before it is set.
		holder.taskMoney.setText(data.getTask_money() + "");
		ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
		imageOptionsBuilder.setRadius(Utils.dipToPx(8f));
		imageOptionsBuilder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure_task));
		ImageUtils.get().display(holder.avatar, data.getUser_image(), imageOptionsBuilder.build());
		holder.taskDescribe.setText(data.getTask_content());
		// Hides the divider only under the last row in the adapter list; every other row shows it.
		if (!(getAbsAdapter().getList().size() - 1 == position))
			holder.divider.setVisibility(View.VISIBLE);
		else
			holder.divider.setVisibility(View.GONE);
	}

	public Holder createHolder(ViewGroup parent, int position, int itemType) {
		final View view = getData().inflate(R.layout.item_adapter_release_wait_appointment);
		final Holder holder = new Holder(view, itemType);
		return holder;
	}

	/**
	 * Caches the views of one task row. The itemType given by the adapter is passed on as the
	 * holder's position argument.
	 */
	public class Holder extends ViewHolder {

		ImageView avatar;
		TextView taskName;
		TextView userName;
		TextView arriveTime;
		TextView taskMoney;
		TextView distance;
		TextView taskDescribe;
		LinearLayout divider;
		ImageButton expandButton;

		public Holder(final View view, int position) {
			super(view, position);
			avatar = (ImageView) view.findViewById(R.id.task_image);
			taskName = (TextView) view.findViewById(R.id.task_name);
			userName = (TextView) view.findViewById(R.id.user_name);
			arriveTime = (TextView) view.findViewById(R.id.arrive_time);
			taskMoney = (TextView) view.findViewById(R.id.task_money);
			distance = (TextView) view.findViewById(R.id.distance);
			// INVISIBLE keeps the distance field's space in the layout while hiding it.
			distance.setVisibility(View.INVISIBLE);
			taskDescribe = (TextView) view.findViewById(R.id.task_describe);
			divider = (LinearLayout) view.findViewById(R.id.divier_line);
			expandButton = (ImageButton) view.findViewById(R.id.btn_describe);
			expandButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The describe section is looked up inside this row's own view at click time,
					// so each row toggles its own section. The arrow icon follows the visibility.
					LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear_describe);

					if (linear.getVisibility() == View.GONE) {
						linear.setVisibility(View.VISIBLE);
						expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_up));
					} else {
						linear.setVisibility(View.GONE);
						expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_more));
					}
				}
			});
		}

	}

	/**
	 * Opens the task details screen, tagged as coming from the waiting list, for the task at the
	 * clicked position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Intent intent = new Intent(getActivity(), DetailsOrderActivity.class);
		intent.putExtra("tag", "release_wait");
		intent.putExtra("taskId", ((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id());
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before cancelling. The position is captured now and used later, when
	 * the dialog choice is made.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final MenuDialog menuDialog = new MenuDialog(getActivity(), getResources().getString(R.string.menu_sure));
		menuDialog.setTitle(getResources().getString(R.string.is_cancel_task));
		menuDialog.show();
		menuDialog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// The choice is matched by its text, so only the menu_sure entry triggers the
				// cancel.
				if (menuDialog.getMenuItem(which).equals(getResources().getString(R.string.menu_sure))) {
					RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/delUserReleaseTask");
					params.addBodyParameter("type", String.valueOf(1));
					// The task id is read before remove(position) runs below; after removal, the
					// same index would point at another row.
					params.addBodyParameter("taskId", ((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id());
					params.addBodyParameter("userId", UserSession.getInstance().getUserId());
					httpPost(params, "delete_order", false, false);
					// The row is removed before the server replies, and the empty view is updated
					// to match. A failed delete reloads the list in onHttpSuccess.
					getAbsAdapter().remove(position);
					if (getAbsAdapter().getCount() == 0) {
						pullListView.setEmptyLabel(getString(R.string.list_no_data));
						pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
						pullListView.showEmptyView(true);
					} else
						pullListView.showEmptyView(false);
				}
			}
		});
		// Returning true consumes the long press, so the normal item click does not also open the
		// details screen.
		return true;
	}

	/**
	 * A header pull refreshes from page 1, and a footer pull loads the next page.
	 */
	@Override
	public void onPull(PullBase sender, boolean fromHeader) {
		loadData(false, fromHeader);
	}

	@Override
	public void onBroadcastMessage(Context context, Intent msg, String action) {
		super.onBroadcastMessage(context, msg, action);
		switch (action) {
		// After a login, the list is reloaded from page 1 for the user in the current session.
		case "login_broadcast":
			loadData(false, true);
			break;
		default:
			break;
		}
	}
}
