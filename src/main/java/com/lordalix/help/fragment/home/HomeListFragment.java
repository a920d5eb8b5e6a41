/*
 * Shows the home task list in a pull-to-refresh list and opens a task's details when a row is
 * tapped. When the view is created, the adapter is filled from a HomeData passed in the hosting
 * activity's intent, or, if none was passed, HomeFragment is asked to request the "list" data. A
 * pull, an update broadcast or a broadcast message issues that same request. showData and
 * finishPull are the public entry points for putting results into the list and ending the pull.
 * Rows are built through onMakeViewHolder/createHolder and filled through
 * onBindItemView/bindHolder.
 */
package com.lordalix.help.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsHomeActivity;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.fragment.HomeFragment;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

@ContentView(R.layout.fragment_home_list)
public class HomeListFragment extends BASEFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullBase.OnPullListener {

    /**
     * Shared instance handed out by getInstance; nothing in this class clears it once it is
     * created.
     */
    private static HomeListFragment instance = null;

    private PullListView listView;


    @Override
    public void onBindItemView(ViewHolder viewHolder, int position, Object data, int type) {
        // Holders always come from onMakeViewHolder, so the cast to Holder holds, and every
        // adapter item is expected to be a HomeData.Info.
        bindHolder((Holder) viewHolder, position, (HomeData.Info) data, type);
    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createHolder(parent, position, viewType);
    }

    /**
     * Returns the shared fragment, creating it on the first call inside a class lock so that
     * concurrent first calls build only one.
     */
    public static HomeListFragment getInstance() {
        if (instance == null) {
            synchronized (HomeListFragment.class) {
                if (instance == null) {
                    instance = new HomeListFragment();
                }
            }
        }
        return instance;
    }




    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // Assumes the pull view the base class supplies for this layout is a PullListView.
        listView = (PullListView) getPullView();
        listView.setOnPullListener(this);
        listView.setOnItemClickListener(this);
        // The hosting activity may pass ready-made data under "intent_data" so that no request is
        // needed.
        HomeData data = (HomeData) getActivity().getIntent().getSerializableExtra("intent_data");
        listView.setHeaderLayout(new HelpLoadingLayoutHeader());

        initAbsAdapter();
        try {
            if (data == null) {

                HomeFragment.getInstance().requestHomeList("list", false, true);
            } else {
                // The adapter comes from the base class and may be absent, so the passed data is
                // added only when it exists.
                if (getAbsAdapter() != null) {
                    getAbsAdapter().add(data.getData());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerUpdateReceiver();
    }


    /**
     * The base class attached the adapter to the list before the loading header was set; it is
     * attached again so the list is laid out with the header.
     */
    private void initAbsAdapter() {
        if (getAbsAdapter() != null) {
            listView.getPullView().setAdapter(getAbsAdapter());
        }
    }

    /**
     * With refresh the adapter is cleared before the batch is added; otherwise the batch is
     * appended. Unlike onViewCreated, this assumes the adapter and data are present.
     */
    public void showData(HomeData data, boolean refresh) {
        if (refresh) {
            getAbsAdapter().clear();
        }
        getAbsAdapter().add(data.getData());
        // The empty view depends on how many items the adapter holds after this batch is added.
        if (getAbsAdapter().getList().size() == 0) {
            listView.setEmptyLabel(getString(R.string.list_no_data));
            listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
            listView.showEmptyView(true);
        } else {
            listView.showEmptyView(false);
        }
    }

    /**
     * Ends the running pull on the list's pull view.
     */
    public void finishPull() {
        getPullView().complete();
    }

    @Override
    public void onBroadcastIntent(android.content.Intent intent) {
        super.onBroadcastIntent(intent);
        // An update broadcast reloads the list with the same request that a pull makes.
        if (intent.getAction().equals("broadcast_update_home")) {
            HomeFragment.getInstance().requestHomeList("list", false, true);

        }
    }


    public void bindHolder(Holder holder, int position, HomeData.Info data, int type) {
        super.onBindItemView(holder, position, data, type);
        holder.taskName.setText(data.getTask_title());
        holder.userName.setText(data.getUser_name());
        holder.arriveTime.setText(HUtils.getTimeString(data.getTask_time()));
        // Concatenating with "" turns the money value into text before it is set.
        holder.taskMoney.setText(data.getTask_money() + "");
        holder.taskDescribe.setText(getResources().getString(R.string.descr) + data.getTask_content());
        String distance = data.getDistance();
        // Four or more digits are shown as kilometres, truncated to one decimal: "12345" becomes
        // "12" + "." + "3" + "km" = "12.3km", "1999" gives "1.9km". Shorter values such as "850"
        // stay in metres as "850m".
        if (distance.length() >= 4) {
            String dis = distance.substring(0, distance.length() - 3);
            dis += ".";
            dis += distance.substring(distance.length() - 3, distance.length() - 2);

            dis += "km";

            holder.distance.setText(dis);
        } else {
            holder.distance.setText(data.getDistance() + "m");
        }
        // The avatar is drawn with 8 dp rounded corners and falls back to the task failure image
        // if it can't load.
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure_task));
        ImageUtils.get().display(holder.image, data.getUser_image(), builder.build());
        // Only the last item hides its divider. The else branch is needed because a recycled
        // holder may still have it hidden.
        if (getAbsAdapter().getList().size() - 1 == position) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }


