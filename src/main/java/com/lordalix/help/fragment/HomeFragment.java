/*
 * Runs the home screen, which holds a list view and a map view of home data, switches between them
 * with a flip animation and posts the home-list request that feeds them. A screening popup sets
 * the shared sort type and the shared site string; both are sent as parameters by requestHomeList.
 * Replies come back through onHttpSuccess and go to the list or map child fragment chosen by the
 * request tag. The avatar opens the activity menu, and the menu button opens a task dialog, or the
 * login screen when no session is logged in. Login and logout broadcasts reload the avatar.
 */
package com.lordalix.help.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Log;
import com.mivovel.view.RadioButton;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.UserEditorView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.window.PopupWindow;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.MainActivity;
import com.lordalix.help.R;
import com.lordalix.help.activity.AppointmentTasksActivity;
import com.lordalix.help.activity.HomeSearchActivity;
import com.lordalix.help.activity.InstantTasksActivity;
import com.lordalix.help.activity.LoginActivity;
import com.lordalix.help.adapter.HomeNearAdapter;
import com.lordalix.help.adapter.HomeSortAdapter;
import com.lordalix.help.bean.HomeData;
import com.lordalix.help.dialog.HomeTaskDialog;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.fragment.home.HomeListFragment;
import com.lordalix.help.fragment.home.HomeMapFragment;
import com.lordalix.help.support.BASEFragment;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.MapUtil;

import java.util.ArrayList;

