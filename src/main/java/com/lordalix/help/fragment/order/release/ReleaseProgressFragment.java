/*
 * Shows the signed-in user's released orders that are still in progress as a paged pull-to-refresh
 * list, and lets the user pay for or cancel each one. loadList posts a page request tagged
 * "ongoing", and onHttpSuccess and onHttpComplete route each reply by that tag to fill the
 * adapter, move the page counter and set the pull mode. Paying goes through the wallet password
 * dialog, whose "moneypay" reply opens the comment screen using the friendId and taskId fields
 * saved just before the request. Pulling from the header, a delete broadcast or a login broadcast
 * reloads from page one, while a long-press hands the order to the payment page and drops its row
 * at once.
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

import com.mivovel.adapter.ViewHolder;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.Button;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.lordalix.help.R;
import com.lordalix.help.activity.DetailsOrderActivity;
import com.lordalix.help.activity.PayCommentActivity;
import com.lordalix.help.activity.PayPageActivity;
import com.lordalix.help.bean.OrderRelease;
import com.lordalix.help.dialog.MenuDialog;
import com.lordalix.help.dialog.WalletPayDialog;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutFooter;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

import java.util.ArrayList;

/**
 * 已发布订单 进行中 页
 */
@ContentView(R.layout.fragment_release_progress)
public class ReleaseProgressFragment extends BASEFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullBase.OnPullListener {

    /**
     * Broadcast action that makes this list reload from its first page in onBroadcastIntent.
     */
    public static final String BROADCAST_DELETE_PROGRESS_ORDER = "broadcast_delete_progress_order";

    private PullListView listView;

    /**
     * Page last requested, counted from 1; loadList sets or advances it, and a failed next-page
     * load steps it back.
     */
    private int currentPage = 1;
    /**
     * Total pages, derived from the item count in the server reply; it stays 1 until that reply
     * arrives.
     */
    private int pageCount = 1;
    /**
     * Ids of the order being paid, saved when the password is entered so the "moneypay" success
     * branch can pass them to the comment screen.
     */
    private String friendId;
    /**
     * Created once in onViewCreated and shared by every row's confirm button.
     */
    private WalletPayDialog walletPayDialog;
    private String taskId;

    @Override
    public void onBindItemView(ViewHolder holder, int position, Object item, int viewType) {
        // Bridges the adapter callback to bindOrderItem, assuming every list item is an
        // OrderRelease.Data and every holder came from createHolder.
        bindOrderItem((Holder) holder, position, (OrderRelease.Data) item, viewType);
    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createHolder(parent, position, viewType);
    }

    /**
     * Puts the title in the arguments under the key "title".
     */
    public static ReleaseProgressFragment newInstance(String title) {
        ReleaseProgressFragment fragment = new ReleaseProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        listView = (PullListView) getPullView();
        listView.setOnPullListener(this);
        listView.setOnItemClickListener(this);
        listView.getPullView().setOnItemLongClickListener(this);
        listView.getPullView().setDividerHeight(0);//分割线
        listView.setHeaderLayout(new HelpLoadingLayoutHeader());
        listView.setFooterLayout(new HelpLoadingLayoutFooter());

        // The list starts invisible and is faded in by the first reply that has the cache flag
        // set.
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);//首次无数据隐藏
        loadList(true, true);
        // The dialog must exist before any row's confirm button is tapped, and onHttpComplete
        // dismisses it.
        walletPayDialog = new WalletPayDialog(getActivity());//自定义密码弹框

