/*
 * Shows a pull-to-refresh list of nearby tasks fetched from the server with the user's position,
 * and opens DetailsHomeActivity for a tapped row. loadList posts the request tagged "list";
 * onHttpSuccess parses the body into HomeData, fills the adapter and toggles the empty view.
 * onHttpComplete closes the loading dialog and the pull indicator whatever the outcome. The
 * adapter's holder and bind hooks delegate to createViewHolder and bindItem, which cast to this
 * class's ViewHolder and HomeData.Info and format each row.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@ContentView(R.layout.activity_nearby_order)
public class NearbyOrderActivity extends BASEActivity implements AdapterView.OnItemClickListener, PullBase.OnPullListener {
    /**
     * Shown only when loadList is called with refresh true; pull-triggered loads rely on the pull
     * header instead.
     */
    private ProgressBottomMessageDialog loadingDialog;

    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object object, int viewType) {
        // The casts hold only while every item in the adapter is a HomeData.Info and every holder
        // comes from createViewHolder.
        bindItem((ViewHolder) holder, position, (HomeData.Info) object, viewType);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createViewHolder(parent, position, viewType);
    }

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.nearby_order));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        // Kept invisible until onHttpSuccess fades it in, so an empty list is not shown before
        // data arrives.
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);
        ((ListView) getAdapterView()).setDivider(new ColorDrawable(getResources().getColor(R.color.divider_line)));
        getPullView().setOnPullListener(this);
        loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getString(R.string.in_loading));
        ((ListView) getAdapterView()).setOnItemClickListener(this);
        getPullView().setHeaderLayout(new HelpLoadingLayoutHeader());
        // Initial load with refresh true, which shows the loading dialog.
        loadList(true);
    }

    public void loadList(boolean refresh) {
        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/home/home/homeList2");
        params.addBodyParameter("type", String.valueOf(3));
        // The position string is read from UserSession at call time, so each pull sends the latest
        // position.
        params.addBodyParameter("site", UserSession.getInstance().getLngLatString());
        params.notUseCache();
        if (refresh) {
            loadingDialog.show();
        }
        httpPost(params, "list", false, true);
    }

    public void bindItem(ViewHolder holder, int position, HomeData.Info data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.titleView.setText(data.getTask_title());
        holder.usernameView.setText(data.getUser_name());
        holder.timeView.setText(HUtils.getTimeString(data.getTask_time()));
        holder.moneyView.setText(data.getTask_money() + "");
        // Distance arrives as a whole-number string of metres; under 1000 it is shown unchanged,
        // e.g. 850 gives "850m".
        int distance = Integer.parseInt(data.getDistance());
        if (distance < 1000) {
            holder.distanceView.setText(String.valueOf(distance) + "m");
        } else {
            // Locale.US fixes the decimal separator as '.', which Double.parseDouble on the next
            // line needs. For 1234 m, 1.234 formats to "1.2", parses to 1.2 and shows "1.2km"; for
            // 2000 m the formatted "2" becomes 2.0 and shows "2.0km".
            DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
            double distance_data = Double.parseDouble(decimalFormat.format((double) distance / 1000));
            holder.distanceView.setText(String.valueOf(distance_data) + "km");
        }
        ImageOptions.Builder imageOptionsBuilder = ImageUtils.get().getImageOptionsBuilder();
        imageOptionsBuilder.setRadius(Utils.dipToPx(8.0F));
        imageOptionsBuilder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure_task));
        ImageUtils.get().display(holder.avatarView, data.getUser_image(), imageOptionsBuilder.build());
        // Hides the divider on the last row only, e.g. position 4 when the adapter holds 5 items.
        if (getAbsAdapter().getCount() - 1 == position) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public ViewHolder createViewHolder(ViewGroup parent, int position, int viewType) {
        getData();
        View view = BaseData.get().inflate(R.layout.item_adapter_nearby_order);
        ViewHolder holder = new ViewHolder(view, viewType);
        return holder;
    }

    @Override
    public void onHttpComplete(String tag, Throwable e, NetworkInterface.HttpCompleteType httpCompleteType, boolean isOnCallback, boolean useCache) {
        super.onHttpComplete(tag, e, httpCompleteType, isOnCallback, useCache);
        // Runs after success and failure alike, so neither the dialog nor the pull indicator stays
        // open once a request ends.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        getPullView().complete();
    }

    @Override
    public void onPull(PullBase pullBase, boolean isPullDown) {
        // Both pull directions reload through loadList without the dialog.
        loadList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailsHomeActivity.class);
        // The clicked position indexes the adapter data directly; its task id is sent under
        // "taskId".
        intent.putExtra("taskId", ((HomeData.Info) getAbsAdapter().getItemData(position)).getTask_id());
        startActivity(intent);
    }

    @Override
    public void onHttpSuccess(BaseResult result, final String tag, final boolean refresh) {
        super.onHttpSuccess(result, tag, refresh);
        RequestHelper.request(result.getResult(), HomeData.class, new RequestHelper.ResultCallback<HomeData>() {
            @Override
            public void onSuccess(final HomeData data) {
                switch (tag) {
                    case "list":
                        // With the refresh flag the old rows are dropped and the list fades in
                        // over 720 ms; without it the new rows are appended to the existing ones.
                        if (refresh) {
                            getAbsAdapter().clear();
                            View f_adapter_view = findViewById(R.id.f_adapter_view);
                            f_adapter_view.setVisibility(View.VISIBLE);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(f_adapter_view, "alpha", 0.0f, 1.0f);
                            animator.setDuration(720);
                            animator.start();
                        }
                        getAbsAdapter().add(data.getData());
                        // Checked after adding, so an empty reply to a refresh shows the empty
                        // label and image, while any rows hide them.
                        if (getAbsAdapter().getList().size() == 0) {
                            getPullView().setEmptyLabel(getString(R.string.list_no_data));
                            getPullView().setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                            getPullView().showEmptyView(true);
                        } else {
                            getPullView().showEmptyView(false);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Holds one row's views, looked up once when the row is inflated so later binding reuses them.
     */
    public static class ViewHolder extends com.mivovel.adapter.ViewHolder {
        ImageView avatarView;
        TextView titleView;
        TextView usernameView;
        TextView timeView;
        TextView distanceView;
        TextView moneyView;
        LinearLayout dividerView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            titleView = (TextView) itemView.findViewById(R.id.title);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            timeView = (TextView) itemView.findViewById(R.id.serverTime);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
            moneyView = (TextView) itemView.findViewById(R.id.money);
            dividerView = (LinearLayout) itemView.findViewById(R.id.divier_line);
        }
    }
}
