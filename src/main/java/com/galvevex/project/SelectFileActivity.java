/*
 * File and folder picker that lets the user browse storage one FileListFragment page at a time and
 * returns the choice as the data Uri of the result Intent. Extras set the mode. "SELECT_FILE"
 * names the calling class and decides which extensions a tap accepts. "FILE_FORMAT" is passed to
 * every page. If either extra is missing, requestMode becomes 0x99 and tapping a file returns
 * nothing. In that mode the OK button returns the current folder under "SelPath". Each folder that
 * is opened pushes a back-stack entry named by its path, and onBackStackChanged reads that name
 * back into currentPath. A media-removed receiver is registered only while the activity is
 * resumed.
 */
package com.galvevex.project;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.galvevex.project.fragment.BaseMapImportFragment;
import com.galvevex.project.fragment.BasicImportFragment;
import com.galvevex.project.fragment.CoordinatedExportFragment;
import com.galvevex.project.fragment.FileListFragment;
import com.galvevex.project.fragment.OtherExportFragment;
import com.galvevex.survey.GarrobexCADActivity;
import com.galvevex.tbd.R;
import com.galvevex.tool.EarthWorkActivity;
import com.galvevex.view.BaseActivity;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_activity_select_file)
public class SelectFileActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, FileListFragment.OnFileActionListener {

