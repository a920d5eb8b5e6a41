/*
 * Builds a generic dialog in code: a vertical card holding a title, a content slot, a horizontal
 * divider and a row of two buttons split by a vertical divider. The setters only record text,
 * backgrounds and listeners. show() applies them each time the dialog goes from hidden to shown,
 * so they must be set before show(). The content slot holds either a custom view from
 * setDisplayView or the message TextView. Button clicks go through onClick, which dispatches on
 * the button's tag to the matching listener or dismisses the dialog.
 */
package com.mivovel.window.interaction;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.bean.BaseData;
import com.mivovel.utils.Utils;
import com.mivovel.view.TextView;
import com.mivovel.window.Dialog;

public class InteractionDialog extends Dialog implements View.OnClickListener {
	private TextView mTitle, mMessage;
	private String mTitleText;
	private String mMessageText;
	private View mAddView;
	private Drawable mLeftBtnBackground;
	private Drawable mRightBtnBackground;
	private Drawable mDialogBackground;
	private Drawable mLineBackgroundV;
	private Drawable mLineBackgroundH;
	private Drawable mSingleBtnBackground;
	private String mLeftBtnText, mRightBtnText;
	private android.view.View.OnClickListener mOnLeftListener,
			mOnRightListener;
	private LinearLayout mDisplayView;
	private LinearLayout mLyout, mButtonLayout;
	private View mLineV, mLineH;
	/**
	 * Outer margin of the card in pixels, computed in initView.
	 */
	private int mMagin;
	private TextView mBtnLeft, mBtnRight;

