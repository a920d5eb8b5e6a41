/*
 * Shows the about-us screen: on creation it hides the main content, fills in the app version,
 * fetches the about-us record over HTTP and shows a bottom progress dialog. The response, routed
 * by the "info" callback tag, supplies a logo image and an introduction text; once both are bound,
 * the content fades in. The dialog is closed when the request completes, whatever the outcome, so
 * a rejected or malformed response leaves the content hidden.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.VersionCheck;
import com.lordalix.help.utils.HUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * about us page;
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BASEActivity {

    @ViewInject(R.id.log_image)
    private ImageView logoImage;

    @ViewInject(R.id.company_introduction)
    private TextView companyIntroduction;

    @ViewInject(R.id.version_name)
    private TextView versionName;

    private ProgressBottomMessageDialog loadingDialog;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.about_us));
        setBackDrawable(getResources().getDrawable(R.drawable.back));
        requestAboutUsInfo();
    }

    private void requestAboutUsInfo() {
        // Kept invisible until a valid response has been bound, so empty fields are never shown;
        // INVISIBLE rather than GONE keeps the layout's size.
        findViewById(R.id.main).setVisibility(View.INVISIBLE);
        versionName.setText("v" + VersionCheck.getVersionName());
        loadingDialog = new ProgressBottomMessageDialog(this);
        RequestParams params = new RequestParams("http://203.0.113.10:8080/help/other/getAboutUsInfo");
        httpGet(params, "info", false, true);
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();
    }

    @Override
    public void onHttpSuccess(BaseResult baseResult, String callbackTag, boolean useCache) {
        super.onHttpSuccess(baseResult, callbackTag, useCache);
        switch (callbackTag) {
            case "info":
                ImageOptions.Builder builder;
                // Nothing is bound unless the result passes the helper's check, and the content
                // then stays hidden.
                if (HUtils.resultJSON(baseResult.getResult())) {
                    try {
                        JSONObject dataJSON = new JSONObject(baseResult.getResult()).getJSONObject("data");
                        // The id is read only for its side effect: getString throws JSONException
                        // when the key is missing, so a record without an id skips the whole
                        // display.
                        dataJSON.getString("about_us_id");
                        String image = dataJSON.getString("about_us_image");
                        String content = dataJSON.getString("about_us_content");
                        builder = ImageUtils.get().getImageOptionsBuilder();
                        // Rounded corners of 8 dp; if the image cannot be loaded, the bundled logo
                        // drawable is shown instead.
                        builder.setRadius(Utils.dipToPx(8));
                        builder.setFailureDrawable(getResources().getDrawable(R.drawable.ic_log_image));
                        ImageUtils.get().display(logoImage, image, builder.build());
                        companyIntroduction.setText(content);
                        View view = findViewById(R.id.main);
                        view.setVisibility(View.VISIBLE);
                        // Fades alpha from 0 to 1 over 720 ms, so the content appears gradually
                        // after it becomes visible.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                        animator.setDuration(720);
                        animator.start();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onHttpComplete(String callbackTag, Throwable e, NetworkInterface.HttpCompleteType type, boolean success, boolean useCache) {
        super.onHttpComplete(callbackTag, e, type, success, useCache);
        // Runs after success or failure alike, so the dialog opened in requestAboutUsInfo closes
        // in every case.
        loadingDialog.dismiss();
    }

}