/**
 * The layout is injected from the annotation, so the fields marked with ViewInject are bound
 * before onViewCreated runs.
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BASEFragment implements AdapterView.OnItemClickListener {
    /**
     * Lazily created shared instance returned by getInstance; other screens reach this fragment
     * through it rather than constructing their own.
     */
    private static HomeFragment instance;

    @ViewInject(R.id.avatar)
    private RoundImageView avatar;
    @ViewInject(R.id.btn_menu)
    private ImageView btnMenu;
    @ViewInject(R.id.content)
    private FrameLayout content;

    private PopupWindow popupWindow;
    private View view;
    // 智能排序
    private PullListView sortListView;
    // 附近选择
    private PullListView nearListView;
    private RadioGroup radioGroup;
    private LinearLayout nearLayout;
    private HomeNearAdapter nearAdapter;
    private HomeSortAdapter sortAdapter;
    private RadioButton btnSort;
    private UserEditorView searchContent;
    private RadioButton radioButton;

    private String[] sortStrings = {"智能排序", "信用最高", "离我最近", "佣金最高"};

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from each creating one.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            synchronized (HomeFragment.class) {
                if (instance == null) {
                    instance = new HomeFragment();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Sets the title and the two right-hand icons, which onRightItemClick later tells apart by
        // position, then builds the children and registers the broadcast tag that
        // onBroadcastMessage receives under.
        setTitle(getResources().getString(com.lordalix.help.R.string.the_sky));

        setRightADrawable(getResources().getDrawable(R.drawable.press_home_screening));
        setRightBDrawable(getResources().getDrawable(R.drawable.press_home_search));

        initChildFragments(savedInstanceState);
        setDefaultBroadcastTag(HomeFragment.class.getName());

    }

    /**
     * On a restore, the children the manager rebuilt are found by tag, removed and added again
     * under the same tags. On a first load the shared instances are used. Either way both are
     * added to the content frame, and the list child is left showing.
     */
    private void initChildFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        HomeListFragment homeListFragment;
        HomeMapFragment homeMapFragment;
        if (savedInstanceState != null) {
            // 从异常情况下重启产生的fragment
            homeListFragment = (HomeListFragment) fragmentManager.findFragmentByTag("homeListFragment");
            homeMapFragment = (HomeMapFragment) fragmentManager.findFragmentByTag("homeMapFragment");
            ft.remove(homeListFragment);
            ft.remove(homeMapFragment);
        } else {
            // 首次加载
            homeListFragment = HomeListFragment.getInstance();
            homeMapFragment = HomeMapFragment.getInstance();
        }
        ft.add(R.id.content, homeListFragment, "homeListFragment");
        ft.add(R.id.content, homeMapFragment, "homeMapFragment");
        ft.commit();

        showFragment(homeListFragment);

        // Both listeners are this fragment, so onClick tells them apart by view id.
        btnMenu.setOnClickListener(this);
        avatar.setOnClickListener(this);

        refreshAvatar();
        // A single popup is created here and reused: each showSortPopup call only swaps its
        // content view.
        popupWindow = new PopupWindow<>(getActivity());

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The btn_sure and btn_search ids live in the popup layout. They only reach this
            // method after showSortPopup has set their listeners.
            case R.id.btn_sure:
                // Reloads the list with the type and site picked in the popup, showing a toast but
                // no progress dialog, and then closes the popup.
                requestHomeList("list", false, true);
                popupWindow.dismiss();
                break;
            case R.id.avatar:
                ((MainActivity) getActivity()).openMenu();
                break;
            case R.id.btn_menu:
                showTaskDialog();
                break;
            case R.id.btn_search:
                search();
                break;
        }
    }

    /**
     * Keyword search for the popup text within the current city code, first page of up to 30
     * results, limited to a 500 metre radius around the given point; every result is appended to
     * the nearby list.
     */
    private void searchPoi(LatLonPoint point) {
        PoiSearch.Query query = new PoiSearch.Query(searchContent.getEditText().getText().toString(), "地名地址信息",
                UserSession.getInstance().getMapLocation().getCityCode());
        query.setPageSize(30);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(getActivity(), query);
        poiSearch.setBound(new PoiSearch.SearchBound(point, 500));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                nearAdapter.add(poiResult.getPois());
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Packs a point as longitude first, then latitude. For example, latitude 39.9 and longitude
     * 116.4 give {116.4, 39.9}, the order that search passes on to getLocationFromAmap.
     */
    public double[] toLngLat(LatLonPoint latLonPoint) {
        double[] doubles = new double[2];
        doubles[0] = latLonPoint.getLongitude();
        doubles[1] = latLonPoint.getLatitude();
        return doubles;
    }

    @Override
    public void onRightItemClick(View v, final int position) {
        super.onRightItemClick(v, position);
        // Position 0 is the first right icon, which opens the screening popup; position 1 opens
        // the search screen.
        switch (position) {
            case 0:
                showSortPopup(v);
                break;
            case 1:
                startActivity(new Intent(getActivity(), HomeSearchActivity.class));
                break;
        }
    }

    // 智能排序,默认为1
    private int type = 1;

    /**
     * Inflates a fresh popup view and new adapters on each call, so earlier selections and nearby
     * results are dropped.
     */
    private void showSortPopup(View v) {
        view = BaseData.get().inflate(R.layout.popup_window_home_sort);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        sortListView = (PullListView) view.findViewById(R.id.sort_list_view);
        nearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
        nearListView = (PullListView) view.findViewById(R.id.near_list_view);
        btnSort = (RadioButton) view.findViewById(R.id.btn_sort);
        radioButton = (RadioButton) view.findViewById(R.id.btn_sort);

        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        searchContent = (UserEditorView) view.findViewById(R.id.search_content);

        sortAdapter = new HomeSortAdapter();
        nearAdapter = new HomeNearAdapter();
        sortListView.setAdapter(sortAdapter);
        nearListView.setAdapter(nearAdapter);
        sortListView.setOnItemClickListener(this);
        nearListView.setOnItemClickListener(this);

        // Fills the sort list with the four labels in order, so a row's position plus one is its
        // type number.
        for (int i = 0; i < sortStrings.length; i++) {
            sortAdapter.add(sortStrings[i]);
        }

        final double[] lngLat = UserSession.getInstance().getLatLng();

        // Reverse-geocodes the session's own coordinates and adds the current address as a nearby
        // entry, with the session coordinates as its point.
        MapUtil.getLocationFromAmap(new double[] {lngLat[1], lngLat[0]}, new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                super.onRegeocodeSearched(regeocodeResult, i);
                // LatLonPoint takes latitude first, as getLatLng() holds them: latitude at index 0 and
                // longitude at index 1.
                LatLonPoint latLonPoint = new LatLonPoint(lngLat[0], lngLat[1]);
                PoiItem poiItem = new PoiItem(null, latLonPoint,
                        regeocodeResult.getRegeocodeAddress().getFormatAddress(), null);
                nearAdapter.add(poiItem);
            }
        });

        // Only one of the two lists is visible at a time; onItemClick relies on the sort list's
        // visibility to decide which list was tapped.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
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
        // Integer division comes first: a 1920 pixel screen gives 1920 / 3 = 640, times 2 = 1280
        // pixels tall; a 1000 pixel screen gives 333 * 2 = 666.
        popupWindow.setHeight(BaseData.get().getScreenHeight() / 3 * 2);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setContentView(view);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // A second reverse-geocode request with no coordinates; all POIs in its reply are appended
        // to the nearby list.
        MapUtil.getLocationFromAmap(new MapUtil.OnRegeocodeQueryListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                super.onRegeocodeSearched(regeocodeResult, i);
                ArrayList<PoiItem> poiItems = (ArrayList<PoiItem>) regeocodeResult.getRegeocodeAddress().getPois();
                nearAdapter.add(poiItems);
                Log.i("n  " + poiItems);
            }
        });
        // Gravity 0 with screen coordinates: the popup's left edge sits one anchor-width left of
        // the anchor, just below its bottom edge. An anchor at x 900, y 50, 100 by 100 pixels
        // gives (800, 150).
        popupWindow.showAtLocation(v, 0, location[0] - v.getWidth(), location[1] + v.getHeight());
    }

    /**
     * Empty text only shows a toast. Otherwise the nearby list is cleared, the current address
     * entry is added back, and the typed text is geocoded.
     */
    private void search() {
        if (TextUtils.isEmpty(searchContent.getEditText().getText().toString())) {
            showToast(getResources().getString(R.string.input_search_content));
        } else {
            nearAdapter.clear();
            MapUtil.getLocationFromAmap(new MapUtil.OnRegeocodeQueryListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    super.onRegeocodeSearched(regeocodeResult, i);
                    double[] lngLat = UserSession.getInstance().getLatLng();
                    LatLonPoint latLonPoint = new LatLonPoint(lngLat[0], lngLat[1]);
                    PoiItem poiItem = new PoiItem(null, latLonPoint,
                            regeocodeResult.getRegeocodeAddress().getFormatAddress(), null);
                    nearAdapter.add(poiItem);
                }
            });
            MapUtil.getLocationFromAmap(searchContent.getEditText().getText().toString(),
                    new MapUtil.OnRegeocodeQueryListener() {
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                            super.onGeocodeSearched(geocodeResult, i);
                            // No geocode match, or a failed search, gives a toast, and the list keeps just the
                            // current-address entry.
                            if (i != 1000 || geocodeResult.getGeocodeAddressList().size() == 0) {
                                showToast(getResources().getString(R.string.search_result_null));
                            } else {
                                // Only the first geocode match is used. Its point is converted to
                                // longitude-latitude order and reverse-geocoded, and the POIs
                                // around it are appended when that reply code is 1000.
                                GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                                MapUtil.getLocationFromAmap(toLngLat(geocodeAddress.getLatLonPoint()),
                                        new MapUtil.OnRegeocodeQueryListener() {
                                            @Override
                                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                                super.onRegeocodeSearched(regeocodeResult, i);
                                                if (i == 1000) {
                                                    ArrayList<PoiItem> poiItems = (ArrayList<PoiItem>) regeocodeResult
                                                            .getRegeocodeAddress().getPois();
                                                    nearAdapter.add(poiItems);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Shared by both popup lists. A sort row sets type; for example, the third row (position 2)
     * sets type 3.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (sortListView.getVisibility() == View.VISIBLE) {
            type = position + 1;
            sortAdapter.selectItem(position);
            sortAdapter.notifyDataSetChanged();
        } else {
            // A nearby row replaces the site parameter with "longitude,latitude", e.g.
            // "116.4,39.9". The next requestHomeList, from the popup's confirm button, sends it.
            LatLonPoint latLonPoint = nearAdapter.selectItem(position).getLatLonPoint();
            currentSite = String.valueOf(latLonPoint.getLongitude() + "," + latLonPoint.getLatitude());
            Log.i(latLonPoint.getLatitude() + "," + latLonPoint.getLongitude());
            nearAdapter.selectItem(position);
            nearAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String tag) {
        super.onBroadcastMessage(context, intent, tag);
        // Login and logout are both handled by reloading the avatar, which reads the session state
        // itself.
        switch (tag) {
            case "login_broadcast":
                refreshAvatar();
                break;
            case "login_out_broadcast":
                refreshAvatar();
                break;
        }
    }

    /**
     * A logged-in user's image is loaded with the default avatar shown while loading and on
     * failure. With no login the default avatar is set directly.
     */
    public void refreshAvatar() {
        if (SessionManager.getInstance().isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
            builder.setFailureDrawableId(R.drawable.ic_default_avatar);
            builder.setLoadingDrawableId(R.drawable.ic_default_avatar);
            ImageUtils.get().display(avatar, userSession.getUserImage(), builder.build());
        } else {
            avatar.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    // 隐藏和现实fragment
    public void showFragment(Fragment fragment) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(HomeListFragment.getInstance());
        ft.hide(HomeMapFragment.getInstance());
        ft.show(fragment);
        ft.commit();
    }

    // 翻转动画
    public void flipFragment(final Fragment fragment) {
        // The first right icon is turned off until the animator set ends, so a second tap can't
        // start a flip while one is running.
        getRightA().setEnabled(false);
        int distance = 12000;
        // Camera distance scales with screen density, e.g. density 3 gives 36000, to keep the Y
        // rotation's perspective moderate on dense screens.
        float scale = getResources().getDisplayMetrics().density * distance;
        content.setCameraDistance(scale);
        boolean positive;
        // The turn direction depends on which child shows: from the list it turns 0 to 90 then 270
        // to 360; from the map it mirrors this with negative angles.
        if (HomeListFragment.getInstance().isVisible()) {
            positive = true;
        } else {
            positive = false;
        }
        ObjectAnimator oa1 = null;
        if (positive) {
            oa1 = ObjectAnimator.ofFloat(content, "rotationY", 0f, 90f).setDuration(250);
        } else {
            oa1 = ObjectAnimator.ofFloat(content, "rotationY", 0f, -90f).setDuration(250);
        }

        ObjectAnimator oa2;
        if (positive) {
            oa2 = ObjectAnimator.ofFloat(content, "rotationY", 270f, 360f).setDuration(250);
        } else {
            oa2 = ObjectAnimator.ofFloat(content, "rotationY", -270f, -360f).setDuration(250);
        }
        // These zero-length scale animators keep the scale at 1 and act as the start and end
        // points of the ordered sequence below.
        ObjectAnimator scale1 = ObjectAnimator.ofFloat(content, "scaleX", 1.0f, 1.0f).setDuration(0);
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(content, "scaleY", 1.0f, 1.0f).setDuration(0);
        ObjectAnimator scale3 = ObjectAnimator.ofFloat(content, "scaleX", 1.0f, 1.0f).setDuration(0);
        ObjectAnimator scale4 = ObjectAnimator.ofFloat(content, "scaleY", 1.0f, 1.0f).setDuration(0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scale1, scale2);
        animatorSet.playTogether(scale3, scale4);

        // Order: scale1, then the first half-turn, then the second half-turn, then scale3, about
        // 500 ms in total.
        animatorSet.play(oa1).after(scale1);
        animatorSet.play(oa1).before(oa2);
        animatorSet.play(oa2).before(scale3);
        animatorSet.start();

        // The swap runs after 250 ms, when the first half-turn ends and the frame is edge-on. The
        // second half-turn then brings in the new child.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                showFragment(fragment);
            }
        }, 250);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getRightA().setEnabled(true);
            }
        });
    }

    public void requestHomeList(final String tag, boolean showDialog, boolean showToast) {
        String url = "http://203.0.113.10:8080/help/home/home/homeList2";
        RequestParams params = new RequestParams(url);
        // userId is sent only for a logged-in session; type and site are sent on every call, and
        // caching is turned off so each call goes to the network.
        if (SessionManager.getInstance().isLoggedIn()) {
            params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        }
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("site", currentSite);
        params.notUseCache();
        // The tag is returned to onHttpSuccess and onHttpComplete and decides which child gets the
        // reply: "list" or "map".
        httpPost(params, tag, showDialog, showToast);
    }

    // 当前经纬度
    private String currentSite = UserSession.getInstance().getLngLatString();

    @Override
    public void onHttpSuccess(BaseResult result, final String tag, final boolean showToast) {
        super.onHttpSuccess(result, tag, showToast);
        // The result body is parsed into HomeData. A tag other than "list" or "map" is parsed but
        // goes to neither child.
        RequestHelper.request(result.getResult(), HomeData.class, new RequestHelper.ResultCallback<HomeData>() {
            @Override
            public void onSuccess(HomeData data) {
                switch (tag) {
                    case "list":
                        HomeListFragment.getInstance().showData(data, showToast);
                        break;
                    case "map":
                        HomeMapFragment.getInstance().showData(data, showToast);
                        break;
                }
            }
        });
    }

    @Override
    public void onHttpComplete(String tag, Throwable ex, NetworkInterface.HttpCompleteType type, boolean isError,
                               boolean showToast) {
        super.onHttpComplete(tag, ex, type, isError, showToast);
        // Here the type parameter is the completion kind and hides the sort-type field. For "list"
        // the pull-to-refresh ends whether the request worked or failed.
        switch (tag) {
            case "list":
                HomeListFragment.getInstance().finishPull();
                break;
        }

    }

    private void showTaskDialog() {
        // With no login, only the login screen opens and no dialog is shown.
        if (!SessionManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        final HomeTaskDialog dialog = new HomeTaskDialog(getActivity());
        dialog.show();
        // Each dialog choice opens its task screen and then dismisses the dialog.
        dialog.setOnDoTaskListenr(new HomeTaskDialog.OnDoTaskListenr() {
            @Override
            public void release() {
                startActivity(new Intent(getActivity(), InstantTasksActivity.class));
                dialog.dismiss();
            }

            @Override
            public void appointment() {
                startActivity(new Intent(getActivity(), AppointmentTasksActivity.class));
                dialog.dismiss();
            }
        });
    }

}