	/**
	 * Loads the default backgrounds for the buttons, the card and the dividers. Callers can
	 * replace them through the setters before show().
	 */
	public InteractionDialog(Context context) {
		super(context);
		mLeftBtnBackground = context.getResources().getDrawable(
				R.drawable.f_btn_left_dialog_interaction);
		mRightBtnBackground = context.getResources().getDrawable(
				R.drawable.f_btn_right_dialog_interaction);
		mSingleBtnBackground = context.getResources().getDrawable(
				R.drawable.f_btn_dialog_interaction);
		mDialogBackground = context.getResources().getDrawable(
				R.drawable.f_dialog_interaction_background);
		mLineBackgroundV = context.getResources().getDrawable(
				R.color.line_gray);
		mLineBackgroundH = context.getResources().getDrawable(
				R.color.line_gray);
		mAddView = mMessage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full screen width, content height, centred; the card's own margins then inset it.
		setWindow(BaseData.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		setContentView(initView());
		// Touches outside the card do not dismiss the dialog.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Takes effect at the next show(), when the view is placed into the content slot.
	 */
	public void setDisplayView(View contentView) {
		this.mAddView = contentView;
	}

	/**
	 * Looks in the dialog's window first and then in the display view, so subclasses can find
	 * views inside their inflated layout.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mAddView != null) {
			v = mAddView.findViewById(id);
		}
		return v;
	}

	public void setDialogBackground(Drawable mDialogBackground) {
		this.mDialogBackground = mDialogBackground;
	}

	public void setLeftBtnBackground(Drawable mLeftBtnBackground) {
		this.mLeftBtnBackground = mLeftBtnBackground;
	}

	public void setRightBtnBackground(Drawable mRightBtnBackground) {
		this.mRightBtnBackground = mRightBtnBackground;
	}

	public void setLineBackgroundV(Drawable mLineBackgroundV) {
		this.mLineBackgroundV = mLineBackgroundV;
	}

	public void setLineBackgroundH(Drawable mLineBackgroundH) {
		this.mLineBackgroundH = mLineBackgroundH;
	}

	public void setBtnLeftText(String text) {
		mLeftBtnText = text;
	}

	public void setRightBtnText(String text) {
		mRightBtnText = text;
	}

	public void setMessageText(String message) {
		mMessageText = message;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only a String, or null, may be passed; any other CharSequence fails the cast.
		mTitleText = (String) title;
	}

	@Override
	public void show() {
		// A show() call while the dialog is already showing reapplies nothing.
		if (!isShowing()) {
			super.show();
			// The slot is emptied first, so re-adding the same content view on a later show does
			// not fail because it still has a parent.
			mDisplayView.removeAllViews();
			mLyout.setBackgroundDrawable(mDialogBackground);
			mTitle.setVisibility(mTitleText != null ? View.VISIBLE :View.GONE);
			mMessage.setVisibility(mMessageText != null ? View.VISIBLE :View.GONE);
			// With both button texts set, each button gets its side background and both dividers
			// show. With neither set, the dividers hide and the buttons stay hidden from initView.
			// With one set, that button gets the single background and only the horizontal divider
			// shows.
			if (mLeftBtnText != null && mRightBtnText != null) {
				mBtnLeft.setBackgroundDrawable(mLeftBtnBackground);
				mBtnRight.setBackgroundDrawable(mRightBtnBackground);
				mBtnLeft.setVisibility(View.VISIBLE);
				mBtnRight.setVisibility(View.VISIBLE);
				mLineV.setVisibility(View.VISIBLE);
				mLineH.setVisibility(View.VISIBLE);
			} else if (mLeftBtnText == null && mRightBtnText == null) {
				mLineV.setVisibility(View.GONE);
				mLineH.setVisibility(View.GONE);
			} else {
				mBtnLeft.setBackgroundDrawable(mLeftBtnText == null ? null : mSingleBtnBackground);
				mBtnRight.setBackgroundDrawable(mRightBtnText == null ? null : mSingleBtnBackground);
				mBtnLeft.setVisibility(mLeftBtnText != null ? View.VISIBLE :View.GONE);
				mBtnRight.setVisibility(mRightBtnText != null ? View.VISIBLE : View.GONE);
				mLineH.setVisibility(View.VISIBLE);
				mLineV.setVisibility(View.GONE);
			}
			mLineH.setBackgroundDrawable(mLineBackgroundH);
			mLineV.setBackgroundDrawable(mLineBackgroundV);

			mTitle.setText(mTitleText);
			mBtnLeft.setText(mLeftBtnText);
			mBtnRight.setText(mRightBtnText);
			mMessage.setText(mMessageText);
			mBtnLeft.setOnClickListener(this);
			mBtnRight.setOnClickListener(this);
			// Falls back to the message TextView when no display view was given.
			if (mAddView == null)
				mAddView = mMessage;
			mDisplayView.addView(mAddView);
		}

	}

	public TextView getMessage() {
		return mMessage;
	}

	public TextView getBtnLeft() {
		return mBtnLeft;
	}

	public TextView getBtnRight() {
		return mBtnRight;
	}

	/**
	 * Builds the view tree that onCreate installs. show() uses these fields, so it needs onCreate
	 * to have run by the time super.show() returns.
	 */
	private View initView() {
		mMagin = getContext().getResources().getDimensionPixelSize(R.dimen.interaction_margin);
		// The margin becomes 2.5 times the dimension. For example, 8px gives 4+16=20, and the card
		// on a 1080px screen is 1080-40=1040px wide.
		mMagin = mMagin / 2 + mMagin * 2;
		int backgroundW = BaseData.get().getScreenWidth() - mMagin * 2;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				backgroundW, ViewGroup.LayoutParams.MATCH_PARENT);
		flp.leftMargin = mMagin;
		flp.rightMargin = mMagin;
		flp.topMargin = mMagin;
		flp.bottomMargin = mMagin;
		mLyout = new LinearLayout(getContext());
		mLyout.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(getContext());
		mDisplayView = new LinearLayout(getContext());
		LinearLayout.LayoutParams displayLl = new LinearLayout.LayoutParams(backgroundW, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDisplayView.setLayoutParams(displayLl);
		mMessage = new TextView(getContext());
		mButtonLayout = new LinearLayout(getContext());
		mBtnLeft = new TextView(getContext());
		mBtnRight = new TextView(getContext());
		// The tags are the keys that onClick dispatches on.
		mBtnLeft.setTag("l");
		mBtnRight.setTag("r");
		LinearLayout.LayoutParams titleLl = new LinearLayout.LayoutParams(backgroundW, ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitle.setLayoutParams(titleLl);
		mTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams messageLl = new LinearLayout.LayoutParams(backgroundW, ViewGroup.LayoutParams.WRAP_CONTENT);
		mMessage.setLayoutParams(messageLl);
		mLineH = new LinearLayout(getContext());
		LinearLayout.LayoutParams lineHLl = new LinearLayout.LayoutParams(backgroundW, getContext().getResources().getDimensionPixelSize(R.dimen.line_height));
		mLineH.setLayoutParams(lineHLl);
		mLineV = new LinearLayout(getContext());
		LinearLayout.LayoutParams lineVLl = new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.line_height), ViewGroup.LayoutParams.MATCH_PARENT);
		mLineV.setLayoutParams(lineVLl);
		LinearLayout.LayoutParams btnLayoutLl = new LinearLayout.LayoutParams(backgroundW, ViewGroup.LayoutParams.WRAP_CONTENT);
		mButtonLayout.setLayoutParams(btnLayoutLl);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 1 lets the two buttons split the row equally when both are
		// visible.
		LinearLayout.LayoutParams btnLeftLl = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnLeftLl.weight=1;
		mBtnLeft.setLayoutParams(btnLeftLl);
		mBtnLeft.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btnRightLl = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		btnRightLl.weight=1;
		mBtnRight.setLayoutParams(btnRightLl);
		mBtnRight.setGravity(Gravity.CENTER);
		mBtnLeft.setTextColor(
				getContext().getResources().getColor(R.color.text_blue));
		mBtnRight.setTextColor(
				getContext().getResources().getColor(R.color.text_blue));
		mTitle.setTextColor(
				getContext().getResources().getColor(android.R.color.black));
		mMessage.setTextColor(
				getContext().getResources().getColor(android.R.color.black));
		int btnPadding = Utils.dipToPx(10.8f);
		int other = Utils.dipToPx(10);
		mBtnLeft.setTextSize(13.8f);
		mBtnRight.setTextSize(13.8f);
		mTitle.setTextSize(15);
		mMessage.setTextSize(12.5f);
		mBtnLeft.setPadding(0, btnPadding, 0, btnPadding);
		mBtnRight.setPadding(0, btnPadding, 0, btnPadding);
		mTitle.setPadding(0, other + Utils.dipToPx(2), 0, 0);
		mMessage.setPadding(other + Utils.dipToPx(6), other, other + Utils.dipToPx(6), other + Utils.dipToPx(6.5f));
		// Everything optional starts hidden; show() reveals parts according to the texts that have
		// been set.
		mTitle.setVisibility(View.GONE);
		mMessage.setVisibility(View.GONE);
		mBtnLeft.setVisibility(View.GONE);
		mLineV.setVisibility(View.GONE);
		mBtnRight.setVisibility(View.GONE);
		mLineH.setVisibility(View.GONE);
		mButtonLayout.addView(mBtnLeft);
		mButtonLayout.addView(mLineV);
		mButtonLayout.addView(mBtnRight);
		mLyout.addView(mTitle);
		mLyout.addView(mDisplayView);
		mLyout.addView(mLineH);
		mLyout.addView(mButtonLayout);
		mLyout.setLayoutParams(flp);
		return mLyout;

	}

	public void setOnLeftListener(android.view.View.OnClickListener l) {
		this.mOnLeftListener = l;
	}

	public void setOnRightListener(android.view.View.OnClickListener l) {
		this.mOnRightListener = l;
	}

	/**
	 * With no listener set, a button press simply dismisses the dialog. When a listener is set, it
	 * must call dismiss itself if the dialog should close.
	 */
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		switch (tag) {
		case "l":
			if (mOnLeftListener != null)
				mOnLeftListener.onClick(v);
			else
				dismiss();
			break;
		case "r":
			if (mOnRightListener != null)
				mOnRightListener.onClick(v);
			else
				dismiss();
			break;

		default:
			break;
		}
	}

}
