package com.mivovel.Interface;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.mivovel.adapter.AdapterInterface;
import com.mivovel.adapter.BaseAdapter;
import com.mivovel.adapter.RecycleAdapter;
import com.mivovel.bean.BaseData;
import com.mivovel.net.NetworkInterface;
import com.mivovel.view.pull.base.PullBase;
import com.mivovel.widget.Toast;

public interface Enhance<AdapterView extends View, ViewHolder extends com.mivovel.adapter.ViewHolder, AdapterData> extends AdapterInterface<ViewHolder, AdapterData>, NetworkInterface
{
    // [获取方法] - 获取Handler处理对象
    Handler getHandler();

    // [获取方法] - 获取Enhance接口实现类
    Enhance getEnhance();

    // [获取方法] - 获取公共数据操作方法
    BaseData getData();

    // [获取方法] - 获取下拉刷新视图类
    PullBase getPullView();

    // [获取方法] - 获取AdapterView类型
    AdapterView getAdapterView();

    // [操作方法] - 屏幕定向改变回调
    void onOrientationChanged(int currentOrientation, boolean landscape);

    // [操作方法] - 设置页面屏幕定向类型
    void setOrientation(int orientation);

    // [操作方法] - 获取当前页面屏幕定向
    int getCurrentOrientation();

    // [操作方法] - 是否是横屏
    boolean isLandscape();

    // [获取方法] - 获取Toast视图
    Toast getToast();

    // [操作方法] - 显示文本提示
    void showToast(@NonNull String message);

    // [操作方法] - 显示文本提示
    void showToast(@NonNull String message, int duration);

    // [操作方法] - 显示文本提示
    void showToast(@NonNull String message, int duration, int gravity);

    // [操作方法] - 显示文本提示
    void showToast(@NonNull String message, int duration, @DrawableRes int icon, int gravity);

    // [操作方法] - 显示文本提示
    void showToast(@NonNull String message, int duration, Drawable icon, int gravity);

    // [操作方法] - 文本提示是否显示
    boolean isToastShowing();

    // [操作方法] - 隐藏文本提示
    void hideToast();

    // [获取方法] - 获取标题栏容器
    View getTitleLayout();

    // [获取方法] - 获取标题栏标题
    TextView getTitleView();

    // [操作方法] - 点击标题栏标题回调
    void onTitleClick(View view);

    // [操作方法] - 设置标题栏样式
    void setTitleBackground(int color);

    // [操作方法] - 设置标题栏样式
    void setTitleBackground(Drawable background);

    // [操作方法] - 设置标题栏标题
    void setTitle(CharSequence title);

    // [操作方法] - 设置标题栏标题
    void setTitle(@StringRes int titleRes);

    // [操作方法] - 设置标题栏标题图标
    void setTitleDrawable(Drawable drawable);

    // [获取方法] - 获取标题栏左边显示
    TextView getBack();

    // [操作方法] - 左边点击
    void onBackClick(View view);

    // [操作方法] - 设置标题栏左边显示
    void setBack(CharSequence back);

    // [操作方法] - 设置标题栏左边显示
    void setBack(@StringRes int backRes);

    // [操作方法] - 设置标题栏左边图标显示
    void setBackDrawable(Drawable drawable);

    // [获取方法] - 获取标题栏左边显示
    TextView getLeft();

    // [操作方法] - 左边点击
    void onLeftClick(View view);

    // [操作方法] - 设置标题栏左边显示
    void setLeft(CharSequence left);

    // [操作方法] - 设置标题栏左边显示
    void setLeft(@StringRes int leftRes);

    // [操作方法] - 设置标题栏左边图标显示
    void setLeftDrawable(Drawable drawable);

    // [获取方法] - 获取标题栏右边显示
    TextView getRightA();

    // [操作方法] - 设置标题栏右边显示
    void setRightA(CharSequence rightA);

    // [操作方法] - 设置标题栏右边显示
    void setRightA(@StringRes int rightARes);

    // [操作方法] - 设置标题栏右边图标显示
    void setRightADrawable(Drawable drawable);

    // [获取方法] - 获取标题栏右边显示
    TextView getRightB();

    // [操作方法] - 设置标题栏右边显示
    void setRightB(CharSequence rightB);

    // [操作方法] - 设置标题栏右边显示
    void setRightB(@StringRes int rightBRes);

    // [操作方法] - 设置标题栏右边图标显示
    void setRightBDrawable(Drawable drawable);

    // [获取方法] - 获取标题栏右边显示
    TextView getRightC();

    // [操作方法] - 设置标题栏右边显示
    void setRightC(CharSequence rightC);

    // [操作方法] - 设置标题栏右边显示
    void setRightC(@StringRes int rightCRes);

    // [操作方法] - 设置标题栏右边图标显示
    void setRightCDrawable(Drawable drawable);

    // [操作方法] - 点击标题栏右边类型
    void onRightItemClick(View v, int type);

    // [操作方法] - setStateBarResources
    void setStateBarResources(int statuBarRes);

    // [操作方法] - setStateBarColor
    void setStateBarColor(int color);

    // [操作方法] - 设置状态栏显示
    void showStateBar();

    // [操作方法] - 设置状态栏隐藏
    void hideStateBar();

    // [获取方法] - 获取缓存默认的ListAdapter
    BaseAdapter<ViewHolder, AdapterData> getAbsAdapter();

    // [获取方法] - 获取缓存默认的RecycleAdapter
    RecycleAdapter<ViewHolder, AdapterData> getRecAdapter();

    // [操作方法] - 获取视图类型数量
    int getViewTypeCount();

    // [操作方法] - 获取视图类型
    int getItemViewType(int position);

    // [操作方法] - 获取Adapter数据量
    int getItemCount();

    // [操作方法] - 设置默认广播TAG
    void setDefaultBroadcastTag(String tag);

    // [操作方法] - 获取默认广播TAG
    String getDefaultBroadcastTag();

    // [操作方法] - 发送广播数据
    void sendBroadcastMessage(String messageAction);

    // [操作方法] - 发送广播数据
    void sendBroadcastMessage(Intent intent, String messageAction);

    // [操作方法] - 接收广播数据回调
    void onBroadcastMessage(Context context, Intent intent, String messageAction);

    // [操作方法] - 发送消息
    void sendMessage(Message message);

    // [操作方法] - 发送消息
    void sendMessage(int what);

    // [操作方法] - 发送消息
    void sendMessage(Message message, long delay);

    // [操作方法] - 发送消息
    void sendMessage(int what, long delay);

    // [操作方法] - 消息处理回调
    void onHandlerMessage(int what, Bundle data, int arg1, int arg2, Object object, Message message);

    // [操作方法] - 移除Handler消息队列
    void removeMessage(int what);

    // [操作方法] - 推送开线程任务
    void postRunnable(Runnable runnable);

    // [操作方法] - 推送开线程任务
    void postRunnable(Runnable runnable, long delay);

    // [操作方法] - Activity视图初始化完成的回调
    void onViewComplete();

    // [操作方法] - 图片被选中
    void onPictureSelected(final String imagePath, final String fileName);

    // [操作方法] - 打开相册
    void openGallery(String fileName);

    // [操作方法] - 打开相册并裁剪
    void openGalleryWithCrop(int width, int height, String fileName);

    // [操作方法] - 打开相机
    void openCamera(String fileName);

    // [操作方法] - 打开相机并裁剪
    void openCameraWithCrop(int width, int height, String fileName);

    // [操作方法] - 裁剪图片
    void openPictureCrop(Uri uri, int width, int height, String filePath, String fileName);
}
