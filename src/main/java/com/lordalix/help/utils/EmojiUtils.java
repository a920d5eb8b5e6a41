/*
 * Replaces markup matching EMOJI with image spans: the captured name is looked up as a drawable in
 * the app package, and each match that has one gets an EmojiSpan over the whole markup.
 * toEmojiSpanString spans a full string for display, while updateEmojiContext locates the newly
 * typed text in an editable and scans only that part.
 */
package com.lordalix.help.utils;

import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;

import com.mivovel.bean.BaseData;
import com.mivovel.bean.Path;
import com.lordalix.help.bean.EmojiSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字 "#[emoji:名字]#" 显示为同名的图标
 */
public class EmojiUtils {
    private static final Pattern EMOJI = Pattern.compile("#\\[emoji:([A-Za-z0-9_]+)\\]#");

    /**
     * 把文字中的表情换成图标
     */
    public static CharSequence toEmojiSpanString(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        setEmojiSpans(spannable, 0, spannable.length());
        return spannable;
    }

    /**
     * 输入框新输入了 inserted 后, 把其中的表情换成图标
     */
    public static void updateEmojiContext(Spannable editable, CharSequence inserted) {
        if (inserted.length() == 0) return;
        String text = editable.toString();
        // 新输入的文字在输入框中的位置: 光标前的位置, 不符时从后往前找第一处
        int cursor = Selection.getSelectionEnd(editable);
        int start = cursor - inserted.length();
        if (start < 0 || !text.startsWith(inserted.toString(), start)) {
            start = text.lastIndexOf(inserted.toString());
        }
        // If the inserted text is found nowhere in the editable, no spans are set.
        if (start < 0) return;
        setEmojiSpans(editable, start, start + inserted.length());
    }

    private static void setEmojiSpans(Spannable spannable, int start, int end) {
        // region limits matching to [start, end), so markup that runs past either bound is
        // skipped. start() and end() stay indexes into the whole text, so they can go straight to
        // setSpan.
        Matcher matcher = EMOJI.matcher(spannable.toString()).region(start, end);
        while (matcher.find()) {
            int resId = BaseData.get().getContext().getResources()
                    .getIdentifier(matcher.group(1), "drawable", Path.get().PACKAGE_NAME);
            // getIdentifier returns 0 for an unknown name, so such markup stays plain text.
            if (resId != 0) {
                spannable.setSpan(new EmojiSpan(resId, matcher.start(), matcher.end()),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
