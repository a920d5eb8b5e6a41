/*
 * Plain holder for the profile returned by a third-party login: display name, ids, access token,
 * avatar, gender and region. It has no parent model and no defaults, so every field stays null
 * until its setter runs.
 */
package com.lordalix.help.bean;

/** 第三方平台授权得到的用户信息 */
public class PlatformAuth {
    private String name;
    /**
     * uid and openid are two separate identifiers; which of them is filled depends on the code
     * that sets them.
     */
    private String uid;
    private String openid;
    private String token;
    private String avatar;
    /**
     * Gender is free text rather than an enum, so it is stored exactly as supplied.
     */
    private String gender;
    private String province;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
