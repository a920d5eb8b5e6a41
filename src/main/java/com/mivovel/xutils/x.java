/*
 * Static entry point that hands out the singleton managers for HTTP, images, view injection and
 * databases, and keeps app-wide state in Ext. app() returns null until Ext.init runs, and
 * isDebug() is false until setDebug(true) is called. The Ext fields are plain statics with no
 * synchronization.
 */
package com.mivovel.xutils;

import android.app.Application;

import com.mivovel.xutils.db.DbManagerImpl;
import com.mivovel.xutils.http.HttpManagerImpl;
import com.mivovel.xutils.image.ImageManagerImpl;
import com.mivovel.xutils.view.ViewInjectorImpl;

/**
 * 框架的入口：http()、image()、view()、getDb()。先调用 x.Ext.init(application)。
 */
public final class x {

    private x() {
    }

    public static boolean isDebug() {
        return Ext.debug;
    }

    public static Application app() {
        return Ext.app;
    }

    public static HttpManager http() {
        return HttpManagerImpl.getInstance();
    }

    public static ImageManager image() {
        return ImageManagerImpl.getInstance();
    }

    public static ViewInjector view() {
        return ViewInjectorImpl.getInstance();
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {
        private static boolean debug;
        private static Application app;

        private Ext() {
        }

        public static void init(Application app) {
            // Only stores the application; calling init again replaces it.
            Ext.app = app;
        }

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }
    }
}
