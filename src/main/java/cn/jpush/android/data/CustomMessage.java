package cn.jpush.android.data;

/**
 * A message that comes with a file to open.
 */
public class CustomMessage extends PushMessage {
    public String filePath;
}
