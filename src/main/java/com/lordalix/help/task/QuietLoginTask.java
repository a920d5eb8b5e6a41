/*
 * Logs in again in the background with credentials kept in local preferences, and announces
 * success with an application broadcast. login uses phone and password when both are stored and
 * the stored openId otherwise. It sends a synchronous request, records the session through
 * SessionManager, and returns true only when SessionManager reports a logged-in state.
 * deliverResult then sends the broadcast on the UI thread.
 */
package com.lordalix.help.task;

import android.os.AsyncTask;

import com.mivovel.app.BaseApplication;
import com.mivovel.bean.BaseData;
import com.mivovel.content.SharedPreferences;
import com.mivovel.utils.Log;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.x;
import com.lordalix.help.user.SessionManager;
import com.lordalix.help.user.UserSession;

public class QuietLoginTask extends AsyncTask<Void, Void, Boolean>
{
    @Override
    protected Boolean doInBackground(Void... params)
    {
        return login(params);
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        deliverResult(success);
    }

    protected Boolean login(Void... params)
    {
        SharedPreferences sp = new SharedPreferences();
        String phone = sp.readData("phone", "");
        String psw = sp.readData("psw", "");
        String openId = sp.readData("openId", "");
        // An empty phone or an empty password switches to openId login, even when openId itself is
        // empty.
        boolean openIdLogin = phone.equals("") || psw.equals("");
        RequestParams requestParams = new RequestParams("http://203.0.113.10:8080/help/user/userLogin");
        if (openIdLogin)
        {
            Log.i("QuietLogin:静默登录时手机或密码为空，尝试使用openId登录");
            requestParams.addBodyParameter("userOpenId", openId);
        }
        else
        {
            requestParams.addBodyParameter("userPhone", phone);
            requestParams.addBodyParameter("userPassword", psw);
        }

        try
        {
            String resp = x.http().getSync(requestParams, String.class);
            UserSession.parseLoginJson(resp);
            // Credentials are saved before the logged-in check, so they are stored for any
            // response that parseLoginJson accepts without throwing.
            if (openIdLogin)
            {
                SessionManager.getInstance().saveOpenIdLogin(openId);
            }
            else
            {
                SessionManager.getInstance().saveLogin(phone, psw);
            }

            if (SessionManager.getInstance().isLoggedIn())
            {
                return true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }

        // Failure never yields false: both this path and an exception return null, which
        // deliverResult treats as no success.
        return null;
    }

    protected void deliverResult(Boolean success)
    {
        super.onPostExecute(success);
        // Tested against null first, since login returns null rather than false.
        if (success != null && success)
        {
            ((BaseApplication)BaseData.get().getContext()).sendBroadcastMessage("login_broadcast");
            Log.d("静默登录成功");
            Log.i("静默登录成功");
        }
    }
}
