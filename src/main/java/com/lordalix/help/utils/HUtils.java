/*
 * Gathers stateless helpers: reading status, msg and data from server JSON replies, decoding text
 * and prices, formatting and parsing times, building thumbnails and rounded images, fitting tab
 * widths, and storing task reminder lists as JSON in shared preferences. The only method that
 * calls another is the editor overload of isEditEmpty, which delegates to the TextView one. The
 * two reminder methods share one preferences file and one JSON shape, so what one writes the other
 * reads back.
 */
package com.lordalix.help.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.utils.Utils;
import com.mivovel.view.UserEditorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 帮帮的工具方法
 */
public class HUtils {

    /**
     * 服务器结果是否成功: status 为 1
     */
    public static boolean resultJSON(String json) {
        try {
            // Any exception while parsing, or a missing or non-integer status, gives false, so a
            // malformed reply counts as a failure.
            return new JSONObject(json).getInt("status") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 取服务器结果中的 msg (isMsg 为 true) 或 data, 取不到时为 ""
     */
    public static String parseJSON(String json, boolean isMsg) {
        try {
            // optString gives "" for a missing key and the JSON text of an object or array value,
            // so a data value of {"a":1} comes back as the string {"a":1}.
            return new JSONObject(json).optString(isMsg ? "msg" : "data", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 服务器传来的 URL 编码文字还原
     */
    public static String decode(String text) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" throws IllegalArgumentException, and the text is
            // then returned unchanged; "a%20b" decodes to "a b".
            return text;
        }
    }

    /**
     * 价格文字转数字, 不是数字(如单独的小数点)时为 0
     */
    public static float parsePrice(String price) {
        try {
            // Only NumberFormatException maps to 0: "12.5" gives 12.5, while "" and "." give 0.
            return Float.parseFloat(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isEditEmpty(TextView textView) {
        return textView.getText().toString().trim().length() == 0;
    }

    public static boolean isEditEmpty(UserEditorView editorView) {
        return isEditEmpty(editorView.getEditText());
    }

    /**
     * 列表中的时间: 今天的只显示时分, 今年的显示月日时分, 更早的显示年月日
     */
    public static String getTimeString(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // Year is tested first because DAY_OF_YEAR alone would treat the same day number of
        // another year as today.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * 时间戳转 "yyyy-MM-dd HH:mm"
     */
    public static String getDataToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * 时间戳转 "yyyy-MM-dd"
     */
    public static String toData(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd HH:mm" 转时间戳, 不能解析时为 0
     */
    public static long getStringToDate(String time) {
        // The seconds pattern must come first. parse(String) ignores trailing text, so the minutes
        // pattern would also accept a value with seconds and drop them. A value without seconds
        // fails the first pattern and falls through to the second.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(time).getTime();
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return 0;
    }

    /**
     * 上传图片用的文件名(不含后缀), 按当前时间生成
     */
    public static String getPictureName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
    }

    /**
     * 读本地图片的缩略图
     */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels. For an
        // unreadable file both are -1, the sample clamps to 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The smaller ratio keeps the decoded image at least as large as the target, and
        // Math.max(…, 1) prevents division by zero. For 4000x3000 into 200x200 the ratios are 20
        // and 15, so 15, which the decoder rounds down to 8, giving 500x375. extractThumbnail then
        // crops and scales that to 200x200 and recycles the intermediate.
        int sample = Math.min(options.outWidth / Math.max(width, 1), options.outHeight / Math.max(height, 1));
        options.inSampleSize = Math.max(sample, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 圆角图片, 圆角 8dp
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // ARGB_8888 is needed so the cut corners can be transparent; the input bitmap is left
        // untouched and not recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Utils.dipToPx(8);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // With SRC_IN the source is drawn only where the rounded rectangle already put alpha, so
        // pixels outside the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 标签栏每个标签左右留出至多 marginDp 的边距, 下划线随之变短; 边距在每次布局时按标签栏的宽度算,
     * 不让哪个标签窄过它的文字
     */
    public static void setTabLayoutWidth(TabLayout tabLayout, final int marginDp) {
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                ViewGroup strip = (ViewGroup) ((TabLayout) v).getChildAt(0);
                int margin = Utils.dipToPx(marginDp);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    strip.getChildAt(i).measure(0, 0); // 标签要的宽度
                    // The margin shrinks to the smallest half-gap over all tabs and never drops
                    // below 0. For example, a 1080 px strip with 3 tabs gives 360 px slots. Tabs
                    // needing 200 and 300 px leave half-gaps of 80 and 30, so a requested 45 px
                    // becomes 30.
                    margin = Math.max(0, Math.min(margin, (strip.getWidth() / strip.getChildCount() - strip.getChildAt(i).getMeasuredWidth()) / 2));
                }
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    // setLayoutParams requests another layout, which runs this listener again;
                    // skipping tabs already at the margin lets that cycle stop.
                    if (((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin == margin) continue;
                    // Width 0 with weight 1 makes every tab share the strip width equally.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tab.setLayoutParams(params);
                }
                strip.invalidate();
            }
        });
    }

    /**
     * 读任务提醒列表, 每项是 {提醒间隔: 任务ID}
     */
    public static ArrayList<HashMap<String, String>> getTaskIdPreferences(Context context, String key) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Lists are stored in the "task_clock" file as a JSON array string under key; a missing
        // key reads as "[]" and gives an empty list.
        SharedPreferences prefs = context.getSharedPreferences("task_clock", Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    map.put(k, object.getString(k));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            // On a JSONException the list keeps only the entries parsed before the bad one.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存任务提醒列表
     */
    public static void setTaskIdPreferences(Context context, String key, ArrayList<HashMap<String, String>> list) {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> map : list) {
            array.put(new JSONObject(map));
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getTaskIdPreferences already sees the new list.
        context.getSharedPreferences("task_clock", Context.MODE_PRIVATE).edit().putString(key, array.toString()).apply();
    }
}
