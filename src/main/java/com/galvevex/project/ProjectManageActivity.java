/*
 * Lists the stored projects in the order ProjectDao's QueryAllDataByUpdateTime returns them, and
 * lets the user open one as the current project, create a project, import projects from a chosen
 * folder, or select several for deletion. Each refresh (on resume, on toggling multi-select, after
 * a delete, after an import) builds a new ProjectListAdapter from ProjectDao, so every row's check
 * state starts unchecked again. The multipleMode flag is shared by the activity and the adapter.
 * It decides whether rows show check boxes and whether tapping a row toggles its check or asks to
 * open the project. Imports run on an AsyncTask that copies project folders and merges their
 * records, then refresh the list on the UI thread.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.ProjectConfig;
import com.garrobex.config.SurveyConfig;
import com.garrobex.databases.DBUpgrade;
import com.garrobex.databases.DataBaseHelper;
import com.garrobex.databases.Project;
import com.garrobex.databases.ProjectDao;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.FileUtilities;
import com.garrobex.utils.TBDUtils;
import com.garrobex.utils.TimeUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields below are bound to
 * views in that layout.
 */
@ContentView(R.layout.layout_activity_project_manage)
public class ProjectManageActivity extends BaseActivity {

    @ViewInject(R.id.idTvProjectManageMultiple)
    CheckedTextView multipleToggle;
    @ViewInject(R.id.idTvCurrentProject)
    TextView currentProjectView;
    @ViewInject(R.id.idLvProjectManage)
    ListView projectListView;
    @ViewInject(R.id.idBtProjectManageNewCreate)
    Button newCreateButton;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllInverseDeleteLayout;

    /**
     * Replaced on every refresh, so check all, inverse and delete always act on whichever adapter
     * is currently attached to the list.
     */
    private ProjectListAdapter projectAdapter;
    /**
     * Created in init; refreshProjects and the delete handler depend on it already existing.
     */
    private ProjectDao projectDao;

    // 多选模式
    private boolean multipleMode = false;

