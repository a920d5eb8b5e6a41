/*
 * Runs a keyword search for tasks and shows the results in a pull list, with a popup for choosing
 * a sort order or a nearby place. A search starts from the right toolbar item or from the popup's
 * confirm button. doSearch posts the keyword, location and sortType under the tag "getlist";
 * onHttpSuccess routes that tag into the list adapter, and onHttpComplete hides the progress
 * dialog. The base activity builds rows through onMakeViewHolder and onBindItemView, which hand
 * off to makeTaskViewHolder, Holder and bindTaskItem. sortType is the state shared between the
 * popup's list clicks and the next search request.
 */
package com.lordalix.help.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.utils.Utils;
import com.mivovel.view.RadioButton;
import com.mivovel.view.TextView;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.window.PopupWindow;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.adapter.HomeNearAdapter;
import com.lordalix.help.adapter.HomeSortAdapter;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.utils.MapUtil;

import java.util.ArrayList;

/**
 * The layout comes from the ContentView annotation and searchContent is filled by ViewInject. The
 * other view fields are assigned in onViewCreated or showSortPopup, so they stay null until those
 * methods run.
 */
@ContentView(R.layout.activity_home_search)
public class HomeSearchActivity extends BASEActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullBase.OnPullListener{
    private PullListView pullListView;
    @ViewInject(R.id.search_content) private UserEditorView searchContent;
    private PopupWindow popupWindow;
    private PullListView sortListView,nearListView;
    private RadioGroup radioGroup;
    private View popupView;
    private LinearLayout nearLayout;
    /**
     * Labels for the sort list, in order. A click on index i sets sortType to i + 1, so this order
     * fixes which value the server receives.
     */
    private String []sortNames={"智能排序","信用最高","离我最近","佣金最高"};
    private HomeNearAdapter nearAdapter;
    private HomeSortAdapter sortAdapter;
    /**
     * One-based sort code sent as the "type" parameter. It starts at 1, the same value a click on
     * the first label gives.
     */
    private int sortType=1;
    private int nearPosition;
    private RadioButton sortButton,extraSortButton;
    /**
     * Shown when a search request is sent and dismissed in onHttpComplete.
     */
    private ProgressBottomMessageDialog progressDialog;

    /**
     * Relies on makeTaskViewHolder having produced a Holder and on the adapter holding
     * HomeData.Info items, as added in onHttpSuccess; any other types would fail these casts.
     */
    @Override
    public void onBindItemView(ViewHolder viewHolder, int position, Object itemData, int viewType) {
        bindTaskItem((Holder) viewHolder,position,(HomeData.Info) itemData,viewType);
    }

