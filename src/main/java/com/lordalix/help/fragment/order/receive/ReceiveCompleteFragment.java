/*
 * Shows the user's completed accepted tasks in a pull-to-refresh list that loads page by page from
 * the acceptTaskList request with type 3. The flow matches the followed-task page: loadOrders
 * moves pageIndex and posts "complete_order". onHttpSuccess replaces or extends the adapter and
 * picks the pull mode from totalPages, and onHttpComplete lowers pageIndex after a failed load and
 * stops the pull indicator. Tapping a row opens order details tagged "receive_complete", and a
 * login broadcast reloads from page 1.
 */
package com.lordalix.help.fragment.order.receive;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.bean.OrderRelease;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutFooter;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

/**
 * 抢单完成任务
 */
@ContentView(R.layout.fragment_receive_complete)
public class ReceiveCompleteFragment extends BASEFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullBase.OnPullListener {

    /**
     * The PullListView cast from getPullView in onViewCreated; later uses depend on that having
     * run.
     */
    private PullListView listView;

    /**
     * The 1-based page last requested: reset to 1 on refresh, raised before each load-more
     * request.
     */
    private int pageIndex = 1;
    /**
     * Page count from the latest refreshed response; it stays 1 until the first reply arrives.
     */
    private int totalPages = 1;

    /**
     * Base adapter callback. Items are OrderRelease.Data and holders come from createHolder, so
     * both casts match what this fragment supplies.
     */
    @Override public void onBindItemView(ViewHolder holder, int pos, Object item, int ViewType) {
        bindItem((Holder) holder, pos, (OrderRelease.Data) item, ViewType);
    }

    @Override public ViewHolder onMakeViewHolder(ViewGroup group, int pos, int ViewType) {
        return createHolder(group, pos, ViewType);
    }

    /**
     * The tab title is kept in the arguments under "title".
     */
    public static ReceiveCompleteFragment newInstance(String title) {
        ReceiveCompleteFragment fragment = new ReceiveCompleteFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected void onViewCreated(Bundle savedInstanceState) {
        // getPullView must return a PullListView or this cast throws ClassCastException.
        listView = (PullListView) getPullView();
        listView.setOnItemClickListener(this);
        listView.getPullView().setDividerHeight(0);
        listView.setOnPullListener(this);
        listView.setHeaderLayout(new HelpLoadingLayoutHeader());
        listView.setFooterLayout(new HelpLoadingLayoutFooter());
        // Kept invisible until the first refreshed reply fades it in.
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);
        // The first load is a refresh, asking for page 1.
        loadOrders(true, true);
    }

