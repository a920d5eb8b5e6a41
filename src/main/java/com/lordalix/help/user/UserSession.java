/*
 * Holds the logged-in user as one process-wide UserSession, which also maps to the "auth" table so
 * the same object can be saved and reloaded. parseLoginJson fills the singleton from a server
 * login response, including two label lists that are also kept as Gson JSON strings because the
 * list objects themselves are not columns. restoreLocal copies a row loaded from the database back
 * into the singleton and rebuilds the lists from those strings. clear2 resets it on logout. The
 * static methods synchronize on the class while mutating the shared instance.
 */
package com.lordalix.help.user;

import com.google.gson.Gson;
import com.amap.api.location.AMapLocation;
import com.mivovel.bean.BeanBaiduAddress;
import com.mivovel.utils.Log;
import com.mivovel.xutils.db.annotation.Column;
import com.mivovel.xutils.db.annotation.Table;
import com.lordalix.help.APP;
import com.lordalix.help.bean.UserLabel;
import com.lordalix.help.support.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户登录信息
 */
@Table(name = "auth")
public class UserSession extends BaseModel {
    /**
     * Created eagerly and never replaced; every static helper reads and writes this one object.
     */
    private static UserSession instance = new UserSession();
    private transient AMapLocation mapLocation;
    @Column(isId = true, name = "user_id")
    private String userId;
    @Column(name = "user_name")
    private String userName;
    @Column(name = "user_image")
    private String userImage;
    @Column(name = "user_gender")
    private String userGender;
    @Column(name = "user_intro")
    private String userIntro;
    @Column(name = "user_phone")
    private String userPhone;
    @Column(name = "user_location")
    private String userLocation;
    @Column(name = "user_token")
    private String userToken;
    @Column(name = "open_id")
    private String openId;
    /**
     * Epoch milliseconds after which loadByKey refuses this saved row.
     */
    @Column(name = "max_cache", property = "date")
    private long expiry;


    // 全部标签
    @Column(name = "ul")
    private String allLabelsJson;
    private UserLabel allLabels = new UserLabel();
    // 当前用户标签
    @Column(name = "ml")
    private String userLabelsJson;
    /**
     * Persisted indirectly through userLabelsJson, like allLabels.
     */
    private UserLabel userLabels = new UserLabel();
    // 登录凭据的MD5
    @Column(name = "key")
    private String key;
    // 定位位置
    private BeanBaiduAddress.Row.Result.Location location = new BeanBaiduAddress.Row.Result.Location();


    public String getToken() {
        return userToken;
    }

