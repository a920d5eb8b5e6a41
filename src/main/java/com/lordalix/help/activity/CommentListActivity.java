/*
 * Shows another user's profile, taken from intent extras, above a paged list of the evaluations
 * other users wrote about them. Pages hold 10 items. loadEvaluate posts a page number under the
 * tag "evaluate", and onHttpSuccess parses the reply into UserEvaluate and appends its rows. When
 * onHttpSuccess reports success it first clears the list and recomputes the page count from the
 * total. onHttpComplete dismisses the loading dialog and steps the page back after a failed later
 * page. A header pull reloads page 1 and a footer pull fetches the next page; currentPage and
 * totalPages decide whether footer pulling stays enabled.
 */
package com.lordalix.help.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivovel.bean.BaseData;
import com.mivovel.media.ImageUtils;
import com.mivovel.net.NetworkInterface;
import com.mivovel.response.BaseResult;
import com.mivovel.utils.Utils;
import com.mivovel.view.RoundImageView;
import com.mivovel.view.TextView;
import com.mivovel.view.pull.PullListView;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.window.hint.ProgressBottomMessageDialog;
import com.mivovel.xutils.http.RequestParams;
import com.mivovel.xutils.image.ImageOptions;
import com.mivovel.xutils.view.annotation.ContentView;
import com.mivovel.xutils.view.annotation.ViewInject;
import com.lordalix.help.R;
import com.lordalix.help.bean.UserEvaluate;
import com.lordalix.help.support.BASEActivity;
import com.lordalix.help.task.RequestHelper;
import com.lordalix.help.utils.HUtils;
import com.lordalix.help.view.HelpLoadingLayoutFooter;
import com.lordalix.help.view.HelpLoadingLayoutHeader;

/**
 * 评论列表
 */
@ContentView(R.layout.activity_task_comment)
public class CommentListActivity extends BASEActivity implements View.OnClickListener, PullBase.OnPullListener {
    @ViewInject(R.id.back_img)//返回按钮
    private ImageButton backImg;
    @ViewInject(R.id.data_head_image)//头像
    private RoundImageView headImage;

    @ViewInject(R.id.data_name)//名字
    private TextView dataName;
    @ViewInject(R.id.data_sex)//性别
    private TextView dataSex;
    @ViewInject(R.id.data_place)//地点
    private TextView dataPlace;
    @ViewInject(R.id.comment_number)
    private TextView commentNumber;

    /**
     * currentPage is the 1-based page last requested. totalPages is derived from the total count
     * in the last response whose success flag was true. Comparing the two picks the pull mode.
     */
    private int currentPage = 1;
    private int totalPages = 1;
    private PullListView pullListView;
    /**
     * Shown once during creation and dismissed in every onHttpComplete, whether the request
     * succeeded or failed.
     */
    private ProgressBottomMessageDialog loadingDialog;// 加载对话狂

    /**
     * Adapter callback that casts the holder and item and hands them to bindHolder. Items must be
     * UserEvaluate.Data, as added in onHttpSuccess.
     */
    @Override
    public void onBindItemView(com.mivovel.adapter.ViewHolder holder, int position, Object data, int viewType) {
        bindHolder((Holder) holder, position, (UserEvaluate.Data) data, viewType);
    }

