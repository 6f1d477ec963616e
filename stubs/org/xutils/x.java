// Stand-in for xUtils3 (org.xutils.x), written from the project's calls: x.Ext.init/setDebug, x.view(), x.task(), x.getDb(...).
package org.xutils;

import android.app.Application;

import org.xutils.common.TaskController;
import org.xutils.db.DbManagerImpl;

/**
 * Static entry points sharing one view injector and one task controller; Ext.setDebug sets what
 * isDebug returns, and getDb passes the config to DbManagerImpl.getInstance.
 */
public final class x {

    private static boolean debug;
    private static Application app;
    private static final ViewInjector viewInjector = new ViewInjector();
    private static final TaskController taskController = new TaskController();

    private x() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static ViewInjector view() {
        return viewInjector;
    }

    public static TaskController task() {
        return taskController;
    }

    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        return DbManagerImpl.getInstance(daoConfig);
    }

    public static class Ext {

        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