    public void setToken(String token) {
        this.userToken = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Returns latitude first, then longitude; mapLocation must be set beforehand, so check
     * hasLocation first.
     */
    public double[] getLatLng() {
        return new double[]{mapLocation.getLatitude(), mapLocation.getLongitude()};
    }

    /**
     * Lazily recreated because restoreLocal or setAllLabelsFromJson can leave the field null when
     * Gson gets null JSON.
     */
    public UserLabel getAllLabels() {
        if (allLabels == null) {
            allLabels = new UserLabel();
        }
        return allLabels;
    }

    public UserLabel getUserLabels() {
        if (userLabels == null) {
            userLabels = new UserLabel();
        }
        return userLabels;
    }

    public void setUserLabels(UserLabel userLabels) {
        // Empties the list currently held by the singleton before swapping in the new object.
        UserSession.getInstance().getUserLabels().getData().clear();
        this.userLabels = userLabels;
    }

    public static UserSession getInstance() {
        return instance;
    }

    public void setLngLat(double lng, double lat) {
        location.setLng(lng);
        location.setLat(lat);
    }

    public boolean hasLocation() {
        return mapLocation != null;
    }

    public void setMapLocation(AMapLocation mapLocation) {
        this.mapLocation = mapLocation;
        // Feeds the AMap fix into the plain location bean, so getLngLatString follows it; a null
        // fix clears mapLocation but leaves the last coordinates in place.
        if(mapLocation != null)
        setLngLat(mapLocation.getLongitude(), mapLocation.getLatitude());
    }

    public AMapLocation getMapLocation() {
        return mapLocation;
    }

    public BeanBaiduAddress.Row.Result.Location getLocation() {
        return location;
    }

    /**
     * Longitude first, for example 120.15 and 30.28 give "120.15,30.28".
     */
    public String getLngLatString() {
        return location.getLng() + "," + location.getLat();
    }


    /**
     * Resets identity, profile, token and labels on the singleton, but not key, expiry or the
     * label JSON backups. It ends by calling the APP disconnect hook.
     */
    public synchronized static void clear2() {
        UserSession.getInstance().setUserId(null);
        UserSession.getInstance().setStatus(0);
        UserSession.getInstance().setUserPhone(null);
        UserSession.getInstance().setMsg("");
        UserSession.getInstance().setUserName(null);
        UserSession.getInstance().setUserIntro(null);
        UserSession.getInstance().setUserGender(null);
        UserSession.getInstance().setUserImage(null);
        UserSession.getInstance().setUserLocation(null);
        UserSession.getInstance().setToken((String) null);
        UserSession.getInstance().setOpenId((String) null);
        UserSession.getInstance().getUserLabels().getData().clear();
        UserSession.getInstance().getAllLabels().getData().clear();
        APP.disconnectRongIM();
    }

    /**
     * @param json login response
     */
    public synchronized static void parseLoginJson(final String json) {
        // A null or blank response is ignored and leaves the current session untouched.
        if (json != null && !json.trim().equals("")) {
            boolean filling = false;
            try {
                JSONObject object = new JSONObject(json);
                JSONObject obj = object.getJSONObject("data");
                // Set only after "data" parsed, so a response without it fails before any field
                // changes; later failures mean the singleton is half-filled.
                filling = true;
                UserSession.getInstance().setStatus(object.getInt("status"));
                UserSession.getInstance().setMsg(object.getString("msg"));
                // auth
                UserSession.getInstance().setUserGender(obj.getString("user_gender"));
                UserSession.getInstance().setUserId(obj.getString("user_id"));
                UserSession.getInstance().setUserImage(obj.getString("user_image"));
                UserSession.getInstance().setUserIntro(obj.getString("user_intro"));
                UserSession.getInstance().setUserName(obj.getString("user_name"));
                UserSession.getInstance().setUserPhone(obj.getString("user_phone"));
                UserSession.getInstance().setUserLocation(obj.getString("user_location"));
                UserSession.getInstance().setToken(obj.getString("user_token"));
                // 全部标签
                JSONArray array = obj.getJSONArray("allLabels");
                // Cleared first so a repeated login replaces the labels rather than appending
                // duplicates.
                UserSession.getInstance().getAllLabels().getData().clear();
                for (int i = 0; i < array.length(); i++) {
                    UserLabel.Data label = parseLabel(array.getJSONObject(i), false);
                    UserSession.getInstance().getAllLabels().getData().add(label);
                }
                // 用户的标签
                UserSession.getInstance().getUserLabels().getData().clear();
                JSONArray arr = obj.getJSONArray("userLabels");
                for (int i = 0; i < arr.length(); i++) {
                    UserLabel.Data label = parseLabel(arr.getJSONObject(i), true);
                    UserSession.getInstance().getUserLabels().getData().add(label);
                }
                // 备份一下，防止返回登录时弄丢数据
                UserSession.getInstance().allLabelsJson = new Gson().toJson(UserSession.getInstance().getAllLabels());
                UserSession.getInstance().userLabelsJson = new Gson().toJson(UserSession.getInstance().getUserLabels());
            } catch (JSONException e) {
                e.printStackTrace();
                // Wipes the partly filled session so no mix of old and new values survives a bad
                // response.
                if (filling) clear2();
            }
        }

    }

    /**
     * Only the user's own labels carry a label_id; for the full catalogue owner is false and that
     * key is not read.
     */
    private static UserLabel.Data parseLabel(JSONObject object, boolean owner) throws JSONException {
        UserLabel.Data label = new UserLabel.Data();
        label.setLabelType_image(object.getString("labelType_image"));
        label.setLabelType_type(object.getString("label_type"));
        label.setLabelType_id(object.getString("labelType_id"));
        if (owner)
            label.setLabel_id(object.getString("label_id"));
        return label;
    }

    /**
     * Copies field by field into the singleton, leaving key and expiry unchanged. The label lists
     * come back from the stored JSON; a null string yields null lists, which the getters then
     * lazily replace with empty ones.
     */
    public synchronized static void restoreLocal(UserSession session) {
        if (session != null) {
            UserSession.getInstance().setUserId(session.getUserId());
            UserSession.getInstance().setStatus(session.getStatus());
            UserSession.getInstance().setUserPhone(session.getUserPhone());
            UserSession.getInstance().setMsg(session.getMsg());
            UserSession.getInstance().setUserName(session.getUserName());
            UserSession.getInstance().setUserIntro(session.getUserIntro());
            UserSession.getInstance().setUserGender(session.getUserGender());
            UserSession.getInstance().setUserImage(session.getUserImage());
            UserSession.getInstance().setUserLocation(session.getUserLocation());
            UserSession.getInstance().setToken(session.getToken());
            UserSession.getInstance().userLabels = new Gson().fromJson(session.userLabelsJson, UserLabel.class);
            UserSession.getInstance().allLabels = new Gson().fromJson(session.allLabelsJson, UserLabel.class);
            UserSession.getInstance().setOpenId(session.getOpenId());
            Log.d("本地登录成功");
        }
    }

    /**
     * Blank input is ignored, leaving the current list in place.
     */
    public synchronized static void setAllLabelsFromJson(String json) {
        if (json != null && !json.trim().equals("")) {
            UserSession.getInstance().allLabels = new Gson().fromJson(json, UserLabel.class);
        }
    }

    /**
     * A null argument is ignored, so allLabels never becomes null through this path.
     */
    public synchronized static void setAllLabels(UserLabel labels) {
        if (labels != null) {
            UserSession.getInstance().allLabels = labels;
        }
    }
}
