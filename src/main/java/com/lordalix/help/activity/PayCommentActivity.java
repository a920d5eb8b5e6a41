/*
 * Rates a finished task and posts the evaluation to the server. The friend and task ids come from
 * the launching intent's "friend_id" and "task_id" extras; the anonymous checkbox sets
 * evaluateType, and the submit button sends the rating bar progress, that flag and any non-empty
 * text. A reply accepted by HUtils.resultJSON shows a toast and closes the screen; otherwise the
 * screen stays open. The activity is its own TextWatcher and refreshes a remaining-characters
 * counter on each edit.
 */
package com.lordalix.help.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RatingBar;

import com.mivovel.response.BaseResult;
import com.mivovel.view.Button;
import com.mivovel.view.CheckBox;
import com.mivovel.view.EditText;
import com.mivovel.view.TextView;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.user.UserSession;
import com.lordalix.help.utils.HUtils;

@ContentView(R.layout.activity_pay_successful)
public class PayCommentActivity extends BASEActivity implements TextWatcher {
    @ViewInject(R.id.comment_content)
    private EditText contentEdit;
    @ViewInject(R.id.text_count)
    private TextView countText;
    @ViewInject(R.id.task_comment_start)
    private RatingBar ratingBar;
    @ViewInject(R.id.check_anonymous_eval)
    private CheckBox anonymousCheck;
    @ViewInject(R.id.sure_comment)
    private Button submitButton;
    private String friendId;
    private String taskId;
    /**
     * 0 for a named evaluation, 1 while the anonymous box is checked; it stays 0 if the box is
     * never touched.
     */
    private int evaluateType = 0;

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.pay_successful));
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        initData();
    }

    private void initData() {
        friendId = getIntent().getStringExtra("friend_id");
        taskId = getIntent().getStringExtra("task_id");
        anonymousCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    evaluateType = 1;
                } else {
                    evaluateType = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sure_comment:
                submitEvaluation();
                break;
        }
    }

    private void submitEvaluation() {
        int progress = ratingBar.getProgress();
        // Trimmed, so leading and trailing spaces are not sent.
        String content = contentEdit.getText().toString().trim();
        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/release/userEvaluateTask");
        params.notUseCache();
        params.addBodyParameter("userId", UserSession.getInstance().getUserId());
        params.addBodyParameter("friendId", friendId);
        params.addBodyParameter("taskId", taskId);
        params.addBodyParameter("completionQuality", String.valueOf(progress));
        params.addBodyParameter("evaluateType", String.valueOf(evaluateType));
        // When the field is empty the content parameter is left out entirely rather than sent as
        // an empty string.
        if (!HUtils.isEditEmpty(contentEdit)) {
            params.addBodyParameter("evaluateContent", content);
        }
        httpPost(params, "submit", false, true);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String tag, boolean useCache) {
        super.onHttpSuccess(result, tag, useCache);
        switch (tag) {
            case "submit":
                // Only an accepted reply closes the screen; a rejected one leaves the form as
                // filled, and the button can send it again.
                if (HUtils.resultJSON(result.getResult())) {
                    showToast(getResources().getString(R.string.comment_succ));
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Counts down from 300 using the field's full text, e.g. 20 characters shows "280".
        countText.setText(String.valueOf(300 - contentEdit.getText().toString().length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
