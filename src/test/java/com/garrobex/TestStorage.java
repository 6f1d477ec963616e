package com.garrobex;

import android.os.Environment;

import com.garrobex.config.DataSourceConfig;
import com.garrobex.config.NetworkConfig;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.config.SystemConfig;
import com.garrobex.databases.DBUpgrade;
import com.garrobex.databases.DataBaseAssetsHelper;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.utils.TBDUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * Test set-up, not under test: mounts the card, points the storage root at this test's fresh app dir and drops the
 * singletons that still hold the files of an earlier test (Robolectric keeps static fields between tests).
 */
public final class TestStorage {

    private TestStorage() {
    }

    public static void fresh() throws Exception {
        // an earlier test's receiver link check (GNSSService.StartCheckNMEALink, up to 10 s) posts to the one EventBus:
        // its "no data" would stop this test's receiver
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingMethod() != null && t.getClass().getEnclosingMethod().getName().equals("StartCheckNMEALink"))
                t.join(15000);
        TBDUtils.appContext = RuntimeEnvironment.getApplication();
        // a card is in (the app's LogHandler, which TBDApplication.onTerminate asks for, needs one)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting a static instance field to null makes the next access build a new instance
        // against this test's directories.
        clear(DataBaseHelper.class, "mProjectDb");
        clear(DataBaseAssetsHelper.class, "mProjectDb");
        clear(SystemConfig.class, "mInist");
        clear(ProjectConfig.class, "mInist");
        clear(SurveyConfig.class, "mInist");
        clear(DataSourceConfig.class, "mInist");
        clear(NetworkConfig.class, "mInist");
        DBUpgrade.ResetInist();
        Field providerRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");   // FileProvider's roots: an earlier app dir
        providerRoots.setAccessible(true);
        ((java.util.Map<?, ?>) providerRoots.get(null)).clear();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The null target works because every field cleared here is static.
        f.set(null, null);
    }
}