    public Holder createHolder(ViewGroup parent, int position, int viewType) {
        getData();
        // Every row is inflated from the same item layout through BaseData, whatever the view
        // type.
        View view = BaseData.get().inflate(R.layout.item_adapter_main);
        return new Holder(view, viewType);
    }

    /**
     * Looks up the row's child views once; its button toggles the row's description block.
     */
    public class Holder extends ViewHolder {
        // 头像
        ImageView image;
        // 内容
        TextView taskName;
        TextView userName;
        TextView arriveTime;
        TextView taskMoney;
        TextView distance;
        TextView taskDescribe;
        LinearLayout dividerLine;
        ImageButton btnDescribe;


        public Holder(View view, int type) {
            super(view, type);
            image = (ImageView) view.findViewById(R.id.task_image);
            taskName = (TextView) view.findViewById(R.id.task_name);
            userName = (TextView) view.findViewById(R.id.user_name);
            arriveTime = (TextView) view.findViewById(R.id.arrive_time);
            taskMoney = (TextView) view.findViewById(R.id.task_money);
            distance = (TextView) view.findViewById(R.id.distance);
            taskDescribe = (TextView) view.findViewById(R.id.task_describe);
            dividerLine = (LinearLayout) view.findViewById(R.id.divier_line);
            btnDescribe = (ImageButton) view.findViewById(R.id.btn_describe);
            btnDescribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visibility of the description block itself is the toggle state, and the
                    // icon is swapped to match: up when open, "more" when closed.
                    if (view.findViewById(R.id.linear_describe).getVisibility() != View.VISIBLE) {
                        view.findViewById(R.id.linear_describe).setVisibility(View.VISIBLE);
                        btnDescribe.setImageDrawable(HomeListFragment.this.getResources().getDrawable(R.drawable.ic_item_up));
                    } else {
                        view.findViewById(R.id.linear_describe).setVisibility(View.GONE);
                        btnDescribe.setImageDrawable(HomeListFragment.this.getResources().getDrawable(R.drawable.ic_item_more));
                    }
                }
            });
        }
    }

    /**
     * Pulling in either direction sends the same request, since the direction flag is ignored.
     */
    @Override
    public void onPull(PullBase parent, boolean down) {
        HomeFragment.getInstance().requestHomeList("list", false, true);
    }

    @Override
    public void onRightItemClick(View v, int id) {
        super.onRightItemClick(v, id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailsHomeActivity.class);
        intent.putExtra("taskId", ((HomeData.Info) getAbsAdapter().getItemData(position)).getTask_id());
        startActivity(intent);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String action) {
        super.onBroadcastMessage(context, intent, action);
        // The same update action handled here is also handled in onBroadcastIntent.
        switch (action) {
            case "broadcast_update_home":
                HomeFragment.getInstance().requestHomeList("list", false, true);
                break;
        }

    }

    private void showPopupWindow(View view) {

        // Unspecified measure specs let the content take its natural size, and that size becomes
        // the popup's width.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        View contentView = getData().inflate(R.layout.popup_window_nearby, null);
        // Taps on this option go to the onClick this fragment inherits.
        contentView.findViewById(R.id.after_90).setOnClickListener(this);

// 测量View的宽高
        contentView.measure(w, h);

// 创建PopupWindow对象，指定宽度和高度
        PopupWindow window = new PopupWindow(contentView);
        window.setWidth(contentView.getMeasuredWidth());
        // The height is 3/8 of the screen, divided first in integers: a 1920 px screen gives
        // 1920/8 = 240, then 240*3 = 720.
        window.setHeight(getData().getScreenHeight() / 8 * 3);

// 设置可以获取焦点
        window.setFocusable(true);
// 设置可以触摸弹出框以外的区域
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the background drawable set above, this lets a touch outside the popup
        // dismiss it.
        window.setOutsideTouchable(true);

// 以下拉的方式显示，并且可以设置显示的位置
        window.showAsDropDown(view, (int) Utils.dipToPx(10), 10);
    }

}