    @Override
    public ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return makeTaskViewHolder(parent,position,viewType);
    }

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    /**
     * Sets up the toolbar icons, the result list, the popup and the progress dialog. The list
     * starts with its default empty label and drawable showing; onHttpSuccess replaces them with
     * the no-result ones when a search returns nothing.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        setRightADrawable(getResources().getDrawable(R.drawable.press_home_search));
        pullListView= (PullListView) getPullView();
        pullListView.setOnPullListener(this);
        pullListView.setEmptyLabel(getString(R.string.list_no_data));
        pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
        pullListView.showEmptyView(true);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(HomeSearchActivity.this,DetailsHomeActivity.class);
                // The adapter item at the clicked position is cast to HomeData.Info, and its task
                // id goes to the detail screen under the "taskId" extra.
                intent.putExtra("taskId",((HomeData.Info)getAbsAdapter().getItemData(position)).getTask_id());
                startActivity(intent);
            }
        });
        popupWindow=new PopupWindow(this);
        // The popup content is inflated once here and reused by showSortPopup, so its views keep
        // their state between showings.
        popupView= BaseData.get().inflate(R.layout.popup_window_home_sort);
        progressDialog=new ProgressBottomMessageDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.in_search));
    }
    /**
     * Index 0 is the right toolbar item set in onViewCreated, so tapping it searches with the
     * current keyword and sortType.
     */
    @Override
    public void onRightItemClick(View v,int index){
        super.onRightItemClick(v,index);
        switch (index){
            case 0:
                doSearch();

                break;
        }
    }
    /**
     * Only the popup's confirm button is registered here, in showSortPopup. It searches with the
     * sort just picked, then closes the popup.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_sure:
                doSearch();
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Reads the keyword; blank input only shows a toast and sends nothing. Otherwise it posts the
     * keyword, the current location string and sortType, adds userId only for a logged-in session,
     * and turns off caching so each search goes to the server.
     */
    private void doSearch() {
        String content=searchContent.getEditText().getText().toString();
        if(content==null||content.equals("")){
            showToast(getResources().getString(R.string.input_search_content));
        }else {
            RequestParams rp=new RequestParams("http://203.0.113.10:8080/help/home/searchTask");
            rp.notUseCache();
            if(SessionManager.getInstance().isLoggedIn()){
                rp.addBodyParameter("userId", UserSession.getInstance().getUserId());
            }
            rp.addBodyParameter("site", UserSession.getInstance().getLngLatString());
            rp.addBodyParameter("taskTitle",searchContent.getEditText().getText().toString());
            rp.addBodyParameter("type",String.valueOf(sortType));
            // "getlist" is the key that onHttpSuccess switches on to handle this reply.
            httpPost(rp,"getlist",false,true);
            progressDialog.show();
        }
    }


    /**
     * Parses a "getlist" reply into HomeData through RequestHelper. When refresh is true the old
     * rows are cleared first; otherwise the new rows are appended. An empty data list switches the
     * empty view to the no-result label and image, so "no match" looks different from the initial
     * empty state.
     */
    @Override
    public void onHttpSuccess(BaseResult result, String url, final boolean refresh) {
        super.onHttpSuccess(result, url, refresh);
        switch (url){
            case "getlist":
                RequestHelper.request(result.getResult(), HomeData.class, new RequestHelper.ResultCallback<HomeData>() {
                    @Override
                    public void onSuccess(HomeData data) {
                        if(refresh){
                            getAbsAdapter().clear();
                        }
                        getAbsAdapter().add(data.getData());
                        if(data.getData().size()==0){
                            pullListView.setEmptyLabel(getString(R.string.not_result_show));
                            pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_home_search_result_not));
                            pullListView.showEmptyView(true);
                        }else {
                            pullListView.showEmptyView(false);
                        }

                    }
                });
                break;
        }
    }

    /**
     * Dismisses the progress dialog opened by doSearch when a request completes, for every url and
     * not only "getlist".
     */
    @Override
    public void onHttpComplete(String url, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isHaveCache, boolean httpSuccess) {
        super.onHttpComplete(url, ex, type, isHaveCache, httpSuccess);
        progressDialog.dismiss();
    }

    /**
     * Looks up the popup's views and fills the sort list with sortNames. It fills the nearby list
     * with one fixed entry followed by places from a reverse geocode, then shows the popup below
     * v.
     */
    private void showSortPopup(View v){
        radioGroup= (RadioGroup) popupView.findViewById(R.id.radio_group);
        sortListView= (PullListView) popupView.findViewById(R.id.sort_list_view);
        nearLayout= (LinearLayout) popupView.findViewById(R.id.linear_layout);
        nearListView= (PullListView) popupView.findViewById(R.id.near_list_view);
        sortButton= (RadioButton)popupView.findViewById(R.id.btn_sort);
        extraSortButton= (RadioButton)popupView.findViewById(R.id.btn_sort);
        popupView.findViewById(R.id.btn_sure).setOnClickListener(this);
        sortAdapter=new HomeSortAdapter();
        nearAdapter=new HomeNearAdapter();
        sortListView.setAdapter(sortAdapter);
        nearListView.setAdapter(nearAdapter);
        sortListView.setOnItemClickListener(this);
        nearListView.setOnItemClickListener(this);
        for(int i=0;i<sortNames.length;i++){
            sortAdapter.add(sortNames[i]);
        }
        // The loop body runs once. It puts a single entry, built with a null id and point, at
        // index 0, so geocoded places start at index 1.
        for(int n=0;n<1;n++){
            nearAdapter.add(new PoiItem(null,null,"我的位置",null));
        }
        // The geocode result arrives later through this listener, and its places are appended
        // after the fixed entry.
        MapUtil.getLocationFromAmap(new MapUtil.OnRegeocodeQueryListener(){
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                super.onRegeocodeSearched(result, rCode);
                ArrayList<PoiItem> list=(ArrayList<PoiItem>) result.getRegeocodeAddress().getPois();
                nearAdapter.add(list);
                Log.i("n  "+list);
            }
        });
        // The radio buttons swap which list is visible. INVISIBLE keeps each pane's layout space,
        // so the popup keeps its size. onItemClick relies on this visibility to tell the two lists
        // apart.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.btn_sort:
                        nearLayout.setVisibility(View.INVISIBLE);
                        sortListView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_nearby:
                        sortListView.setVisibility(View.INVISIBLE);
                        nearLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        popupWindow.setWidth(BaseData.get().getScreenWidth());
        // Divides before multiplying, in integers: a 1920 px screen gives 1920/3 = 640, times 2 =
        // 1280 px.
        popupWindow.setHeight(BaseData.get().getScreenHeight()/3*2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setContentView(popupView);
        int [] location=new int[2];
        v.getLocationOnScreen(location);
        // Places the popup's left edge one view-width left of v and its top at v's bottom. With v
        // at x=900, width 100, y=200 and height 80, it opens at (800, 280).
        popupWindow.showAtLocation(v,Gravity.NO_GRAVITY,location[0]-v.getWidth(),location[1]+v.getHeight());
    }

    /**
     * Shared by both popup lists; the sort list's visibility decides which one was clicked. A sort
     * click stores position + 1 in sortType (position 2 gives 3) and highlights the row. Otherwise
     * the nearby row is highlighted and position + 1 is kept in nearPosition.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(sortListView.getVisibility()==View.VISIBLE) {
            sortType=position+1;
            sortAdapter.selectItem(position);
            sortAdapter.notifyDataSetChanged();
        }else {
            nearPosition=position+1;
            nearAdapter.selectItem(position);
            nearAdapter.notifyDataSetChanged();
        }

    }
    /**
     * 隐藏系统输入法键盘。
     * @param activity
     */
    public void hideSoftInput(Activity activity) {
        // The window token comes from the focused view, so with nothing focused the method does
        // nothing.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPull(PullBase pullBase, boolean fromHeader) {

    }

    /**
     * Fills one result row from HomeData.Info after the base binding. The user image loads with
     * 8dp rounded corners and falls back to the task failure drawable.
     */
    public void bindTaskItem(Holder holder, int position, HomeData.Info info, int viewType){
        super.onBindItemView(holder, position, info, viewType);
        holder.taskName.setText(info.getTask_title());
        holder.userName.setText(info.getUser_name());
        holder.arriveTime.setText(HUtils.getTimeString(info.getTask_time()));
        holder.taskMoney.setText(""+info.getTask_money());
        holder.taskDescribe.setText(info.getTask_content());
        // Treats distance as a string of metres. Four or more characters become km with one
        // truncated decimal: "12345" gives "12" + "." + "3" = "12.3km", and "1000" gives "1.0km".
        // Shorter strings get an "m" suffix, as in "850m".
        String distance=info.getDistance();
        if(distance.length()>=4) {
            String s1=distance.substring(0,distance.length()-3);
            String s2=distance.substring(distance.length()-3,distance.length()-2);
            String s3=s1+"."+s2+"km";
            holder.distance.setText(s3);
        }else {
            holder.distance.setText(info.getDistance()+"m");
        }
        ImageOptions.Builder builder=ImageUtils.get().getImageOptionsBuilder();
        builder.setRadius(Utils.dipToPx(8.0f));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure_task));
        ImageUtils.get().display(holder.taskImage,info.getUser_image(),builder.build());
        // The divider is hidden only on the adapter's last row, so the list ends without a
        // trailing line.
        if(getAbsAdapter().getList().size()-1==position){
            holder.dividerLine.setVisibility(View.GONE);

        }else
            holder.dividerLine.setVisibility(View.VISIBLE);
    }

    /**
     * Calls getData before inflating item_adapter_main for each new row, then wraps the view in a
     * Holder that looks up the row's widgets.
     */
    public Holder makeTaskViewHolder(ViewGroup parent, int position, int viewType){
        getData();
        View view= BaseData.get().inflate(R.layout.item_adapter_main);
        return new Holder(view,position);
    }
    /**
     * Holds a row's widgets. Its describe button toggles that row's linear_describe panel between
     * VISIBLE and GONE and swaps the icon between up and more, so each row expands on its own.
     */
    public class Holder extends ViewHolder{
        ImageView taskImage;
        TextView taskName;
        TextView userName;
        TextView arriveTime;
        TextView taskMoney;
        TextView distance;
        TextView taskDescribe;
        LinearLayout dividerLine;
        ImageButton describeButton;
        public Holder(final View view, int viewType) {
            super(view, viewType);
            taskImage= (ImageView) view.findViewById(R.id.task_image);
            taskName= (TextView) view.findViewById(R.id.task_name);
            userName= (TextView) view.findViewById(R.id.user_name);
            arriveTime= (TextView) view.findViewById(R.id.arrive_time);
            taskMoney= (TextView) view.findViewById(R.id.task_money);
            distance= (TextView) view.findViewById(R.id.distance);
            taskDescribe= (TextView) view.findViewById(R.id.task_describe);
            dividerLine= (LinearLayout) view.findViewById(R.id.divier_line);
            describeButton= (ImageButton) view.findViewById(R.id.btn_describe);
            describeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(view.findViewById(R.id.linear_describe).getVisibility()!=View.VISIBLE){
                        view.findViewById(R.id.linear_describe).setVisibility(View.VISIBLE);
                        describeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_up));
                    }else {
                        view.findViewById(R.id.linear_describe).setVisibility(View.GONE);
                        describeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_item_more));
                    }
                }
            });
        }
    }
}