    /**
     * Refresh resets pageIndex to 1. Load-more raises it first and then sets the mode: with
     * totalPages 2, going from 1 to 2 keeps BOTH, and going from 2 to 3 switches to HEADER only,
     * though the request for page 3 is still sent.
     */
    private void loadOrders(boolean animate, boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
            if (pageIndex <= totalPages) {
                getPullView().setMode(PullBase.Mode.BOTH);
            } else {
                getPullView().setMode(PullBase.Mode.HEADER);
            }
        }
        RequestParams entity = new RequestParams("http://203.0.113.1:8080/help/accept/acceptTaskList");
        // Caching is off, so each pull gets current data.
        entity.notUseCache();
        // Type 3 separates this request from the followed-task page, which posts type 1 to the
        // same URL.
        entity.addBodyParameter("type", String.valueOf(3));
        entity.addBodyParameter("userId", UserSession.getInstance().getUserId());
        entity.addBodyParameter("page", String.valueOf(pageIndex));
        // "complete_order" is the key that onHttpSuccess and onHttpComplete match on.
        httpPost(entity, "complete_order", false, refresh);
    }

    @Override public void onHttpSuccess(final BaseResult result, final String action, final boolean isToast) {
        super.onHttpSuccess(result, action, isToast);
        switch (action) {
        //获取已完成任务
            case "complete_order":
                RequestHelper.request(result.getResult(), OrderRelease.class, new RequestHelper.ResultCallback<OrderRelease>() {
                    @Override public void onSuccess(OrderRelease data) {
                        // When isToast is set, the adapter is cleared and totalPages is
                        // recalculated from msg, which is parsed as the total item count; a
                        // non-numeric msg throws NumberFormatException. Otherwise the new page is
                        // appended.
                        if (isToast){
                            getAbsAdapter().clear();
                            int getCount = Integer.parseInt(data.getMsg());
                            totalPages = calcPageCount(getCount);
                        }
                        // With pageIndex 2 and totalPages 2, footer pulls are turned off and only
                        // refresh is left.
                        if (pageIndex >= totalPages){
                            listView.setMode(PullBase.Mode.HEADER);
                        } else {
                            listView.setMode(PullBase.Mode.BOTH);
                        }
                        getAbsAdapter().add(data.getData());
                        // The empty view depends on the adapter count after appending, not on the
                        // size of this page.
                        if (getAbsAdapter().getCount() == 0) {
                            listView.setEmptyLabel(getString(R.string.list_no_data));
                            listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                            listView.showEmptyView(true);
                        } else {
                            listView.showEmptyView(false);
                        }
                        // Refreshed replies fade the header in from alpha 0 to 1 over 720 ms.
                        if (isToast) {
                            View headerView = findViewById(R.id.f_adapter_view);
                            headerView.setVisibility(View.VISIBLE);
                            ObjectAnimator animate = ObjectAnimator.ofFloat(headerView, "alpha", 0f, 1f);
                            animate.setDuration(720);
                            animate.start();
                        }
                    }
                });
                break;
        }
    }

    /**
     * After a failed "complete_order" request pageIndex drops by one, so the next footer pull asks
     * for the same page again. complete() ends the pull indicator after every request.
     */
    @Override public void onHttpComplete(String action, Throwable e, NetworkInterface.HttpCompleteType type, boolean isNetwork, boolean isOk) {
        super.onHttpComplete(action, e, type, isNetwork, isOk);
        if ("complete_order".equals(action) && e != null && !isOk) pageIndex--;
        //表示刷新完成
        getPullView().complete();
    }

    /**
     * Ten items per page, rounded up: 31 gives 3 + 1 = 4, 30 gives 3, and 0 gives 0.
     */
    private int calcPageCount(int count) {
        if (count % 10 == 0){
            return count / 10;
        }else {
            return count / 10 + 1;
        }
    }

    /**
     * A header pull refreshes from page 1; a footer pull loads the next page.
     */
    @Override public void onPull(PullBase pullBase, boolean fromHeader) {
        loadOrders(false, fromHeader);
    }

    /**
     * Fills one row through onBindItemView.
     */
    public void bindItem(final Holder holder, int pos, OrderRelease.Data item, int ViewType) {
        super.onBindItemView(holder, pos,item,ViewType);
        holder.taskName.setText(item.getTask_title());
        holder.userName.setText(item.getUser_name());
        holder.arriveTime.setText(HUtils.getTimeString(item.getTask_time()));
        holder.taskMoney.setText(item.getTask_money() + "");

        // The distance is checked for null before length() is called. A value of four or more
        // digits keeps one decimal of kilometres, so "2345" gives "2.3km" with the tenth cut off,
        // and "640" gives "640m".
        String str = item.getDistance();
        if (str != null ){
            if (str.length() >= 4){
                str = str.substring(0, str.length() - 3) + "." + str.substring(str.length() - 3, str.length() - 2) + "km";
                holder.distance.setText(str);
            }else {
                holder.distance.setText(item.getDistance() + "m");
            }
        }else {
            holder.distance.setText(item.getDistance() + "m");
        }

        // Unlike the followed-task list, no failure drawable is set, so only the 8 dp corner
        // radius is applied.
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8));
        ImageUtils.get().display(holder.taskImage, item.getUser_image(), builder.build());
        //线条的显示
        if (getAbsAdapter().getList().size()-1 == pos){
            holder.dividerLine.setVisibility(View.GONE);
        }else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows use the item_adapter_receive_progress layout; viewType is only passed on to the holder.
     */
    public Holder createHolder(final ViewGroup parent, int position, int viewType) {
        View view = getData().inflate(R.layout.item_adapter_receive_progress);
        Holder holder = new Holder(view, viewType);
        return holder;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The "tag" extra marks the details screen as opened from the completed list, and "taskId"
        // is taken from the adapter row at position.
        Intent intent = new Intent(getActivity(), DetailsOrderActivity.class);
        intent.putExtra("tag","receive_complete");
        intent.putExtra("taskId", ((OrderRelease.Data)getAbsAdapter().getItemData(position)).getTask_id());
        startActivity(intent);
    }

    @Override public void onClick(View v) {
    }

    /**
     * Only a login broadcast is handled here; it reloads from page 1.
     */
    @Override public void onBroadcastMessage(final Context context, Intent intent, final String action) {
        super.onBroadcastMessage(context, intent, action);
        switch (action) {
            case "login_broadcast":
                loadOrders(false, true);
                break;
        }
    }

    public class Holder extends ViewHolder {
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
            // In this list the remind_payment control is made non-clickable and given the
            // bg_corners_yellow_light background, so it is shown but does not respond to taps.
            itemView.findViewById(R.id.remind_payment).setClickable(false);
            itemView.findViewById(R.id.remind_payment).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corners_yellow_light));
        }
    }
}
