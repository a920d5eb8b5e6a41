/*
 * Shows a row of image slots that act as a masked digit entry. init reads the slot count, and
 * makeInputView builds one weighted ImageView per slot. A slot's tag holds its state: null or
 * "remove" means empty, and a number is the entered digit. input fills the first empty slot,
 * remove clears the last filled one and clear empties all of them. Filling the final slot passes
 * the joined digits to the listener.
 */
package com.mivovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivovel.R;
import com.mivovel.utils.Utils;

/**
 * 安全输入框,可设置输入框个数,默认最少3个输入框。
 * <p>
 * <strong>属性 attrs.xml</strong><br/>
 * length 输入框个数<br/>
 * <p>
 * <strong>方法一input(int number)</strong><br/>
 * 输入字符,只能0-9数字
 * <p>
 * <strong>方法二remove()</strong><br/>
 * 删除一个字符
 * <p>
 * <strong>方法三setOnInputCompleteListener(OnInputCompleteListener
 * inputCompleteListener)</strong><br/>
 * 当输入完成后，调用 OnInputCompleteListener.onInputComplete 完成回调
 */
public class SecurityEditView extends LinearLayout {
	/**
	 * 默认输入框个数
	 */
	private static int DEFAULT_LENGTH = 6;
	/**
	 * 最小输入框个数
	 */
	private static int DEFAULT_MIN_LENGTH = 3;

	/**
	 * Set in init before the slots are built. The input methods index exactly this many children.
	 */
	private int length = DEFAULT_LENGTH;

	private OnInputCompleteListener onInputCompleteListener;

	public SecurityEditView(Context context) {
		this(context, null);
	}

	public SecurityEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 输入数字<br>
	 * 0-9
	 */
	void input(int number) {
		// Digits outside 0 to 9 are rejected before any slot changes.
		if (number > 9 || number < 0)
			throw new ArithmeticException("只允许1-9的数字，当前数字：" + number);
		View[] childViews = getChildViews();
		for (int i = 0; i < length; i++) {
			View viewTag = childViews[i];
			ImageView imageView = (ImageView) viewTag;
			// Filled slots are skipped. If every slot is already filled, the loop ends and the
			// digit is dropped.
			if (imageView.getTag() != null
					&& !imageView.getTag().equals("remove"))
				continue;
			imageView.setTag(number);
			imageView.setImageResource(R.drawable.f_ic_security_input_psw);
			int padding = Utils.dipToPx(16);
			imageView.setPadding(padding, padding, padding, padding);
			// Completion fires only when the slot just filled is the last one. For example, digits
			// 1 to 6 entered on a six-slot view yield "123456".
			if (i == length - 1 && onInputCompleteListener != null) {
				StringBuffer para = new StringBuffer();
				for (int j = 0; j < length; j++)
					para.append(childViews[j].getTag());
				onInputCompleteListener.onInputComplete(para.toString());
			}
			break;
		}
	}

	public void remove() {
		// The loop walks from the end so the most recently entered digit is cleared first. A row
		// with no filled slot is left unchanged.
		for (int i = length - 1; i >= 0; i--) {
			ImageView imageView = (ImageView) getChildAt(i);
			if (imageView.getTag() != null
					&& !imageView.getTag().equals("remove")) {
				// The "remove" tag marks the slot as empty again so input can reuse it.
				imageView.setTag("remove");
				imageView.setImageDrawable(null);
				break;
			}
			if (i == 0)
				break;
		}
	}

	public void clear() {
		for (int i = 0; i < length; i++) {
			ImageView imageView = (ImageView) getChildAt(i);
			imageView.setTag("remove");
			imageView.setImageDrawable(null);
		}
	}

	public void setOnInputCompleteListener(OnInputCompleteListener onPsdInputCompleteListener) {
		this.onInputCompleteListener = onPsdInputCompleteListener;
	}

	public interface OnInputCompleteListener {
		/**
		 * 输入完成回调
		 * 
		 * @param input
		 *            输入的值
		 */
		void onInputComplete(String input);
	}

	/**
	 * 获取所有子控件
	 */
	private View[] getChildViews() {
		View[] views = new View[length];
		for (int i = 0; i < views.length; i++)
			views[i] = getChildAt(i);
		return views;
	}

	/**
	 * 初始化数据
	 */
	private void init(Context context, AttributeSet attrs) {
		// Without attributes, as with the one-argument constructor, the default of six is used and
		// the minimum check is skipped.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.SecurityEditView);
			length = typedArray.getInt(R.styleable.SecurityEditView_length, DEFAULT_LENGTH);
			typedArray.recycle();
			if (length < DEFAULT_MIN_LENGTH)
				throw new RuntimeException("输入框长度不能小于3。");
		}
		makeInputView(context);
	}

	/**
	 * 生成输入文本框
	 */
	private void makeInputView(Context context) {
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(context);

			// Zero width with weight 1 splits the row equally among all slots.
			LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1.0f;
			int gravity;
			if (i == 0) {// left
				gravity = Gravity.LEFT;
				layoutParams.leftMargin = 0;
			} else if (i == length - 1) {// right
				gravity = Gravity.RIGHT;
				// Shifting each slot after the first left by about one dp makes neighbouring
				// backgrounds overlap.
				layoutParams.leftMargin = Utils.dipToPx(context, -1);
			} else {// center
				gravity = Gravity.CENTER;
				layoutParams.leftMargin = Utils.dipToPx(context, -1);
			}
			imageView.setLayoutParams(layoutParams);
			Drawable drawable = makeDrawable(context, gravity);

			// Ids run from 0 to length - 1, matching each slot's child index.
			imageView.setId(i);
			imageView.setBackgroundDrawable(drawable);
			addView(imageView);
		}
	}

	private Drawable makeDrawable(Context context, int style) {
		Drawable drawable = null;
		// Only the three gravities that makeInputView passes map to a background. Any other value
		// returns null.
		switch (style) {
		case Gravity.LEFT:
			drawable = context.getResources().getDrawable(
					R.drawable.f_security_left_background);
			break;
		case Gravity.RIGHT:
			drawable = context.getResources().getDrawable(
					R.drawable.f_security_rigth_background);
			break;
		case Gravity.CENTER:
			drawable = context.getResources().getDrawable(
					R.drawable.f_security_normal_background);
			break;
		}
		return drawable;
	}
}
