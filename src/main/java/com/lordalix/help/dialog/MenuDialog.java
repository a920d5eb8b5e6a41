/*
 * Shows a bottom-anchored list dialog of text items, optionally headed by a title row, and reports
 * which item was tapped. The layout is built in code on first creation: onCreate sizes the window,
 * then initView stacks the optional title, a thin separator and a ListView filled from the
 * constructor's items. Each row is a LinearLayout holding one TextView from makeItem. The adapter
 * tags that view with its position and, on click, dismisses the dialog before calling the listener
 * set with setOnItemClickListener.
 */
package com.lordalix.help.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivovel.adapter.BaseAdapter;
import com.mivovel.adapter.ViewHolder;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.Dialog;
import com.lordalix.help.R;

import java.util.ArrayList;

public class MenuDialog extends Dialog implements View.OnClickListener {

    private String[] mItems;
    private Adapter mAdapter;
    private TextView mTitle;
    private String mTitleStr;
    private int mListViewMargin;
    private ListView mListView;
    private int mMargin;
    private OnItemClickListener mListener;

    /**
     * Converts the list to an array and delegates, so a null list throws NullPointerException
     * here.
     */
    public MenuDialog(Context context, ArrayList<String> item) {
        this(context, item.toArray(new String[0]));
    }

    public MenuDialog(Context context, String... item) {
        super(context);
        mItems = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(initView());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Runs once from onCreate. The title row is built only if mTitleStr is already set, so
     * setTitle must be called before the dialog is first shown for a header to appear. The
     * ListView gets height 0 with weight 1 so that it fills the space left under the title.
     */
    private View initView() {
        mMargin = getContext().getResources().getDimensionPixelSize(R.dimen.message_pop_margin);
        mListViewMargin = Utils.dipToPx(13.5f);
        LayoutParams p = new LayoutParams(BaseData.get().getScreenWidth(), LayoutParams.MATCH_PARENT);
        LinearLayout main = new LinearLayout(getContext());
        main.setOrientation(LinearLayout.VERTICAL);
        main.setLayoutParams(p);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(BaseData.get().getScreenWidth(), 0);
        listParams.weight = 1.0f;
        mListView = new ListView(getContext());
        if (mTitleStr != null) {
            mTitle = makeItem(main);
            mTitle.setText(mTitleStr);
            mTitle.setBackgroundColor(0xffffffff);
            mTitle.setTextColor(0xff373737);
            mTitle.setTextSize(16.6f);
            View line = new View(getContext());
            line.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.main_gray_bg));
            line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dipToPx(0.5f)));
            main.addView(line);
        }
        mListView.setLayoutParams(listParams);
        mAdapter = new Adapter();
        mListView.setAdapter(mAdapter);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDivider(getContext().getResources().getDrawable(R.drawable.f_line_white_background_gradient_gray));
        mListView.setDividerHeight(Utils.dipToPx(1f));
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter.add(mItems);
        main.addView(mListView);
        return main;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private void setWindow() {
        setWindow(BaseData.get().getScreenWidth(), LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogAnimationBottomSide);
    }

    /**
     * Builds a centred TextView padded on every side by mListViewMargin and appends it to the
     * given layout. It is used for the title and for each row, so initView must have set
     * mListViewMargin first.
     */
    private TextView makeItem(LinearLayout main) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        main.addView(title);
        title.setTextColor(getContext().getResources().getColor(R.color.text_black));
        title.setTextSize(16f);
        title.setPadding(mListViewMargin, mListViewMargin, mListViewMargin, mListViewMargin);
        title.setLayoutParams(p);
        return title;
    }

    private class Holder extends ViewHolder {
        TextView title;

        public Holder(View view, int viewType) {
            super(view, viewType);
            title = makeItem((LinearLayout) view);
        }
    }

    /**
     * Stores the text so initView can build a header later, and updates the header directly if it
     * already exists.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitleStr = String.valueOf(title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getResources().getString(titleId));
    }

    /**
     * The menu key closes the dialog and consumes the event.
     */
    @Override
    protected boolean onMenuPressed() {
        dismiss();
        return true;
    }

    private class Adapter extends BaseAdapter<Holder, String> implements View.OnClickListener {

        /**
         * Dismisses first, then reports the tap. The position comes from the tag set in
         * onBindItemView. The AdapterView argument is always null, so listeners must rely on the
         * position or on getMenuItem.
         */
        @Override
        public void onClick(View v) {
            MenuDialog.this.dismiss();
            if (mListener != null) {
                mListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
            }
        }

        @Override
        public Holder onMakeViewHolder(ViewGroup parent, int position, int viewType) {
            return new Holder(new LinearLayout(MenuDialog.this.getContext()), viewType);
        }

        @Override
        public void onBindItemView(Holder holder, int position, String itemData, int downX) {
            // Item strings are parsed as HTML, so markup in them is rendered rather than shown as
            // typed. The click handler is attached to the row's text view, not to the ListView.
            holder.title.setText(Html.fromHtml(itemData));
            holder.title.setTag(position);
            holder.title.setOnClickListener(this);
            holder.title.setBackgroundResource(R.drawable.menu_item_background);
        }
    }

    /**
     * Maps a position reported to the listener back to its item text. mAdapter exists only after
     * the dialog has been created.
     */
    public String getMenuItem(int id) {
        return mAdapter.getItemData(id);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