    /**
     * Read once when the class loads; used when the caller gives no start path.
     */
    public static final String defaultRoot = TBDUtils.getExternalStorageDirectory(null);
    @ViewInject(R.id.idTvFileDirectory)
    TextView pathText;
    @ViewInject(R.id.idSelectActivityOK)
    Button okButton;
    @ViewInject(R.id.idTvRecentFile)
    TextView recentText;
    @ViewInject(R.id.idllRecent)
    LinearLayout recentLayout;
    private FragmentManager fragmentManager;
    private String currentPath;
    /**
     * Replaced in onCreate whenever an Intent is present, even by null when "FILE_FORMAT" is
     * missing.
     */
    private String fileFormat = ".csv";
    private String selectTarget = "";
    /**
     * -1 for normal file picking; 0x99 when the target or the format is missing, which turns on
     * the OK button path.
     */
    private int requestMode = -1;
    private String recentPath = "";
    /**
     * The path the caller gave, kept so the view can go back to it when the back stack is empty.
     */
    private String startPath;

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            AndroidUtil.SoundToast(context, R.string.data_import_tips_storage_removed);
            finish();
        }
    };

    private void showFileList() {
        FileListFragment fragment = FileListFragment.newInstance(currentPath, fileFormat);
        // Added without addToBackStack, so it stays as the base page under every page that
        // enterDirectory pushes.
        fragmentManager.beginTransaction().add(R.id.idListContent, fragment).commit();
    }

    @Event(R.id.idSelectActivityOK)
    private void onClickOK(View v) {

        // In any other mode the activity finishes without setting a result, so the caller gets the
        // default RESULT_CANCELED.
        if (requestMode == 0x99) {
            setResult(RESULT_OK, new Intent().putExtra("SelPath", currentPath));
        }
        finish();
    }

    @Event(R.id.idLlLatestFile)
    private void onClickPath(View v) {
        // The recent-file shortcut only acts for the CAD target; for any other target the tap does
        // nothing.
        if (GarrobexCADActivity.class.getName().equals(selectTarget)) {
            File selectedFile = new File(recentPath);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
            finish();
        }
    }

    private void registerStorageReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        registerReceiver(storageReceiver, filter);
    }

    private void unregisterStorageReceiver() {

        unregisterReceiver(storageReceiver);
    }

    /**
     * Folders always open. For files, the allowed extensions depend on selectTarget. The check
     * runs on the lowercased absolute path, so "POINTS.CSV" passes. The EarthWork and CAD targets
     * accept any file, and for an unknown target a tap on a file does nothing.
     */
    @Override
    public void onFileSelected(File selectedFile) {

        if (selectedFile != null) {
            if (selectedFile.isDirectory())
                enterDirectory(selectedFile);
            else {
                String fileExt = selectedFile.getAbsolutePath().toLowerCase();
                if (BasicImportFragment.class.getName().equals(selectTarget)) {
                    if (fileExt.endsWith(".csv") || fileExt.endsWith(".dat") || fileExt.endsWith(".txt") || fileExt.endsWith(".lnb")) {
                        // In 0x99 mode a matching file is ignored, and only the OK button produces
                        // a result.
                        if (requestMode != 0x99) {
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
                            finish();
                        }
                    } else {
                        AndroidUtil.SoundToast(this, R.string.data_import_tips_please_select_file_format_csv_dat_lnb);
                    }
                } else if (BaseMapImportFragment.class.getName().equals(selectTarget)) {

                    if ((fileExt.endsWith(".shp") || fileExt.endsWith(".sim") || fileExt.endsWith(".dxf") || fileExt.endsWith(".ncn") || fileExt.endsWith(".kml") || fileExt.endsWith(".kmz"))) {
                        if (requestMode != 0x99) {
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
                            finish();
                        }
                    } else {
                        AndroidUtil.SoundToast(this, R.string.data_import_tips_please_select_file_format_shp_dxf);
                    }
                } else if (EarthWorkActivity.class.getName().equals(selectTarget)) {

                    if (requestMode != 0x99) {
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
                        finish();
                    }
                } else if (GarrobexCADActivity.class.getName().equals(selectTarget)) {
                    if (requestMode != 0x99) {
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onFileLongSelected(File selectedFile) {

        // A long press returns a folder, and only for the two export targets; long presses on
        // files are ignored.
        if (selectedFile != null && selectedFile.isDirectory()) {
            if (CoordinatedExportFragment.class.getName().equals(selectTarget) || OtherExportFragment.class.getName().equals(selectTarget)) {
                if (requestMode != 0x99) {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(selectedFile)));
                    finish();
                }
            }
        }
    }

    private void enterDirectory(File targetDir) {
        currentPath = targetDir.getAbsolutePath();
        FileListFragment fragment = FileListFragment.newInstance(currentPath, fileFormat);
        // The back-stack entry is named by the absolute path, which is how onBackStackChanged gets
        // the path back after a pop.
        fragmentManager.beginTransaction().replace(R.id.idListContent, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(currentPath).commit();
    }

    @Override
    public void onBackStackChanged() {


        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            // With entries for "/sdcard/a" and "/sdcard/a/b", one back press leaves one entry, so
            // currentPath becomes "/sdcard/a". With no entries left, the view returns to
            // startPath, or to defaultRoot when none was given.
            currentPath = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
        } else {
            currentPath = (startPath == null || startPath.length() == 0) ? defaultRoot : startPath;
        }

        pathText.setText(currentPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Has to be set before showFileList or enterDirectory run, since both use it.
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.title_activity_select_file_text);

        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            selectTarget = sourceIntent.getStringExtra("SELECT_FILE");
            fileFormat = sourceIntent.getStringExtra("FILE_FORMAT");
            currentPath = sourceIntent.getStringExtra("FILE_PATH");
            startPath = currentPath;
            recentPath = sourceIntent.getStringExtra("recent");
            // Without a target or format, the current directory is returned through the OK button
            if (selectTarget == null || fileFormat == null) {
                requestMode = 0x99;
                okButton.setVisibility(View.VISIBLE);
            } else {
                okButton.setVisibility(View.GONE);
            }
            if (recentPath != null && !recentPath.isEmpty()) {
                recentLayout.setVisibility(View.VISIBLE);
                // Only the part after the last "/" is shown, so "/sdcard/cad/plan.dxf" shows
                // "plan.dxf"; a path with no "/" gives -1 + 1 = 0 and is shown whole.
                int sperator = recentPath.lastIndexOf("/");
                String name = recentPath.substring(sperator + 1);
                recentText.setText(name);
            } else
                recentLayout.setVisibility(View.GONE);
        }
        // The first page is added only on a fresh start. On re-creation the fragment manager
        // restores the pages itself, and the path comes from the saved "path" entry.
        if (null == savedInstanceState) {

            if (currentPath == null)
                currentPath = defaultRoot;
            else if (currentPath.length() == 0)
                currentPath = defaultRoot;

            showFileList();
        } else {
            currentPath = savedInstanceState.getString("path");
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterStorageReceiver();
    }

    @Override
    protected void onResume() {

        super.onResume();
        registerStorageReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("path", currentPath);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Shows the path already worked out in onCreate or restored from saved state.
        pathText.setText(currentPath);
    }

    /**
     * The method does nothing.
     */
    @Override
    protected void init() {

    }
}
