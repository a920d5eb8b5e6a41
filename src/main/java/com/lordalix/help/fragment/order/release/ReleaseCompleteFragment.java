/*
 * Shows a paged, pull-to-refresh list of tasks fetched with type 3, and lets a long press delete
 * one after confirmation. onViewCreated wires the list and requests page one; requestList posts
 * the request, onHttpSuccess either fills the adapter or handles a delete reply, and
 * onHttpComplete ends the pull animation. page is advanced only after a later page has actually
 * arrived, so requestList asks for page + 1 and a failed request leaves page unchanged. The
 * deletePosition field carries the row index from the long-press dialog to the delete_order reply.
 */
package com.lordalix.help.fragment.order.release;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.bean.OrderRelease;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutFooter;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

@ContentView(R.layout.fragment_release_complete)
public class ReleaseCompleteFragment extends BASEFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,PullBase.OnPullListener{
    private PullListView pullListView;
    /**
     * Highest page loaded so far; it is advanced only in onHttpSuccess.
     */
    private int page = 1;
    /**
     * Page count from the latest first-page reply; it starts at 1 until a reply sets it.
     */
    private int totalPages = 1;
    /**
     * Row index of the last confirmed delete; it stays -1 until a delete is confirmed and is read
     * when the delete_order reply arrives.
     */
    private int deletePosition = -1;
    /**
     * Adapter hook from the base fragment; it casts to this file's holder and data types and hands
     * off to bindItem.
     */
    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder viewHolder, int position, Object t, int itemViewType) {
        bindItem((Holder)viewHolder,position,(OrderRelease.Data) t,itemViewType);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createHolder(parent,position,viewType);
    }
    public static ReleaseCompleteFragment newInstance(String title){
        ReleaseCompleteFragment fragment = new ReleaseCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        pullListView = (PullListView) getPullView();
        pullListView.setOnPullListener(this);
        pullListView.setOnItemClickListener(this);
        // The long-click listener goes on the inner list view from getPullView(), while the
        // ordinary click listener goes through the wrapper.
        pullListView.getPullView().setOnItemLongClickListener(this);
        pullListView.getPullView().setDividerHeight(0);
        pullListView.setHeaderLayout(new HelpLoadingLayoutHeader());
        pullListView.setFooterLayout(new HelpLoadingLayoutFooter());
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);
        requestList(true,true);
    }
    /**
     * For a load-more, the footer mode is judged on the page about to be requested (page + 1), and
     * page itself is not changed; a refresh resets page to 1. E.g. with page 2 of 3, page 3 is
     * requested and both ends stay pullable.
     */
    private void requestList(boolean isShow,boolean isFirspage) {
        if(!isFirspage){
            if (page + 1 > totalPages) {
                getPullView().setMode(PullBase.Mode.HEADER);
            }else {
                getPullView().setMode(PullBase.Mode.BOTH);
            }
        }else {
            page = 1;
        }

        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/releaseTaskList");
        params.notUseCache();
        params.addBodyParameter("type",String.valueOf(3));
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        // Sends page for a refresh and page + 1 for a load-more.
        params.addBodyParameter("page", String.valueOf(isFirspage ? page : page + 1));
        httpPost(params, "complete", false, isFirspage);
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, final String tag, final boolean isShow) {
        super.onHttpSuccess(baseResult, tag, isShow);
        switch (tag) {
            case "complete":
                RequestHelper.request(baseResult.getResult(),OrderRelease.class,new RequestHelper.ResultCallback<OrderRelease>(){
                    @Override
                    public void onSuccess(OrderRelease orderRelease) {
                        // A first-page reply replaces the list and sets totalPages from msg; a
                        // later page commits the increment here, so page matches what is shown.
                        if (isShow) {
                            getAbsAdapter().clear();
                            int msg = Integer.parseInt(orderRelease.getMsg());
                            totalPages = toPageCount(msg);
                        } else {
                            page++;
                        }
                        // E.g. 30 items give 3 pages; after page 3 loads, only pull-down refresh
                        // remains.
                        if (page >= totalPages){
                            pullListView.setMode(PullBase.Mode.HEADER);
                        } else {
                            pullListView.setMode(PullBase.Mode.BOTH);
                        }
                        getAbsAdapter().add(orderRelease.getData());
                        // The empty view appears only when the adapter holds nothing at all.
                        if (getAbsAdapter().getCount() == 0) {
                            pullListView.setEmptyLabel(getString(R.string.list_no_data));
                            pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                            pullListView.showEmptyView(true);
                        }else {
                            pullListView.showEmptyView(false);
                        }
                        // Only a first-page load fades the list in, from alpha 0 to 1 over 720 ms.
                        if (isShow) {
                            View fAdapterView = findViewById(R.id.f_adapter_view);
                            fAdapterView.setVisibility(View.VISIBLE);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(fAdapterView,"alpha",0f,1f);
                            animator.setDuration(720);
                            animator.start();
                        }
                    }
                });
                break;
            case "delete_order":
                // On success, the row saved in deletePosition is removed locally without reloading
                // the list; either way, a toast reports the outcome.
                boolean resultJSON = HUtils.resultJSON(baseResult.getResult());
                if(resultJSON){
                    getAbsAdapter().remove(deletePosition);
                    showToast(getResources().getString(R.string.delete_succ));
                } else{
                    showToast(getResources().getString(R.string.delete_failure));
                }
                break;
        }
    }
    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isFailure, boolean result) {
        super.onHttpComplete(tag, ex, type, isFailure, result);
        // Ends the pull indicator after every request, deletes included; page needs no rollback
        // because it moves only on success.
        getPullView().complete();
    }
    // Ten items per page; the total count arrives in the msg field
    private int toPageCount(int msg) {
        // Ceiling division: 25 gives 3, 30 gives 3 and 0 gives 0, which leaves the list in
        // header-only mode.
        return msg % 10 == 0 ? msg / 10 : msg / 10 + 1;
    }
    /**
     * Looks up the row's views once per inflated row, so bindItem can set them without further
     * searches.
     */
    public class Holder extends com.mivovel.adapter.ViewHolder {
        TextView taskName;
        TextView userName;
        TextView arriveTime;
        TextView taskMoney;
        TextView distance;
        ImageView taskImage;
          LinearLayout dividerLine;

        public Holder(View itemView, int viewType) {
            super(itemView, viewType);
            taskName = (TextView) itemView.findViewById(R.id.task_name);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            arriveTime = (TextView) itemView.findViewById(R.id.arrive_time);
            taskMoney = (TextView) itemView.findViewById(R.id.task_money);
            distance = (TextView) itemView.findViewById(R.id.distance);
            taskImage = (ImageView) itemView.findViewById(R.id.task_image);
            dividerLine = (LinearLayout) itemView.findViewById(R.id.divier_line);
            // In this list, the row layout's payment button is made non-clickable and given the
            // light yellow background.
            itemView.findViewById(R.id.confirm_payment).setClickable(false);
            itemView.findViewById(R.id.confirm_payment).setBackgroundDrawable(ReleaseCompleteFragment.this.getResources().getDrawable(R.drawable.bg_corners_yellow_light));
        }
    }
    /**
     * Fills one row; position also decides whether the divider line shows.
     */
    public void bindItem(Holder holder, final int position, OrderRelease.Data t, int itemViewType) {
        super.onBindItemView(holder, position, t, itemViewType);
        holder.taskName.setText(t.getTask_title());
        holder.userName.setText(t.getUser_name());
        holder.arriveTime.setText(HUtils.getTimeString(t.getTask_time()));
        holder.taskMoney.setText("" + t.getTask_money());
        String s = t.getDistance();
        // Distances of four or more digits are shown in km with one decimal
        if(s != null && s.length() >= 4)
        {
            // The last three digits count as metres and only the first of them is kept, truncated:
            // 12345 gives 12.3km and 1500 gives 1.5km, while 950 stays 950m.
            String substring1 = s.substring(0, s.length() - 3);
            String substring2 = s.substring(s.length() - 3, s.length() - 2);
            String string = substring1 +"."+ substring2+"km";
            holder.distance.setText(string);
        }else {
            holder.distance.setText(t.getDistance()+"m");
        }

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8));
        // A failure drawable is set so the row still shows an image when loading fails.
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(holder.taskImage, t.getUser_image(), builder.build());
        // The last row in the adapter hides its divider line.
        if (getAbsAdapter().getList().size()-1 == position) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Uses the item_adapter_order_ongoing row layout, whose confirm_payment button the Holder
     * disables.
     */
    public Holder createHolder(ViewGroup parent, int position, int viewType) {
        View view = getData().inflate(R.layout.item_adapter_order_ongoing);
        return new Holder(view,viewType);
    }

    /**
     * A header pull refreshes from page one; a footer pull loads the next page.
     */
    @Override
    public void onPull(PullBase view, boolean isHeader) {
        requestList(false,isHeader);
    }

    /**
     * Opens the details screen with tag release_complete and the tapped row's task id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailsOrderActivity.class);
        intent.putExtra("tag","release_complete");
        intent.putExtra("taskId",((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id());
        startActivity(intent);
    }

    /**
     * Opens a confirm menu; returning true consumes the long press, so the list's item-click
     * listener does not also fire for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final MenuDialog dialog = new MenuDialog(getActivity(), getResources().getString(R.string.menu_sure));
        dialog.setTitle(getResources().getString(R.string.delete_task));
        dialog.show();
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> menuParent, View menuView, int menuPosition, long menuId) {
                // Only the entry whose text equals the menu_sure string sends the delete; other
                // entries do nothing.
                String menuItem = dialog.getMenuItem(menuPosition);
                if (menuItem.equals(getResources().getString(R.string.menu_sure))) {
                    RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/delUserReleaseTask");
                    params.notUseCache();
                    params.addBodyParameter("type",String.valueOf(3));
                    // The task id is read from the adapter when the choice is made, using the
                    // long-pressed position.
                    params.addBodyParameter("taskId",((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id());
                    params.addBodyParameter("userId",UserSession.getInstance().getUserId());
                    // Saved before posting so the delete_order reply knows which row to remove.
                    deletePosition = position;
                    httpPost(params,"delete_order",false,true);
                }
            }
        });
        return true;
    }
    /**
     * After a login broadcast, the list is reloaded from page one with the current session's user
     * id.
     */
    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case "login_broadcast":
                requestList(false,true);
                break;
        }
    }
}
