/*
 * Sets up and tears down the framework's process-wide state through two synchronized static
 * methods guarded by one flag, so repeated init or release calls do nothing. init stores the app
 * config, sets logging and xUtils to non-debug, prepares BaseData, loads country and MIME data
 * only when the config asks for them, and logs memory figures and elapsed time. release clears the
 * flag first, frees the same optional data chosen by the stored config, deletes the compressed
 * image cache on a background thread and releases BaseData. release relies on appConfig, which
 * init stores.
 */
package com.mivovel;

import android.app.Application;

import com.mivovel.app.BaseApplication;
import com.mivovel.bean.BaseData;
import com.mivovel.bean.Countrys;
import com.mivovel.bean.MimeType;
import com.mivovel.bean.Path;
import com.mivovel.io.IOUtils;
import com.mivovel.utils.Log;
import com.mivovel.xutils.x;

import java.io.File;

@SuppressWarnings("unused")
public class FUtils
{
    /**
     * Read and written only inside the two synchronized static methods, so init and release cannot
     * interleave.
     */
    private static boolean inited = false;
    public static BaseApplication.AppConfig appConfig;

    /**
     * 获取App配置信息
     */
    public static BaseApplication.AppConfig getAppConfig()
    {
        return appConfig;
    }

    /**
     * 初始化 FreeskyUtils框架
     */
    public static synchronized void init(Application application, BaseApplication.AppConfig appConfig)
    {
        if (!inited)
        {
            Log.i("FreeskyUtils框架开始初始化");
            long start = System.currentTimeMillis();

            inited = true;
            FUtils.appConfig = appConfig;

            Log.initTAG(FUtils.class.getName());        // 初始化打印TAG
            Log.setDebug(false);                        // 初始化Log是否可以打印，默认不可打印

            BaseData.get().init(application);           // 初始化公共数据
            x.Ext.init(application);                    // 配置XUtils
            x.Ext.setDebug(false);                      // 关闭XUtils调试模式

            // release checks these same two config flags, so whatever appConfig holds decides both
            // what is loaded here and what is freed later.
            if (appConfig.isUseCountrys()) Countrys.get(); // 获取国家和地区数据
            if (appConfig.isUseMimeType()) MimeType.get(); // 获取Mime类型数据


            long max = Runtime.getRuntime().maxMemory();
            long total = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();

            Log.i("max = " + max + ",total = " + total + ",free = " + free);
            // Integer division truncates, so a max of 268435456 bytes logs as 256mb and 1572863
            // bytes logs as 1mb.
            Log.i("max = " + max / 1024 / 1024 + "mb,total = " + total / 1024 / 1024 + "mb,free = " + free / 1024 / 1024 + "mb");
            Log.i("FreeskyUtils框架初始化完成，耗时：" + (System.currentTimeMillis() - start) + "毫秒");
        }
    }

    /**
     * 释放
     */
    public static synchronized void release()
    {
        if (inited)
        {
            inited = false;

            if (appConfig.isUseCountrys()) Countrys.release(); // 释放国家数据
            if (appConfig.isUseMimeType()) MimeType.release(); // 释放Mime类型数据

            // The cache deletion runs on its own thread, so release does not wait for the file IO
            // and may return before the directory is gone.
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    IOUtils.get().deleteFileOrDir(new File(Path.get().SDCARD_CACHE_IMAGE_COMPRESS));
                }
            }.start();

            BaseData.release();
        }
    }
}