    @Override
    public com.mivovel.adapter.ViewHolder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
        return createHolder(parent, position, viewType);
    }

    @Override
    protected void onCreatePre(Bundle savedInstanceState) {
        super.onCreatePre(savedInstanceState);
        setTranslucentStatus();
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setSlideBack(true);
        // The list container stays hidden until a response with success true fades it in.
        findViewById(R.id.f_adapter_view).setVisibility(View.INVISIBLE);
        pullListView = (PullListView) getPullView();
        pullListView.setOnPullListener(this);
        pullListView.setHeaderLayout(new HelpLoadingLayoutHeader());
        pullListView.setFooterLayout(new HelpLoadingLayoutFooter());

        backImg.setOnClickListener(this);
        String user_name = getIntent().getStringExtra("user_name");
        String user_sex = getIntent().getStringExtra("user_sex");
        String user_location = getIntent().getStringExtra("user_location");
        String head_image = getIntent().getStringExtra("user_image");
        dataName.setText(user_name);
        dataSex.setText(user_sex);
        dataPlace.setText(user_location);
        /*用户头像*/
        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        builder.setLoadingDrawableId(R.drawable.ic_default_avatar);
        builder.setFailureDrawableId(R.drawable.ic_default_avatar);
        ImageUtils.get().display(headImage, head_image, builder.build());

        loadingDialog = new ProgressBottomMessageDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.in_loading));
        loadingDialog.show();

        // The first load uses refresh semantics: useCache true resets to page 1.
        loadEvaluate(false, true);
    }

    /**
     * useCache true means refresh from page 1. False means advance to the next page and set the
     * mode before sending. Example: with totalPages 3 and currentPage 2, it requests page 3 and
     * switches to HEADER, so no further footer pull is offered.
     */
    private void loadEvaluate(boolean isMore, boolean useCache) {
        if (!useCache) {
            currentPage++;
            if (currentPage >= totalPages) {
                getPullView().setMode(PullBase.Mode.HEADER);
            } else {
                getPullView().setMode(PullBase.Mode.BOTH);
            }
        } else {
            currentPage = 1;
        }
        RequestParams params = new RequestParams("http://203.0.113.1:8080/help/user/seeUserEvaluate");
        params.notUseCache();
        params.addBodyParameter("friendId", getIntent().getStringExtra("user_id"));
        params.addBodyParameter("page", String.valueOf(currentPage));
        httpPost(params, "evaluate", false, useCache);
    }

    @Override
    public void onHttpSuccess(BaseResult result, String url, boolean success) {
        super.onHttpSuccess(result, url, success);
        switch (url) {
            case "evaluate":
                RequestHelper.request(result.getResult(), UserEvaluate.class, new RequestHelper.ResultCallback<UserEvaluate>() {
                    @Override
                    public void onSuccess(UserEvaluate bean) {
                        /*用户评价*/
                        if (success) {
                            getAbsAdapter().clear();
                            // Example: a content value of 25 gives 3 pages.
                            totalPages = toPageCount(bean.getContent());
                        }
                        // The mode is derived again after the response, because totalPages may
                        // have just changed.
                        if (currentPage >= totalPages) {
                            pullListView.setMode(PullBase.Mode.HEADER);
                        } else {
                            pullListView.setMode(PullBase.Mode.BOTH);
                        }
                        getAbsAdapter().add(bean.getData());
                        // The header count shows the server's total (content), not the number of
                        // rows loaded so far.
                        commentNumber.setText(String.format(getResources().getString(R.string.task_comment), String.valueOf(bean.getContent())));
                        // The empty view is decided after adding, so a first page with no rows
                        // shows the placeholder.
                        if (getAbsAdapter().getCount() == 0) {
                            pullListView.setEmptyLabel(getString(R.string.list_no_data));
                            pullListView.setEmptyDrawable(getResources().getDrawable(R.drawable.image_bg_list_null));
                            pullListView.showEmptyView(true);
                        } else {
                            pullListView.showEmptyView(false);
                        }

                        // Fade the container from transparent to opaque over 720 ms, only when
                        // success is true.
                        if (success) {
                            View view = findViewById(R.id.f_adapter_view);
                            view.setVisibility(View.VISIBLE);
                            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                            alpha.setDuration(720);
                            alpha.start();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onHttpComplete(String url, Throwable throwable, NetworkInterface.HttpCompleteType httpCompleteType, boolean isManual, boolean success) {
        super.onHttpComplete(url, throwable, httpCompleteType, isManual, success);
        loadingDialog.dismiss();
        // A failed later page steps currentPage back, so the next footer pull asks for the same
        // page again. Example: page 3 fails, currentPage returns to 2, and the next pull requests
        // 3. Page 1 is never stepped below 1.
        if ("evaluate".equals(url) && throwable != null && currentPage > 1) {
            currentPage--;
            getPullView().setMode(PullBase.Mode.BOTH);
        }
        // Ends the pull indicator after both success and failure.
        getPullView().complete();
    }

    /* 总条数转总页数，每页10条 */
    private int toPageCount(int totalCount) {
        // Ceiling division by 10: 30 gives 3, 31 gives 4, 0 gives 0. With 0, currentPage 1 is
        // already at or past the last page, so the mode becomes HEADER.
        return totalCount % 10 == 0 ? totalCount / 10 : (totalCount / 10) + 1;
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                onBackPressed();
                break;
        }
    }

    /**
     * Fills one row from an evaluation. The time is formatted by HUtils.toData, and the avatar
     * falls back to image_failure if loading fails.
     */
    public void bindHolder(Holder holder, int position, UserEvaluate.Data data, int viewType) {
        super.onBindItemView(holder, position, data, viewType);
        holder.userName.setText(data.getUser_name());
        holder.commentContent.setText(data.getEvaluate_content());
        holder.commentTime.setText(HUtils.toData(data.getEvaluate_time()));

        ImageOptions.Builder builder = ImageUtils.get().getImageOptionsBuilder();
        // The avatar gets corners with an 8 dp radius, converted to pixels.
        builder.setRadius(Utils.dipToPx(8.0F));
        builder.setFailureDrawable(getResources().getDrawable(R.drawable.image_failure));
        ImageUtils.get().display(holder.userHead, data.getUser_image(), builder.build());

        // Only the last row (position equal to count minus 1) hides its divider, so there is no
        // line under the final item.
        if (getAbsAdapter().getCount() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }

    public Holder createHolder(ViewGroup parent, int position, int viewType) {
        View inflate = BaseData.get().inflate(R.layout.item_adapter_task_comment, null);
        Holder holder = new Holder(inflate, viewType);
        return holder;
    }

    /**
     * fromHeader is passed on as useCache: a header pull refreshes page 1 and a footer pull loads
     * the next page.
     */
    @Override
    public void onPull(PullBase pullBase, boolean fromHeader) {
        loadEvaluate(false, fromHeader);
    }

    /**
     * Looks up each row's views once, when the row view is created, so binding does not search the
     * layout again.
     */
    public class Holder extends com.mivovel.adapter.ViewHolder {
        TextView commentContent;//评论内容
        TextView userName;//姓名
        TextView commentTime;//评论时间
        ImageView userHead;// 头像
        View divider;

        public Holder(View itemView, int viewType) {
            super(itemView, viewType);
            userName = (TextView) itemView.findViewById(R.id.user_name);//用户名
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);//评论内容
            commentTime = (TextView) itemView.findViewById(R.id.comment_time);//评论时间
            userHead = (ImageView) itemView.findViewById(R.id.user_head);//头像
            divider = itemView.findViewById(R.id.divier_line);//分隔线
        }
    }
}
