/*
 * Creates a project from the name, creator and coordinate system picked on screen. init fills the
 * spinner with the .csd files TBDUtils lists, followed by the predefined systems that have no such
 * file yet. A spinner position below coordinateSystems.size() is therefore a file, and any higher
 * position indexes predefined. onClickOk checks the name and loads the datum. It then saves the
 * Project row, creates the project's line and grid tables, and makes the project current on the
 * application object before finishing.
 */
package com.galvevex.project;

import android.text.TextUtils;
import android.view.View;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.galvevex.view.SpinnerView;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.coordinate.CoordinateSystemDatum;
import com.garrobex.databases.GeoidParamDao;
import com.garrobex.databases.GeoidParamEastDao;
import com.garrobex.databases.GeoidParamNorthDao;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.PreDefCoordSys;
import com.garrobex.databases.PreDefCoordSysDao;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TBDUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * New project: name, creator and a coordinate system from the CoordinateSystem folder (.csd files) or one of the
 * predefined systems (TbPreDefCoordSys of the registry), which is saved as its .csd file when picked.
 * Saves the project row, sets up the project database (geoid and plane-grid tables) and opens the project
 * as ProjectManageActivity does.
 */
@ContentView(R.layout.layout_activity_create_project)
public class CreateProjectActivity extends BaseActivity {
    @ViewInject(R.id.idEtCreateProjectName)
    EditTextWithDel nameEdit;
    @ViewInject(R.id.idEtCreateProjectCreator)
    EditTextWithDel creatorEdit;
    @ViewInject(R.id.idSpinnerViewCreateProjectCoordinateSystem)
    SpinnerView coordinateSystemSpinner;

    /**
     * File names of the listed coordinate systems, extension included; its size is also the
     * boundary between file positions and predefined positions in the spinner.
     */
    private List<String> coordinateSystems;
    /**
     * Predefined systems whose name plus the file extension is not already in coordinateSystems,
     * kept in query order so that spinner position minus coordinateSystems.size() indexes them.
     */
    private List<PreDefCoordSys> predefined = new ArrayList<>();

    @Override
    protected void init() {
        getSupportActionBar().setTitle(R.string.title_activity_create_project_text);
        nameEdit.setCoordinateType(5);
        nameEdit.setFormatMode(3);
        creatorEdit.setCoordinateType(5);
        creatorEdit.setFormatMode(3);

        CoordinateSystemDatum.CreateDefaultCoordinateSys();
        coordinateSystems = TBDUtils.getCoordinateSystemList();
        // A predefined system is left out when a file of the same name exists, so each name shows
        // once and the file wins; with files [A.csd] and predefined A and B, the spinner shows A
        // (the file) and B (predefined).
        for (PreDefCoordSys pre : new PreDefCoordSysDao(false).QueryAllData()) {
            if (!coordinateSystems.contains(pre.GetCoordSysName() + CoordinateSystemDatum.CoordinateSystemFileExtension)) {
                predefined.add(pre);
            }
        }
        // Display names: files first with the extension cut off, then the predefined names as they
        // are, so "A.csd" shows as "A".
        String[] names = new String[coordinateSystems.size() + predefined.size()];
        for (int i = 0; i < names.length; i++) {
            String fileName = i < coordinateSystems.size() ? coordinateSystems.get(i)
                    : predefined.get(i - coordinateSystems.size()).GetCoordSysName();
            names[i] = fileName.endsWith(CoordinateSystemDatum.CoordinateSystemFileExtension)
                    ? fileName.substring(0, fileName.length() - CoordinateSystemDatum.CoordinateSystemFileExtension.length())
                    : fileName;
        }
        coordinateSystemSpinner.setDatas(names);
    }

    @Event(R.id.idBtCreateProjectOk)
    private void onClickOk(View view) {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            AndroidUtil.SoundToast(this, R.string.create_project_tips_name_empty);
            return;
        }
        ProjectDao projectDao = new ProjectDao();
        // The name is rejected when either a project row or a project found by
        // TBDUtils.IsProjectExist already carries it.
        if (projectDao.QueryDataByID(name) != null || TBDUtils.IsProjectExist(name)) {
            AndroidUtil.SoundToast(this, R.string.create_project_tips_name_have);
            return;
        }
        CoordinateSystemDatum datum = null;
        // A position at or past coordinateSystems.size() is predefined, and its .csd is written
        // first so LoadCoordinateSys can then read it by name; a negative position (nothing
        // selected) leaves datum null.
        int selected = coordinateSystemSpinner.getSelectedItemPosition();
        if (selected >= coordinateSystems.size()) {
            PreDefCoordSys pre = predefined.get(selected - coordinateSystems.size());
            CoordinateSystemDatum.SavePreDefinedCoordinateSys(pre);
            datum = CoordinateSystemDatum.LoadCoordinateSys(pre.GetCoordSysName());
        } else if (selected >= 0) {
            datum = CoordinateSystemDatum.LoadCoordinateSys(coordinateSystems.get(selected));
        }
        // datum is null when nothing is selected or LoadCoordinateSys returns null; no project is
        // created in that case.
        if (datum == null) {
            AndroidUtil.SoundToast(this, R.string.create_project_tips_coordinate_system_empty);
            return;
        }

        Date now = new Date(System.currentTimeMillis());
        Project project = new Project(name, creatorEdit.getText().toString(), datum, "", now);
        project.setUpdateTime(now);
        // If the row cannot be saved, no tables are created and the project is not opened.
        if (!projectDao.CreateOrUpdateData(project)) {
            AndroidUtil.SoundToast(this, R.string.public_tips_save_failed);
            return;
        }
        // the project database with the survey-line table and the tables the geoid and plane-grid files are read into
        new LineSurveyLineDao(name).CheckOrAlterTable();
        new GeoidParamDao(name).CheckOrCreateTable();
        new GeoidParamNorthDao(name).CheckOrCreateTable();
        new GeoidParamEastDao(name).CheckOrCreateTable();

        // open the new project
        if (ProjectConfig.creatInist().setCurrentProjectName(name)) {
            app.setProject(project);
            app.setProjectOpened(true);
            app.setPointsLoaded(false);
            app.setProjectReady(false);
            // The project must be set on app first, because this call goes through
            // getCurrentProject().
            app.getCurrentProject().UpdateBaseShiftPt();
            // Runs after the geoid tables above are created and is given the new project's name.
            project.getCoordinateSystemDatum().InitGeoid(name);
            SurveyConfig.OpenPrjConfig(name);
        }
        AndroidUtil.SoundToast(this, R.string.public_tips_save_successful);
        finish();
    }
}
