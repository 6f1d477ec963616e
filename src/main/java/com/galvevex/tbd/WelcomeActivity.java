package com.galvevex.tbd;

import android.app.Activity;
import android.content.Context;

import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.DBUpgrade;
import com.garrobex.gps.DevBase;
import com.garrobex.gps.DevRover;
import com.garrobex.sound.SoundPlayer;
import com.garrobex.symbol.SymbolFactory;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;

import java.io.File;

public class WelcomeActivity extends Activity {

    /**
     * First start of the app in a process (TBDActivity.init): sets up the data the app works with.
     * The registry database Projects/project starts as a copy of the shipped assets/project (symbols, patterns,
     * ellipsoids, predefined coordinate systems, antennas); a registry an older version left is upgraded from the
     * shipped copy (DBUpgrade). Then the default WGS84 coordinate system file, the sounds, the map symbol library
     * and the default base/rover work modes.
     */
    public static void initAppData(Context context) {
        TBDUtils.bHaveWelcome = true;

        File registry = new File(TBDUtils.getProjectsRootDirectory(), "project");
        if (!registry.exists()) {
            FileUtilities.copyAssetsFile(context, "project", registry.getAbsolutePath());
        }
        DBUpgrade upgrade = DBUpgrade.CreateInist(context);
        if (upgrade.IsDBNeedUpgrade()) {
            upgrade.UpgradePreDefSys();
            upgrade.UpdateAntInfo();
            upgrade.UpdateProjectInfo();
            upgrade.UpgradeSurveyPoint();
            upgrade.UpgradeSurveyPoint2();
            upgrade.UpgradeSurveyControl3();
            upgrade.UpgradeSurveyControl4();
            upgrade.UpdateSurveyLine();
            upgrade.UpgradeDBVersion();
        }

        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        SoundPlayer.Init(context);
        SymbolFactory.InitSymbolLibrary(context);
        DevBase.CreateDefaultBaseParam(context);
        DevRover.CreateDefaultRoverParam(context);
    }
}
