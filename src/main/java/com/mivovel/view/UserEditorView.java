/*
 * A form input field: a FrameLayout stacks an EditText under an optional left icon or label and a
 * right clear button, all configured from XML attributes in init. A TextWatcher filters each edit
 * by UserInputType. When an edit breaks a rule, it rolls the text back to the value held in
 * preStr. check() validates the final text on submit and shows an error toast through the hosting
 * activity. resetSize keeps the EditText's padding wide enough for the overlaid views. A shared
 * static touch listener, installed on the root view by setOutSlideClose, pulls focus off
 * registered fields so a touch reaching the root view hides the keyboard.
 */
package com.mivovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.app.BaseActivity;
import com.mivovel.app.BaseAppActivity;
import com.mivovel.io.StringUtils;
import com.mivovel.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class UserEditorView extends FrameLayout implements View.OnFocusChangeListener {

    private ImageView mLeftImage;
    private TextView mLeftText;
    private ImageView mClear;
    private EditText mEditText;
    private UserInputType mInputType;
    private Mode mode;
    private OnEnterListener onEnterListener;

    /**
     * Lower bound for money input when the minMoney attribute is absent; check() rejects amounts
     * below it.
     */
    private final float DEFAULT_MIN_MONEY = 0.01F;
    private final float DEFAULT_MAX_MONEY = Float.MAX_VALUE;

    /**
     * Used only for NUMBER_MONEY: the watcher refuses edits above maxMoney, while minMoney is
     * enforced only in check().
     */
    private float minMoney;
    private float maxMoney;

    private String name;
    private boolean isHaveText;
    /**
     * Whether the clear button may appear at all; even when true it shows only while the field has
     * focus and text.
     */
    private boolean isClear;
    /**
     * Length limits; the attribute default -1, or any value of zero or less, means no limit.
     * maxLength becomes an input filter only in init.
     */
    private int minLength;
    private int maxLength;
    private ArrayList<String> mLimits;
    /**
     * Static, so every instance shares the single listener returned by
     * OnOutSlideTouchListener.get().
     */
    private static OnOutSlideTouchListener mSlideTouchListener;
    /**
     * Text before the latest edit, captured in beforeTextChanged; the watcher writes it back to
     * reject an edit.
     */
    private String preStr = "";
    /**
     * Widths that resetSize last added to the EditText's left and right padding, kept so the next
     * call can subtract them.
     */
    private int mOverlayLeft;
    private int mOverlayRight;
    /**
     * Set by setOutSlideClose; when true, onAttachedToWindow registers the view with the shared
     * listener again.
     */
    private boolean mOutSlideClose;

    public UserEditorView(Context context) {
        this(context, null);
    }

    public UserEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Maps the enum to Android input-type flags. Every constant has a case, so the initial value
     * is always replaced. NUMBER_MONEY and NUMBER_DECIMAL share one keyboard type, and the three
     * text-password types share another; their differences are enforced only in check(). Calling
     * this resets any visible-password state set by showPassword.
     */
    public void setInputType(UserInputType inputType) {
        this.mInputType = inputType;
        int intType = InputType.TYPE_TEXT_VARIATION_PASSWORD;
        switch (mInputType) {
            case TEXT:
                intType = InputType.TYPE_CLASS_TEXT;
                break;
            case NUMBER:
                intType = InputType.TYPE_CLASS_NUMBER;
                break;
            case NUMBER_DECIMAL:
                intType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case NUMBER_MONEY:
                intType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case PASSWORD_NUMBER:
                intType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case PASSWORD:
                intType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_MUST_LETTER:
                intType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                intType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
        }
        mEditText.setInputType(intType);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removal is unconditional; removeView checks contains first, so an unregistered view is
        // simply ignored.
        mSlideTouchListener.removeView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering again on attach undoes the removal done on detach, so a detached and
        // reattached view keeps reacting to outside touches.
        if (mOutSlideClose) {
            mSlideTouchListener.addView(this);
        }
        // Reapplies the input type, then puts the cursor after any existing text.
        setInputType(mInputType);
        int len = mEditText.getText().toString().length();
        mEditText.setSelection(len);
    }

    /**
     * Reads every attribute from the UserEditorView styleable and builds the children. All
     * attribute reads must come before ta.recycle() near the end.
     */
    private void init(final Context context, AttributeSet attrs) {
        mEditText = new EditText(context);
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpEdit.gravity = Gravity.CENTER_VERTICAL;
        mEditText.setLayoutParams(lpEdit);
        mEditText.setSingleLine(true);
        mEditText.setMaxLines(1);
        mClear = new ImageView(context);
        mLeftImage = new ImageView(context);
        mLeftText = new TextView(context);
        // Reassigns the shared static field; every instance receives the same singleton.
        mSlideTouchListener = OnOutSlideTouchListener.get();
        mEditText.setOnFocusChangeListener(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UserEditorView);
        minLength = ta.getInt(R.styleable.UserEditorView_minLength, -1);
        maxLength = ta.getInt(R.styleable.UserEditorView_maxLength, -1);
        minMoney = ta.getFloat(R.styleable.UserEditorView_minMoney, DEFAULT_MIN_MONEY);
        maxMoney = ta.getFloat(R.styleable.UserEditorView_maxMoney, DEFAULT_MAX_MONEY);
        isClear = ta.getBoolean(R.styleable.UserEditorView_clear, true);

        Drawable clearDrawable = ta.getDrawable(R.styleable.UserEditorView_srcClear);
        if (clearDrawable == null) {
            clearDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Clear padding defaults to R.dimen.padding_min; setClearPadding also runs resetSize.
        int clearPadding = ta.getDimensionPixelSize(R.styleable.UserEditorView_clearPadding, getContext().getResources().getDimensionPixelSize(R.dimen.padding_min));
        setClearDrawable(clearDrawable);
        setClearPadding(clearPadding);
        Drawable bg = ta.getDrawable(R.styleable.UserEditorView_editBackground);
        if (bg != null) {
            mEditText.setBackgroundDrawable(bg);
        }
        // Unknown integers fall back to TEXT and DRAWABLE through mapIntToValue.
        mInputType = UserInputType.mapIntToValue(ta.getInteger(R.styleable.UserEditorView_inputType, UserInputType.getDefault().getIntValue()));
        mode = Mode.mapIntToValue(ta.getInteger(R.styleable.UserEditorView_leftMode, Mode.getDefault().getIntValue()));
        Drawable drawable = ta.getDrawable(R.styleable.UserEditorView_leftDrawable);
        String leftText = ta.getString(R.styleable.UserEditorView_leftText);
        int padding = ta.getDimensionPixelSize(R.styleable.UserEditorView_leftPadding, getContext().getResources().getDimensionPixelSize(R.dimen.padding_min));
        // Only the view for the chosen mode is configured and the other is set GONE; padding is
        // applied only when positive.
        if (mode == Mode.DRAWABLE) {
            mLeftText.setVisibility(GONE);
            if (padding > 0) {
                mLeftImage.setPadding(padding, padding, padding, padding);
            }
            setLeftDrawable(drawable);
        } else if (mode == Mode.TEXT) {
            mLeftImage.setVisibility(GONE);
            if (padding > 0) {
                mLeftText.setPadding(padding, padding, padding, padding);
            }
            setLeftText(leftText);
        }
        name = ta.getString(R.styleable.UserEditorView_name);
        name = name == null ? "" : name;

        String textString = ta.getString(R.styleable.UserEditorView_text);
        textString = textString == null ? "" : textString;

        String hintString = ta.getString(R.styleable.UserEditorView_hint);
        hintString = hintString == null ? "" : hintString;

        int textColor = ta.getColor(R.styleable.UserEditorView_textColor, -1);
        int hintColor = ta.getColor(R.styleable.UserEditorView_hintColor, -1);

        float textSize = ta.getFloat(R.styleable.UserEditorView_textSize, 0);

        // The initial text is set before the TextWatcher is attached below, so it bypasses the
        // input filtering.
        setText(textString);
        mEditText.setHint(hintString);

        if (textSize > 0) {
            mEditText.setTextSize(textSize);
        }
        if (textColor != -1) {
            mEditText.setTextColor(textColor);
        }
        if (hintColor != -1) {
            mEditText.setHintTextColor(hintColor);
        }

        // Money input gets no length filter; its size is bounded by maxMoney and the two-decimal
        // rule instead. A later setMaxLength does not install one.
        if (maxLength > 0 && mInputType != UserInputType.NUMBER_MONEY) {
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Computed after setText so the initial text counts.
        isHaveText = !mEditText.getText().toString().equals("");
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preStr = String.valueOf(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                isHaveText = !str.equals("");
                // Runs before the rollback checks, so it reflects the edit even when that edit is
                // then undone.
                showClear(mEditText.hasFocus() && isHaveText && isClear);
                // Spaces are rejected by restoring the previous text
                if (str.contains(" ")) {
                    // Calling setText from afterTextChanged fires this watcher again with the
                    // restored text, so every rollback is itself filtered once more.
                    setText(preStr);
                    return;
                }

                // isPassword reads the EditText's live input type, so this rule applies only while
                // a password is masked, not after showPassword. Text matching the fixed
                // character-range pattern is rolled back.
                if (isPassword() && StringUtils.matcher(str, "[\\u4e00-\\u9fa5]+")) {
                    setText(preStr);
                } else if (mInputType == UserInputType.NUMBER && str.equals(".")) {
                    mEditText.setText("");
                } else if (mInputType == UserInputType.NUMBER_DECIMAL || mInputType == UserInputType.NUMBER_MONEY) {
                    // For decimal and money types a lone "." restores the previous text.
                    if (str.equals(".")) {
                        setText(preStr);
                    } else {
                        int index = str.indexOf(".");
                        try {
                            // Text that Float.parseFloat cannot read throws into the empty catch
                            // below, so such an edit stays as typed.
                            float money = Float.parseFloat(str);
                            // An amount over the limit is undone: with maxMoney 100, typing "1000"
                            // restores "100".
                            if (mInputType == UserInputType.NUMBER_MONEY && money > maxMoney) {
                                setText(preStr);
                            } else {
                                if (index != -1) {
                                    // Money allows at most two decimal places
                                    String endStr = str.substring(index + 1, str.length());
                                    boolean isModify = false;
                                    // For example "1.234": endStr "234" has three digits, so str
                                    // becomes preStr "1.23" and isModify is set. The zero scan
                                    // below then runs on preStr.
                                    if (mInputType == UserInputType.NUMBER_MONEY && endStr.length() > 2) {
                                        isModify = true;
                                        str = preStr;
                                    }
                                    // Strip redundant leading zeros
                                    int pre0Count = 0;
                                    int len = str.length();
                                    // Counts zeros from the start of str up to the first other
                                    // character.
                                    for (int i = 0; i < len; i++) {
                                        if ("0".equals(String.valueOf(str.charAt(i)))) {
                                            pre0Count++;
                                        } else {
                                            break;
                                        }
                                    }
                                    // With a decimal point, one leading zero is kept: "00.5" gives
                                    // pre0Count 2, drops one zero and sets "0.5", while "0.5" has
                                    // count 1 and is left alone.
                                    if (pre0Count > 1) {
                                        pre0Count--;
                                        String setStr = str.substring(pre0Count, str.length());
                                        setText(setStr);
                                    } else if (isModify) {
                                        setText(preStr);
                                    }
                                } else {
                                    int pre0Count = 0;
                                    int len = str.length();
                                    for (int i = 0; i < len; i++) {
                                        if ("0".equals(String.valueOf(str.charAt(i)))) {
                                            pre0Count++;
                                        } else {
                                            break;
                                        }
                                    }
                                    // Without a decimal point, all leading zeros go when the value
                                    // is positive: "007" has count 2 and money 7, so it becomes
                                    // "7".
                                    if (pre0Count > 0 && money > 0F) {
                                        String setStr = str.substring(pre0Count, str.length());
                                        setText(setStr);
                                    } else if (pre0Count > 1) {
                                        pre0Count--;
                                        String setStr = str.substring(pre0Count, str.length());
                                        setText(setStr);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which sets isHaveText false and hides the button.
                mEditText.setText("");
            }
        });
        // Add order sets drawing order: the EditText is drawn first, and the left views and clear
        // button lie on top of it. They get room only through the padding set in resetSize.
        addView(mEditText);

        LayoutParams lpImg = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpImg.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mLeftImage.setLayoutParams(lpImg);
        addView(mLeftImage);

        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpText.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mLeftText.setLayoutParams(lpText);
        addView(mLeftText);

        LayoutParams lpClear = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpClear.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mClear.setLayoutParams(lpClear);
        // Starts hidden. showClear switches between VISIBLE and INVISIBLE, while a null clear
        // drawable makes it GONE.
        mClear.setVisibility(INVISIBLE);
        addView(mClear);

        // Default padding of 10dp per side.
        int defaultP = Utils.dipToPx(getContext(), 10);
        int editPadding = ta.getDimensionPixelSize(R.styleable.UserEditorView_editPadding, 0);
        // A positive editPadding sets all four sides and overrides the per-side attributes.
        if (editPadding > 0) {
            mEditText.setPadding(editPadding, editPadding, editPadding, editPadding);
        } else {
            int editPaddingLeft = ta.getDimensionPixelSize(R.styleable.UserEditorView_editPaddingLeft, defaultP);
            int editPaddingTop = ta.getDimensionPixelSize(R.styleable.UserEditorView_editPaddingTop, defaultP);
            int editPaddingRight = ta.getDimensionPixelSize(R.styleable.UserEditorView_editPaddingRight, defaultP);
            int editPaddingBottom = ta.getDimensionPixelSize(R.styleable.UserEditorView_editPaddingBottom, defaultP);
            // The fallback below runs only when all four sides resolve to zero or less, which
            // needs explicit XML values; it then keeps vertical padding only.
            if (editPaddingLeft > 0 || editPaddingTop > 0 || editPaddingRight > 0 || editPaddingBottom > 0) {
                mEditText.setPadding(editPaddingLeft, editPaddingTop, editPaddingRight, editPaddingBottom);
            } else {
                mEditText.setPadding(0, defaultP, 0, defaultP);
            }
        }
        ta.recycle();
        // Zero overlays before the first resetSize, so all current EditText padding counts as
        // base.
        mOverlayLeft = 0;
        mOverlayRight = 0;
        resetSize();

        mEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only a non-null key event with KEYCODE_ENTER calls the listener and is consumed.
                // An editor action that arrives with a null event returns false and gets the
                // default handling.
                if (onEnterListener != null && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    onEnterListener.OnEnterPress();
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    /**
     * Widens the EditText's base padding by the measured width of the left view (icon or text,
     * by mode) and of the clear button. The overlays get the full measured height so that they
     * centre vertically.
     */
    private void resetSize() {
        // Zeroes the frame's own padding so the overlays sit at its edges.
        setPadding(0, 0, 0, 0);
        int leftImagWidth = mode == Mode.DRAWABLE ? ViewUtils.measureView(mLeftImage)[0] : ViewUtils.measureView(mLeftText)[0];
        int clearImowWidth = ViewUtils.measureView(mClear)[0];
        // Subtracting the previous overlay stops repeated calls from stacking. With base left 30
        // and a 48px icon, the padding becomes 78; a later call with a 60px icon computes base 78
        // − 48 = 30 and sets 90.
        int baseLeft = mEditText.getPaddingLeft() - mOverlayLeft;
        int baseRight = mEditText.getPaddingRight() - mOverlayRight;
        mOverlayLeft = leftImagWidth;
        mOverlayRight = clearImowWidth;
        mEditText.setPadding(leftImagWidth + baseLeft, mEditText.getPaddingTop(), clearImowWidth + baseRight, mEditText.getPaddingBottom());
        int height = ViewUtils.measureView(this)[1];
        LayoutParams lpImg = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lpImg.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mLeftImage.setLayoutParams(lpImg);
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lpText.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mLeftText.setLayoutParams(lpText);
        LayoutParams lpClear = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lpClear.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        mClear.setLayoutParams(lpClear);
    }

    /**
     * Returns the current text, or null after showing an error. Rules run in order and stop at the
     * first failure: empty, shorter than minLength, containing a space, then the type-specific
     * rule, then every pattern in mLimits.
     */
    public String check() {
        ViewUtils.get().hideSoftKeyboard(mEditText);
        boolean needCheck = false;
        // Focus moves to the frame itself, so the EditText loses it and onFocusChange hides the
        // keyboard and clear button. On failure, notification gives focus back.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        String text = mEditText.getText().toString();
        int len = text.length();
        String errorMsg = null;
        // Type-specific rules apply only to PASSWORD_MUST_LETTER, PASSWORD_MUST_NUMBER_LETTER and
        // NUMBER_MONEY.
        if (mInputType != UserInputType.TEXT && mInputType != UserInputType.PASSWORD && mInputType != UserInputType.PASSWORD_NUMBER && mInputType != UserInputType.NUMBER && mInputType != UserInputType.NUMBER_DECIMAL) {
            needCheck = true;
        }
        if (len == 0) {
            errorMsg = String.format(getContext().getString(R.string.please_input), name);
        } else if (len < minLength && minLength > 0) {
            errorMsg = String.format(getContext().getString(R.string.input_length_min), name, String.valueOf(minLength));
        } else if (text.contains(" ")) {
            errorMsg = String.format(getContext().getString(R.string.input_length_min), name, String.valueOf(minLength));
        } else if (needCheck) {
            switch (mInputType) {
                case PASSWORD_MUST_LETTER:
                    if (!StringUtils.matcher(text, "[a-zA-Z]")) {
                        errorMsg = String.format(getContext().getString(R.string.must_contain_letter), name);
                    }
                    break;
                case PASSWORD_MUST_NUMBER_LETTER:
                    if (!StringUtils.isContainLetterAndNumber(text)) {
                        errorMsg = String.format(getContext().getString(R.string.must_contain_letter_number), name);
                    }
                    break;
                case NUMBER_MONEY:
                    // Compare amounts in cents
                    String value1 = String.format(Locale.US, "%.2f", Float.parseFloat(text)).replace(".", "");
                    String value2 = String.format(Locale.US, "%.2f", Float.parseFloat(String.valueOf(minMoney))).replace(".", "");
                    BigDecimal money1 = new BigDecimal(value1);
                    BigDecimal money2 = new BigDecimal(value2);
                    if (money1.compareTo(money2) < 0) {
                        errorMsg = String.format(getContext().getString(R.string.money_greater_than), name, String.valueOf(minMoney));
                    } else if (Float.parseFloat(text) > maxMoney) {
                        errorMsg = String.format(getContext().getString(R.string.money_smaller_than), name, String.valueOf(maxMoney));
                    }
                    break;
            }
        }
        // Patterns run only if no earlier rule failed; the first one StringUtils.matcher rejects
        // sets the error and stops the loop.
        if (errorMsg == null && mLimits != null && mLimits.size() > 0) {
            for (int i = 0; i < mLimits.size(); i++) {
                if (!StringUtils.matcher(text, mLimits.get(i))) {
                    errorMsg = String.format(getContext().getString(R.string.input_not_ok), this.name);
                    break;
                }
            }
        }
        boolean ok = errorMsg == null;
        String value = ok ? text : null;
        if (!ok) {
            notification(errorMsg);
        }
        return value;
    }

    public void setLimits(ArrayList<String> limits) {
        this.mLimits = limits;
    }

    public void setText(@StringRes int resId) {
        String text = getResources().getString(resId);
        setText(text);
    }

    public void selectionEnd() {
        int len = mEditText.getText().toString().length();
        mEditText.setSelection(len);
    }

    /**
     * Moves the cursor after the new text; a null argument throws at length().
     */
    public void setText(String text) {
        int len = text.length();
        mEditText.setText(text);
        mEditText.setSelection(len);
    }

    /**
     * Restores masked entry for the password types, picking the number or text class from the
     * variation; other types keep their input type.
     */
    public void hidePassword() {
        int variation = -1;
        switch (mInputType) {
            case PASSWORD:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_NUMBER:
                variation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_LETTER:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
        }
        if (variation != -1) {
            int type = (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT) | variation;
            mEditText.setInputType(type);
            selectionEnd();
        }
    }

    public void showPassword() {
        int variation = -1;

        switch (mInputType) {
            case PASSWORD:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_NUMBER:
                variation = InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_LETTER:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PASSWORD_MUST_NUMBER_LETTER:
                variation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
        }
        if (variation != -1) {
            // Adds the visible-password variation on top of the masked one.
            int type = (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT) | variation | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            mEditText.setInputType(type);
            selectionEnd();
        }
    }

    public boolean isVisiblePassword() {
        boolean ishide = false;
        // Compares the whole input-type value with fixed constants, so any additional flag bits
        // make this and isPassword return false.
        switch (mEditText.getInputType()) {
            case 145:
                ishide = true;
                break;
            case 146:
                ishide = true;
                break;
        }
        return ishide;
    }

    public boolean isPassword() {
        boolean ishide = false;
        switch (mEditText.getInputType()) {
            case 129:
                ishide = true;
                break;
            case 18:
                ishide = true;
                break;
        }
        return ishide;
    }


    protected void notification(String msg) {
        mEditText.requestFocus();
        // The context is cast to BaseActivity whenever it is not a BaseAppActivity, so the view
        // expects to be hosted by one of these.
        if (getContext() instanceof BaseAppActivity) {
            ((BaseAppActivity) getContext()).showToast(msg);
        } else {
            ((BaseActivity) getContext()).showToast(msg);
        }
        // Reopens the keyboard on the field that failed.
        ViewUtils.get().showSoftKeyboard(mEditText);
    }

    private void showClear(boolean flag) {
        mClear.setVisibility(flag ? VISIBLE : INVISIBLE);
    }

    public void setClearDrawable(@DrawableRes int resId) {
        Drawable drawable = null;
        // A failed lookup is swallowed and passes null, which makes the button GONE.
        try {
            drawable = getContext().getResources().getDrawable(resId);
        } catch (Exception e) {
        }
        setClearDrawable(drawable);
    }

    public void setClearDrawable(Drawable drawable) {
        if (drawable == null) {
            mClear.setVisibility(View.GONE);
        } else {
            // Visibility is recomputed from focus, text and isClear whenever a drawable is set.
            showClear(mEditText.hasFocus() && isHaveText && isClear);
            mClear.setImageDrawable(drawable);
        }
    }

    public void setClearPadding(int padding) {
        mClear.setPadding(padding, padding, padding, padding);
        // Padding changes the button's width, so the overlays are measured again.
        resetSize();
    }

    public void setClearPadding(float padding) {
        // The float overloads take the value in dp and convert it to pixels.
        setClearPadding(Utils.dipToPx(padding));
    }

    public void setLeftDrawable(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = getContext().getResources().getDrawable(resId);
        } catch (Exception e) {
        }
        setLeftDrawable(drawable);
    }

    /**
     * A null drawable hides the icon. Unlike the padding setters, this does not call resetSize, so
     * the EditText padding keeps the earlier measured width.
     */
    public void setLeftDrawable(Drawable drawable) {
        if (drawable == null) {
            mLeftImage.setVisibility(GONE);
        } else {
            mLeftImage.setVisibility(VISIBLE);
            mLeftImage.setImageDrawable(drawable);
        }
    }

    public void setLeftText(@StringRes int resId) {
        mLeftText.setText(getContext().getResources().getString(resId));
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftPadding(int padding) {
        // Non-positive padding is ignored; a positive one goes to the view of the current mode
        // only.
        if (padding > 0) {
            if (mode == Mode.DRAWABLE) {
                mLeftImage.setPadding(padding, padding, padding, padding);
            } else if (mode == Mode.TEXT) {
                mLeftText.setPadding(padding, padding, padding, padding);
            }
            resetSize();
        }
    }

    public void setLeftPadding(float padding) {
        setLeftPadding(Utils.dipToPx(padding));
    }

    public ArrayList<String> getLimits() {
        return mLimits;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        // Only stores the value; the LengthFilter installed in init is not changed.
        this.maxLength = maxLength;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Installs the shared listener on the root view on every call, replacing any touch listener
     * there, then registers or unregisters this view.
     */
    public synchronized void setOutSlideClose(boolean close) {
        mOutSlideClose = close;
        ViewUtils.get().getRootView(this).setOnTouchListener(mSlideTouchListener);
        if (close) {
            mSlideTouchListener.addView(this);
        } else {
            mSlideTouchListener.removeView(this);
        }
    }

    /**
     * Singleton holding registered views. Any touch delivered to a root view it is installed on
     * makes each registered view focusable and gives it focus, which takes focus from the EditText
     * inside.
     */
    private static class OnOutSlideTouchListener implements OnTouchListener {
        private ArrayList<View> views = new ArrayList<View>();
        private static OnOutSlideTouchListener mSlideTouchListener;

        /**
         * Created lazily on first use and then shared by all callers.
         */
        public static OnOutSlideTouchListener get() {
            if (mSlideTouchListener == null) {
                synchronized (OnOutSlideTouchListener.class) {
                    if (mSlideTouchListener == null) {
                        mSlideTouchListener = new OnOutSlideTouchListener();
                    }
                }
            }
            return mSlideTouchListener;
        }

        public void removeFocus() {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view != null) {
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }
            }
        }

        /**
         * Drops null entries first and ignores duplicates.
         */
        public void addView(View view) {
            clear();
            if (!views.contains(view)) {
                views.add(view);
            }
        }

        public void removeView(View view) {
            clear();
            if (views.contains(view)) {
                views.remove(view);
            }
        }

        public View getView(int index) {
            View view = views.get(index);
            return view;
        }

        private void clear() {
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v == null) {
                    views.remove(i);
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes the touch by returning true, so it goes no further.
            removeFocus();
            return true;
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.get().hideSoftKeyboard(mEditText);
        } else {
            ViewUtils.get().showSoftKeyboard(mEditText);
        }
        showClear(hasFocus && isHaveText && isClear);
    }

    /**
     * The integers are the leftMode attribute values; any other value maps to DRAWABLE.
     */
    public enum Mode {
        DRAWABLE(1), TEXT(0);
        private int mIntValue;

        private Mode(int intValue) {
            mIntValue = intValue;
        }

        static Mode mapIntToValue(final int intValue) {
            for (Mode value : values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return getDefault();
        }

        static Mode getDefault() {
            return DRAWABLE;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * The integers are the inputType attribute values; any other value maps to TEXT.
     */
    public enum UserInputType {
        TEXT(0), PASSWORD(1), PASSWORD_NUMBER(2), PASSWORD_MUST_LETTER(3), PASSWORD_MUST_NUMBER_LETTER(4),
        NUMBER(5), NUMBER_MONEY(6), NUMBER_DECIMAL(7);

        private int mIntValue;

        private UserInputType(int intValue) {
            mIntValue = intValue;
        }

        static UserInputType mapIntToValue(final int intValue) {
            for (UserInputType value : values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return getDefault();
        }

        static UserInputType getDefault() {
            return TEXT;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * Called from the editor action handler when the EditText receives an Enter key event.
     */
    public interface OnEnterListener {
        void OnEnterPress();
    }

    public void setOnEnterListener(OnEnterListener onEnterListener) {
        this.onEnterListener = onEnterListener;
    }
}
