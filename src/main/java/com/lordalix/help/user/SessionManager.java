/*
 * Keeps a login alive across app restarts by saving the credentials in SharedPreferences and the
 * UserSession singleton as a row in the "user" database. saveLogin or saveOpenIdLogin must run
 * after the singleton has been filled, since both do nothing unless a user id is present. They
 * stamp the row with the MD5 of the credentials and an expiry 30 days ahead. loadSavedSession
 * later rebuilds that key from the saved phone and password, finds the matching row and copies it
 * back into the singleton. logout removes the row and clears the singleton.
 */
package com.lordalix.help.user;

import android.database.Cursor;

import com.mivovel.Interface.Enhance;
import com.mivovel.bean.BaseData;
import com.mivovel.content.SharedPreferences;
import com.mivovel.utils.Log;
import com.mivovel.xutils.DbManager;
import com.mivovel.xutils.common.util.MD5;
import com.mivovel.xutils.ex.DbException;
import com.lordalix.help.bean.Account;

public class SessionManager {
    private static SessionManager instance;
    /**
     * Shared by getPhone, loadSavedSession and logout; the save methods write through their own
     * local instance instead.
     */
    private SharedPreferences prefs = new SharedPreferences();

    /**
     * Lazily builds one shared manager; the second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * A blank or whitespace-only user id counts as logged out, so a session cleared by clear2 (id
     * null) reads as not logged in.
     */
    public boolean isLoggedIn() {
        String id = UserSession.getInstance().getUserId();
        return !(id == null || id.trim().equals(""));
    }

    public boolean isOpenIdLogin() {
        String openId = UserSession.getInstance().getOpenId();
        return !(openId == null || openId.trim().equals(""));
    }

    /**
     * @return 保存的手机号
     */
    public String getPhone() {
        return prefs.readData("phone", "");
    }


    /*************************************** SharedPreferences read save phone#psw **********************************************/


    /**
     * @return load local auth
     */
    public UserSession loadSavedSession() {
        // Both values default to "", which loadByCredentials treats as "nothing saved".
        String phone = prefs.readData("phone", "");
        String psw = prefs.readData("psw", "");
        return loadByCredentials(phone, psw);
    }


    public UserSession loadByCredentials(String phone, String psw) {
        // An empty phone or password returns null without touching the database; otherwise the raw
        // concatenation is the key, e.g. "138…" + "abc" becomes one string that loadByKey hashes.
        return (phone.equals("") || psw.equals("")) ? null : loadByKey(phone + psw);
    }

    public UserSession loadByKey(String key) {
        if (key.equals("")) return null;
        // Hashing here mirrors saveLogin, which stores MD5(phone + psw), so the same inputs
        // produce the same key column value.
        key = MD5.md5(key);
        DbManager dbManager = BaseData.get().getDbManager("user");
        Cursor cursor = null;
        try {
            cursor = dbManager.execQuery("SELECT * FROM auth WHERE key='" + key + "'");
            if (cursor != null && cursor.moveToFirst()) {
                // The key only locates the row; the full session is then loaded by its user_id
                // primary key.
                UserSession session = dbManager.findById(UserSession.class,
                        cursor.getString(cursor.getColumnIndex("user_id")));
                if (session != null) {
                    long current = System.currentTimeMillis();
                    // Rows whose 30-day expiry has passed are ignored, so the caller gets null
                    // just as if nothing were saved.
                    if (session.getExpiry() > current) {
                        UserSession.restoreLocal(session);
                        // Returns the singleton after restoreLocal has copied the row into it, not
                        // the loaded row object itself.
                        return UserSession.getInstance();
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * save userSession to db
     */
    public void saveLogin(String phone, String psw) {
        // Without a user id there is no primary key to save under, so the call is silently
        // skipped.
        if (isLoggedIn()) {
            DbManager dbManager = BaseData.get().getDbManager("user");
            try {
                String str = MD5.md5(phone + psw);
                // 1000L forces long arithmetic: 30 days is 2,592,000,000 ms, which is past the int
                // maximum of 2,147,483,647.
                long date = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30);
                UserSession.getInstance().setExpiry(date);
                UserSession.getInstance().setKey(str);
                dbManager.saveOrUpdate(UserSession.getInstance());
                // 手机号和密码存储到本地，保存登录
                SharedPreferences prefs = new SharedPreferences();
                prefs.saveData("phone", phone);
                prefs.saveData("psw", psw);
                // Clearing openId marks the phone/password pair as the active login method.
                prefs.saveData("openId", "");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * save userSession to db
     */
    public void saveOpenIdLogin(String openId) {
        if (isLoggedIn()) {
            DbManager dbManager = BaseData.get().getDbManager("user");
            try {
                String str = MD5.md5(openId);
                // Same 30-day lifetime as saveLogin; the key is MD5 of the openId alone, so
                // loadByKey(openId) finds this row.
                long date = System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 30);
                UserSession.getInstance().setExpiry(date);
                UserSession.getInstance().setKey(str);
                dbManager.saveOrUpdate(UserSession.getInstance());
                // openId 存储到本地，保存登录
                SharedPreferences prefs = new SharedPreferences();
                prefs.saveData("openId", openId);
                // Blanking phone and password makes loadSavedSession return null for this login
                // method.
                prefs.saveData("phone", "");
                prefs.saveData("psw", "");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void logout(Enhance enhance) {
        if (isLoggedIn()) {
            DbManager dbManager = BaseData.get().getDbManager("user");
            try {
                // The database row is removed first; the finally block still clears memory and
                // preferences even if the delete fails.
                dbManager.delete(UserSession.getInstance());
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                UserSession.clear2();
                // Only the password and openId are wiped; the phone stays saved, so getPhone still
                // returns it after logout.
                prefs.saveData("psw", "");
                prefs.saveData("openId", "");
                enhance.sendBroadcastMessage("login_out_broadcast");
                Log.d("用户已注销");
            }
        }
    }

    /**
     * Static check on the Account bean; both null and "" mean no task money.
     */
    public static boolean hasTaskMoney() {
        return !(Account.get().getTask_money() == null || Account.get().getTask_money().equals(""));
    }

}