    @Event(R.id.idBtProjectManageNewCreate)
    private void onClickNewCreate(View view) {
        Intent intent = new Intent(this, CreateProjectActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the file picker. Request code 1905 must match the case in onActivityResult for the
     * chosen folder to be imported.
     */
    @Event(2131296489)
    private void onClickProjectImport(View view) {
        Intent selFileIntent = new Intent(ProjectManageActivity.this, SelectFileActivity.class);
        startActivityForResult(selFileIntent, 1905);
    }

    @Event(R.id.idTvProjectManageMultiple)
    @SuppressLint("NewApi")
    private void onClickMultipleCancel(View view) {
        // toggle flips the checked state first, so the branch below sees the new mode and sets the
        // button text, the visibility of the create button and the check-all/inverse/delete bar to
        // match.
        multipleToggle.toggle();
        if (multipleToggle.isChecked()) {
            multipleToggle.setText(R.string.public_cancel);
            newCreateButton.setVisibility(View.GONE);
            checkAllInverseDeleteLayout.setVisibility(View.VISIBLE);
            multipleMode = true;
        } else {
            multipleToggle.setText(R.string.public_multiple);
            newCreateButton.setVisibility(View.VISIBLE);
            checkAllInverseDeleteLayout.setVisibility(View.GONE);
            multipleMode = false;
        }


        // Rebuilding the adapter resets every check state to false, so entering multi-select
        // starts with nothing chosen and leaving it discards any selection. Because getView reads
        // multipleMode, the rebind also shows or hides the check box on each visible row.
        List<Project> list = projectDao.QueryAllDataByUpdateTime();
        projectAdapter = new ProjectListAdapter(list);
        projectListView.setAdapter(projectAdapter);
    }

    @Event(2131296467)
    private void onClickCheckAll(View view) {
        // Works on the adapter's own list in place. Every false entry becomes true, and
        // notifyDataSetChanged redraws the rows so their check boxes match. A null or empty list
        // does nothing.
        ArrayList<Boolean> checkedStates = projectAdapter.getCheckedStates();

        if (checkedStates != null && checkedStates.size() > 0) {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (!checkedStates.get(i)) {
                    checkedStates.set(i, true);
                }
            }
            projectAdapter.setCheckedStates(checkedStates);
            projectAdapter.notifyDataSetChanged();
        }
    }

    @Event(2131296473)
    private void onClickInverse(View view) {
        // Flips each entry in place. For example, [true, false, false] becomes [false, true,
        // true], and the rows are then redrawn.
        ArrayList<Boolean> checkedStates = projectAdapter.getCheckedStates();

        if (checkedStates != null && checkedStates.size() > 0) {
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i)) {
                    checkedStates.set(i, false);
                } else {
                    checkedStates.set(i, true);
                }
            }
            projectAdapter.setCheckedStates(checkedStates);
            projectAdapter.notifyDataSetChanged();
        }
    }

    @Event(2131296472)
    private void onClickDelete(View view) {
        // These are project names, not ids. getSelectedProjectNames returns an empty list unless
        // multipleMode is on, so outside multi-select this always shows the please-select toast.
        final List<String> projectIds = projectAdapter.getSelectedProjectNames();
        if (projectIds != null && projectIds.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.project_manage_tips_delete);
            builder.setNegativeButton(R.string.public_cancel, null);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Copies the captured selection so that removing the current project below
                    // leaves the captured list unchanged.
                    List<String> realProjectIds = new ArrayList<String>();
                    realProjectIds.addAll(projectIds);

                    // 排除当前工程
                    String currentProject = ProjectConfig.creatInist().getCurrentProjectName();

                    // remove(Object) drops the current project's name if it was selected, so its
                    // record and database are kept. If only the current project was selected,
                    // nothing is deleted, but the list still refreshes.
                    realProjectIds.remove(currentProject);

                    // 删除数据库记录
                    projectDao.DeleteDataByIDs(realProjectIds);

                    // Records are deleted first. Then, for each remaining name, the per-project
                    // database under that project's root directory is deleted.
                    for (int i = 0; i < realProjectIds.size(); i++) {
                        String projectId = realProjectIds.get(i);

                        File projectRoot = TBDUtils.getProjectRootDirectory(projectId);
                        DataBaseHelper.deleteDB(projectRoot.getPath(), projectId);
                    }

                    List<Project> list = projectDao.QueryAllDataByUpdateTime();
                    projectAdapter = new ProjectListAdapter(list);
                    projectListView.setAdapter(projectAdapter);

                    // A non-empty selection requires multipleMode to be on, so this toggle turns
                    // multi-select off and rebuilds the adapter a second time with check boxes
                    // hidden.
                    onClickMultipleCancel(null);

                }
            });
            builder.show();

        } else {
            AndroidUtil.SoundToast(this, R.string.project_manage_tips_please_select_delete_project);
        }
    }

    @Event(R.id.idTvCurrentProject)
    private void onClickCurrentProject(View view) {
        // Tapping the current-project label does nothing until a project is open.
        if (app.isProjectOpened()) {
            Intent intent = new Intent(this, ProjectAttributeActivity.class);
            startActivity(intent);
        }
    }


    /**
     * The input is the import folder path in params[0]. queryValidProjectNames must run before
     * importProjects, because it opens the source database that importProjects reads from through
     * dbManager.
     */
    private class ImportProjectTask extends AsyncTask<String, Integer, String> {

        private ProgressDialog progressDialog = null;
        /**
         * Opened by queryValidProjectNames on the import folder's "project" database. It stays
         * null if that database cannot be opened, and then importProjects adds no records.
         */
        DbManager dbManager = null;

        @Override
        protected String doInBackground(String... params) {
            String importPath = params[0];
            File folder = new File(importPath);
            // Nothing is imported unless the folder exists and FileUtilities reports a "project"
            // entry in it. Even then the task still returns SUCCESS and the list is refreshed.
            if (folder.exists() && FileUtilities.fileExistsInFolder(
                    "project", folder)) {
                // 搜索导入路径下的所有tw文件
                ArrayList<File> twFiles = new ArrayList<File>();
                FileUtilities.searchDirectoryRecursive(folder,
                        ".tw", twFiles);
                // 获取合法的工程名
                List<String> validProjectNames = queryValidProjectNames(
                        folder.getAbsolutePath(), twFiles);
                // 拷贝合法的工程文件
                String destPrj = TBDUtils.getProjectsRootDirectory().toString();
                // Drops any name that does not resolve to a direct child of the projects root.
                // With root /p, the name "../q" resolves to /q, whose parent is /, and "a/b"
                // resolves to /p/a/b, whose parent is /p/a. Both are removed before copying.
                Iterator<String> nameIterator = validProjectNames.iterator();
                while (nameIterator.hasNext()) {
                    if (!isDirectChild(destPrj, nameIterator.next())) {
                        nameIterator.remove();
                    }
                }
                for (String prjName : validProjectNames) {
                    // Each project's source is the same-named folder inside the import folder. It
                    // is copied to the same name under the projects root.
                    String srcPrj = folder.getAbsolutePath() + "/" + prjName;
                    FileUtilities.DirFolderCopy(destPrj + "/" + prjName, srcPrj,false);
                }

                // 批量导入
                importProjects(validProjectNames);

                // Runs on the background thread after the project records have been merged.
                DBUpgrade.CreateInist(ProjectManageActivity.this).CheckGeoidFunction(false);
            }
            // The result is always SUCCESS, and onPostExecute does not read it.
            return "SUCCESS";
        }

        /**
         * getCanonicalFile resolves "." and ".." segments and symbolic links before the parent is
         * compared. An IOException counts as not a direct child, so that name is skipped.
         */
        private boolean isDirectChild(String basePath, String name) {
            try {
                File base = new File(basePath).getCanonicalFile();
                File target = new File(base, name).getCanonicalFile();
                return base.equals(target.getParentFile());
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            progressDialog = new ProgressDialog(ProjectManageActivity.this);
            progressDialog.setTitle(R.string.public_tips);
            progressDialog.setMessage(getString(R.string.data_import_tips_importing_data));
            progressDialog.show();
            // With both cancel options off, the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            // 点击屏幕不能关闭进度框实现
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Runs on the UI thread after the copy and merge, so imported projects appear in the
            // list.
            refreshProjects();
        }

        /**
         * 查询合法的工程名
         */
        public List<String> queryValidProjectNames(String folderPath,
                List<File> twFiles) {
            // Returns the names of .tw files whose base name is also a ProjectName row in the
            // source TbProject table. The result follows the order of twFiles, not the ORDER BY of
            // the query. A DbException is printed and leaves the result empty.
            List<String> validProjectNames = new ArrayList<String>();
            dbManager = DataBaseHelper.Init(folderPath,
                    "project");
            if (dbManager != null) {
                try {
                    Cursor cursor = dbManager
                            .execQuery("select ProjectName from TbProject ORDER BY ProjectName ASC");
                    if (cursor != null) {
                        List<String> queryProjectNames = new ArrayList<String>();
                        while (cursor.moveToNext()) {
                            queryProjectNames
                                    .add(cursor.getString(cursor
                                            .getColumnIndex("ProjectName")));
                        }
                        // 关闭cursor
                        cursor.close();

                        for (File twFile : twFiles) {
                            // Removes everything from the last dot onward, so "Road1.tw" becomes
                            // "Road1" for the lookup.
                            String fileName = twFile.getName().substring(0,
                                    twFile.getName().lastIndexOf("."));
                            if (queryProjectNames.contains(fileName)) {
                                validProjectNames.add(fileName);
                            }
                        }

                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            return validProjectNames;
        }

        /**
         * 批量导入
         */
        public boolean importProjects(List<String> prjNames) {
            // Looks up each name as the Project id in the import database, skips names with no
            // record, and writes the rest into the app's project database with saveOrUpdate. That
            // call inserts new records or overwrites ones with the same key. The method returns
            // true even if it skipped everything or hit a DbException.
            DbManager mDBAssistant = DataBaseHelper.GetProjectDb();
            if (dbManager != null && mDBAssistant != null) {
                try {
                    ArrayList<Project> importProjects = new ArrayList<Project>();
                    for (String prjName : prjNames) {
                        Project prj = dbManager.findById(Project.class, prjName);
                        if (prj != null) {
                            importProjects.add(prj);
                        }
                    }
                    for (Project importPrj : importProjects) {
                        mDBAssistant.saveOrUpdate(importPrj);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker (request 1905) with a non-empty "SelPath" extra starts
        // an import.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1905:
                String folderPath = data
                        .getStringExtra("SelPath");
                if (folderPath != null && !folderPath.isEmpty()) {
                    new ImportProjectTask()
                            .execute(new String[] { folderPath });
                }

                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list and the current-project label each time the screen comes back into
        // view, including the first time it is shown.
        refreshProjects();
    }

    @Override
    protected void init() {

        getSupportActionBar().setTitle(R.string.title_activity_project_manage_text);

        projectDao = new ProjectDao();
    }

    private void refreshProjects() {
        // When no project is open, the label keeps whatever text it already had.
        if (app.isProjectOpened()) {
            String currentProjectID = ProjectConfig.creatInist().getCurrentProjectName();
            currentProjectView.setText(currentProjectID);
        }

        List<Project> list = projectDao.QueryAllDataByUpdateTime();
        projectAdapter = new ProjectListAdapter(list);
        projectListView.setAdapter(projectAdapter);

    }

    /**
     * checkedStates runs parallel to projects by position and starts with one false entry per
     * project. The activity reads and replaces it through getCheckedStates and setCheckedStates.
     */
    public class ProjectListAdapter extends BaseAdapter {
        private List<Project> projects;
        private ArrayList<Boolean> checkedStates;

        public ProjectListAdapter(List<Project> projects) {
            this.projects = projects;
            checkedStates = new ArrayList<Boolean>();
            for (int i = 0; i < this.projects.size(); i++) {
                checkedStates.add(false);
            }
        }

        public List<String> getSelectedProjectNames() {
            List<String> projectIds = new ArrayList<String>();
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    // multipleMode is also checked here, so stale true entries are never returned
                    // while multi-select is off.
                    if (checkedStates.get(i) && multipleMode) {
                        projectIds.add(projects.get(i).getProjectName());
                    }
                }
            }

            return projectIds;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows.
            if (projects != null && projects.size() > 0) {
                return projects.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (projects != null && projects.size() > 0) {
                return projects.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ProjectItemViewHolder holder = null;

            // Rows are recycled through the view holder. That is why the background, check box
            // visibility, listeners and checked state are all set again on every call instead of
            // only when a row is inflated.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_project_list, null);
                holder = new ProjectItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProjectItemViewHolder) convertView.getTag();
            }
            final Project project = projects.get(position);

            // Highlights the row whose name equals the configured current project.
            if (isCurrentProject(project.getProjectName())) {
                convertView.setBackgroundResource(R.color.color_project_selected);
            } else {
                convertView
                        .setBackgroundResource(R.drawable.preference_single_item);
            }

            if (project != null) {
                holder.nameView.setText(project.getProjectName());
                holder.coordSystemView.setText(project.getCoordinateSystemDatum()
                        .getmDautmName());
                holder.createrView.setText(project.getCreater());
                String createTime = TimeUtilities.long2StringTime(project.getCreateTime().getTime());
                holder.createTimeView.setText(createTime);
            }

            if (multipleMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, capturing this call's position, so a
            // recycled check box writes into the correct slot of checkedStates.
            final CheckBox checkBox = holder.checkBox;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    checkedStates.set(position, isChecked);
                    checkBox.setChecked(isChecked);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (multipleMode) {
                		// In multi-select, a row tap flips both the stored state and the check
                		// box. The check box listener then writes the same value again. Outside
                		// multi-select, the tap asks for confirmation before opening the project.
                		checkedStates.set(position, !checkBox.isChecked());
                		checkBox.setChecked(!checkBox.isChecked());
					}else {
						openProject(project);
					}
                }
            });

            // Runs after the listener is attached. If setChecked changes the box, the listener
            // only writes back the value that was just read from the same slot.
            boolean isChecked = checkedStates.get(position);
            holder.checkBox.setChecked(isChecked);

            return convertView;
        }

        public ArrayList<Boolean> getCheckedStates() {
            return checkedStates;
        }

        public void setCheckedStates(ArrayList<Boolean> checkedStates) {
            this.checkedStates = checkedStates;
        }
    }

    /**
     * An empty configured name never matches. Otherwise the result is true only when the two names
     * are exactly equal.
     */
    public boolean isCurrentProject(String projectName) {
        String currentProject = ProjectConfig.creatInist().getCurrentProjectName();
        if (!currentProject.isEmpty() && currentProject.equals(projectName)) {
            return true;
        }
        return false;
    }

    /**
     * 切换工程
     * 
     * @param selProject
     *            选中工程信息
     */
    private void openProject(final Project selProject) {
        // On confirmation, the project becomes current only if ProjectConfig accepts the name.
        // Then the app state is updated (opened set to true, points loaded and ready reset to
        // false), the geoid and survey config are initialised for that project, and the screen
        // closes. If ProjectConfig rejects the name, nothing changes and the screen stays open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.public_tips);
        builder.setMessage(String.format(getString(R.string.project_manage_tips_open_project), selProject.getProjectName()));
        builder.setNegativeButton(R.string.public_cancel, null);
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                boolean isSuccess = ProjectConfig.creatInist().setCurrentProjectName(selProject.getProjectName());
                if (isSuccess) {
                    currentProjectView.setText(selProject.getProjectName());
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(ProjectManageActivity.this, R.string.project_manage_tips_open_successful, 0).show();
                    app.setProject(selProject);
                    app.setProjectOpened(true);
                    app.setPointsLoaded(false);
                    app.setProjectReady(false);
                    app.getCurrentProject().UpdateBaseShiftPt(); // 更新基准偏移点缓存

                    // 切换工程时重新初始化Geoid文件
                    selProject.getCoordinateSystemDatum().InitGeoid(selProject.getProjectName());

                    // 初始化工程配置
                    SurveyConfig.OpenPrjConfig(selProject.getProjectName());

                    finish();
                }

            }
        });
        builder.show();
    }

    /**
     * The fields are bound from the inflated row view by x.view().inject in the constructor.
     */
    private static class ProjectItemViewHolder {
        @ViewInject(R.id.idTvProjectListItemProjectName)
        TextView nameView;
        @ViewInject(R.id.idTvProjectListItemCoordSystem)
        TextView coordSystemView;
        @ViewInject(R.id.idTvProjectListItemCreater)
        TextView createrView;
        @ViewInject(R.id.idTvProjectListItemCreateTime)
        TextView createTimeView;
        @ViewInject(R.id.idCbProjectListItem)
        CheckBox checkBox;

        public ProjectItemViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