        registerUpdateReceiver();
    }


    /**
     * When isFirst is true the list restarts at page 1 with both pull directions enabled;
     * otherwise the page number advances and footer pulling turns off once it passes pageCount.
     * For example, with pageCount 3 and currentPage 3, a footer pull asks for page 4 and leaves
     * only header pulling on.
     */
    private void loadList(boolean anim, boolean isFirst) {

        if (!isFirst) {
            currentPage++;
            if (currentPage > pageCount) {
                getPullView().setMode(PullBase.Mode.HEADER);
            } else {
                getPullView().setMode(PullBase.Mode.BOTH);
            }
        } else {
            currentPage = 1;
            getPullView().setMode(PullBase.Mode.BOTH);
        }

        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/releaseTaskList");
        params.notUseCache();
        // The server takes type 2 for in-progress tasks, and the same value goes to the payment
        // page as the task type.
        params.addBodyParameter("type", String.valueOf(2));
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        params.addBodyParameter("page", String.valueOf(currentPage));
        httpPost(params, "ongoing", false, isFirst);
    }


    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean cache) {

        super.onHttpSuccess(result, tag, cache);

        switch (tag) {
            case "ongoing":
                // Parses the raw reply into OrderRelease and then updates the list on success.
                RequestHelper.request(result.getResult(), OrderRelease.class, new RequestHelper.ResultCallback<OrderRelease>() {
                    @Override
                    public void onSuccess(OrderRelease orderRelease) {

                        // Only a reply with the cache flag clears the old rows and resets the page
                        // total; msg must hold the total item count as a decimal integer, or
                        // parseInt throws.
                        if (cache) {
                            getAbsAdapter().clear();
                            int count = Integer.parseInt(orderRelease.getMsg());
                            pageCount = calcPageCount(count);
                        }

                        // Once the last page is shown only header pulling stays on; a count of 0
                        // gives pageCount 0, so this also holds on an empty result.
                        if (currentPage >= pageCount) {
                            listView.setMode(PullBase.Mode.HEADER);
                        }

                        getAbsAdapter().add(orderRelease.getData());

                        // The empty placeholder is chosen from the adapter's total rows, not from
                        // this page alone.
                        if (getAbsAdapter().getCount() == 0) {
                            listView.setEmptyLabel(getString(R.string.list_no_data));
                            listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                            listView.showEmptyView(true);
                        } else {
                            listView.showEmptyView(false);
                        }

                        //第一次加载淡入效果
                        if (cache) {
                            View view = findViewById(R.id.f_adapter_view);
                            view.setVisibility(View.VISIBLE);
                            // 透明动画
                            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                            // Fades the list from fully transparent to opaque over 720 ms.
                            anim.setDuration(720L);
                            anim.start();
                        }

                    }
                });
                break;
            case "delete_order":
                // Success is shown only by the row staying gone; only a failure gets a toast.
                boolean flag = HUtils.resultJSON(result.getResult());
                if (!flag) {
                    showToast(getResources().getString(R.string.delete_failure));
                }
                break;

            case "moneypay":
                boolean flag2 = HUtils.resultJSON(result.getResult());
                // Only a successful payment goes on to the comment screen, carrying the ids saved
                // in the password listener.
                if (flag2) {
                    Intent intent = new Intent(getActivity(), PayCommentActivity.class);
                    intent.putExtra("friend_id", friendId);
                    intent.putExtra("task_id", taskId);
                    startActivity(intent);


                } else {
                    showToast(getResources().getString(R.string.pay_failure));
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType completeType, boolean isCache, boolean isFirst) {
        super.onHttpComplete(tag, ex, completeType, isCache, isFirst);
        // A failed next-page load undoes the increment in loadList, so the next footer pull asks
        // for the same page again.
        if ("ongoing".equals(tag) && ex != null && !isFirst) currentPage--;
        // Ends the pull indicator whatever the tag or outcome.
        getPullView().complete();
        if (tag.equals("moneypay")) {
            // The password dialog closes after any payment reply, successful or not.
            walletPayDialog.dismiss();
        }
    }


    /**
     * Rounds up for pages of 10 items: 23 gives 2 + 1 = 3, 20 gives 2, and 0 gives 0.
     */
    private int calcPageCount(int itemCount) {
        return itemCount % 10 == 0 ? itemCount / 10 : (itemCount / 10) + 1;
    }


    public void bindOrderItem(final Holder holder, final int position, OrderRelease.Data data, int viewType) {

        super.onBindItemView(holder, position, data, viewType);

        holder.taskName.setText(data.getTask_title());
        holder.userName.setText(data.getUser_name());
        holder.arriveTime.setText(HUtils.getTimeString(data.getTask_time()));
        holder.taskMoney.setText(data.getTask_money() + "");

        //距离处理
        String str = data.getDistance();
        // Four or more characters are read as metres and turned into kilometres with one decimal,
        // cut rather than rounded: "12345" becomes "12" + "." + "3" + "km" = "12.3km". Shorter
        // values such as "850" get "m" added.
        if(str != null && str.length() >= 4){
            str = str.substring(0, str.length() - 3) + "."
                    + str.substring(str.length() - 3, str.length() - 2) + "km";
            holder.distance.setText(str);
        }else{
            holder.distance.setText(data.getDistance() + "m");
        }

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8.0F));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(holder.taskImage, data.getUser_image(), builder.build());

        //最后一条不显示分割线
        if( (getAbsAdapter().getList().size() - 1 )== position){
            holder.dividerLine.setVisibility(View.GONE);
        }else{
            holder.dividerLine.setVisibility(View.VISIBLE);
        }


        //确认付款
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletPayDialog.show();
                walletPayDialog.setOnListener(new WalletPayDialog.InputPwdListener() {
                    @Override
                    public void inputStr(String str) {
                        //确认支付
                        friendId = ((OrderRelease.Data) getAbsAdapter().getItemData(position)).getFriend_id();
                        taskId = ((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id();
                        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/confirmPay");
                        params.notUseCache();
                        params.addBodyParameter("userId", friendId);
                        params.addBodyParameter("taskId",taskId);
                        // Only the MD5 hash of the entered password is sent.
                        params.addBodyParameter("userPassword", MD5.md5(str));

                        Log.i(friendId);
                        Log.i(taskId);

                        httpPost(params, "moneypay", false, true);

                    }
                });
            }
        });


    }


    @Override
    public void onBroadcastIntent(Intent intent) {
        super.onBroadcastIntent(intent);

        if (intent.getAction().equals(BROADCAST_DELETE_PROGRESS_ORDER)) {
            // 刷新列表
            loadList(false, true);
            return;
        }
    }


    public Holder createHolder(ViewGroup parent, int position, int viewType) {
        // Inflates a new row for each call; the holder then looks up its child views once.
        View convertView = getData().inflate(R.layout.item_adapter_order_ongoing);
        return new Holder(convertView, viewType);
    }


    /**
     * Holds the child views of one in-progress order row so binding can skip repeated lookups.
     */
    public class Holder extends ViewHolder {

        TextView taskName;
        TextView userName;
        TextView arriveTime;
        TextView taskMoney;
        TextView distance;
        ImageView taskImage;
        Button confirmButton;
        LinearLayout dividerLine;

        public Holder(View convertView, int viewType) {
            super(convertView, viewType);
            taskName = (TextView) convertView.findViewById(R.id.task_name);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            arriveTime = (TextView) convertView.findViewById(R.id.arrive_time);
            taskMoney = (TextView) convertView.findViewById(R.id.task_money);
            distance = (TextView) convertView.findViewById(R.id.distance);
            taskImage = (ImageView) convertView.findViewById(R.id.task_image);
            confirmButton = (Button) convertView.findViewById(R.id.confirm_payment);
            dividerLine = (LinearLayout) convertView.findViewById(R.id.divier_line);
        }
    }

    @Override
    public void onClick(View v) {

    }


    /*	刷新*/
    @Override
    public void onPull(PullBase pullBase, boolean fromHeader) {
        // A header pull reloads from page 1, and a footer pull asks for the next page.
        loadList(false, fromHeader);
    }


    /*	点击跳转详情页*/
    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, final int position, long id) {

        Intent intent = new Intent(getActivity(), DetailsOrderActivity.class);
        intent.putExtra("tag", "release_ongoing");
        // The details screen gets the task id plus the tag "release_ongoing".
        intent.putExtra("taskId", ((OrderRelease.Data) getAbsAdapter().getItemData(position)).getTask_id());
        startActivity(intent);


    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Confirm menu whose single label is also the text compared against when an item is
        // tapped.
        final MenuDialog menuDialog = new MenuDialog(getActivity(), getResources().getString(R.string.menu_sure));
        menuDialog.setTitle(getResources().getString(R.string.del_ongoing_release_task));
        menuDialog.show();
        menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {

                // Acts only when the tapped item's text matches the confirm label.
                if (menuDialog.getMenuItem(position2).equals(getResources().getString(R.string.menu_sure))) {

                    Intent intent = new Intent(getActivity(), PayPageActivity.class);
                    OrderRelease.Data data = (OrderRelease.Data) getAbsAdapter().getItemData(position);
                    intent.putExtra("tag", "del_pay");
                    intent.putExtra("user_id", data.getFriend_id());
                    intent.putExtra("user_name", data.getUser_name());
                    intent.putExtra("task_title", data.getTask_title());
                    intent.putExtra("task_content", data.getTask_content());
                    intent.putExtra("task_label", data.getTask_label());
                    // Payment on cancel is capped at 5: "12.5" sends "5.0" and "3" sends "3.0";
                    // task_money must parse as a float, or parseFloat throws.
                    float money = Float.parseFloat(data.getTask_money());
                    money = money >= 5f ? 5f : money;
                    intent.putExtra("task_money", String.valueOf(money));
                    intent.putStringArrayListExtra("task_image", new ArrayList<String>());
                    intent.putExtra("user_image", data.getUser_image());//头像
                    intent.putExtra("task_type", String.valueOf(2));//任务类型
                    intent.putExtra("start_time", data.getTask_time());
                    intent.putExtra("end_time", data.getTask_time2());
                    intent.putExtra("task_site", data.getTask_site());
                    intent.putExtra("taskId", data.getTask_id());
                    startActivity(intent);
                    // The row is removed here as soon as the payment page opens, without waiting
                    // for its result, and the empty placeholder is rechecked right after.
                    getAbsAdapter().remove(position);

                    if (getAbsAdapter().getCount() == 0) {
                        listView.setEmptyLabel(getString(R.string.list_no_data));
                        listView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                        listView.showEmptyView(true);
                    } else {
                        listView.showEmptyView(false);
                    }

                }
            }
        });
        // Returning true consumes the long-press, so a normal item click does not also open the
        // details page.
        return true;
    }

    @Override
    public void onBroadcastMessage(Context arg0, Intent intent, String action) {
        super.onBroadcastMessage(arg0, intent, action);

        switch (action) {
            case "login_broadcast":
                // A login reloads the list from page 1 for the current user id.
                loadList(false, true);
                break;
        }
    }


}
