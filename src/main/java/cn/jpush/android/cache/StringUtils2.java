package cn.jpush.android.cache;

public final class StringUtils2 {

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
