/*
 * Shows the stored antennas in a list where the user can create or edit one, pick one as the
 * current antenna type, or check several and delete them. Every change posts an
 * EventAntListRefresh, and its handler re-reads all rows from AntennaDao and replaces the adapter,
 * so the list always reflects the database after a save or delete. Single selection and checkbox
 * states live only in the adapter and are reset by each refresh. The create and edit dialogs share
 * the static dialog field, which the key listeners, the dialog buttons and saveAntenna use to
 * dismiss whichever dialog is showing.
 */
package com.galvevex.device;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.garrobex.config.SystemConfig;
import com.garrobex.databases.Antenna;
import com.garrobex.databases.AntennaDao;
import com.garrobex.eventbus.EventAntChange;
import com.garrobex.eventbus.EventAntListRefresh;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.verification.FloatTextWatcher;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 天线管理窗口
 */
@ContentView(R.layout.layout_activity_antenna_manage)
public class AntennaManageActivity extends BaseActivity {
    //UI
    private static AlertDialog dialog = null;
    /**
     * The checked state of this toggle is the multiple-mode flag, read by toggleMultiple, by the
     * adapter's getView and row clicks, and by getCheckedAntNames.
     */
    @ViewInject(R.id.idCtvAntennaManageMultiple)
    CheckedTextView multipleToggle;
    @ViewInject(R.id.idListViewAntennaManage)
    ListView listView;
    @ViewInject(R.id.idLlAntennaManageBottomButtons)
    LinearLayout bottomButtons;
    @ViewInject(R.id.idLayout_include_CheckAll_Inverse_Delete)
    LinearLayout checkAllInverseDeleteLayout;
    /**
     * Replaced with a new instance on every refresh, so any checked or selected state held in it
     * does not survive a save, delete or mode switch.
     */
    private AntennaListAdapter adapter = null;
    private List<Antenna> antennas = null;
    /**
     * Created in init before the first refresh is posted; the refresh handler skips its query
     * while this is still null.
     */
    private AntennaDao _antennaDao = null;
    //天线编辑对话框控制类
    private AntennaEditHolder _editHolder = null;

    /**
     * Switches between single mode, which shows the bottom buttons, and multiple mode, which shows
     * the check-all, inverse and delete bar. The toggle's checked state after the flip decides
     * which bar is visible and what label the toggle shows.
     */
    @SuppressLint("NewApi")
    private void toggleMultiple(){
        multipleToggle.toggle();
        if(multipleToggle.isChecked()){
            multipleToggle.setText(R.string.public_cancel);
            bottomButtons.setVisibility(View.GONE);
            checkAllInverseDeleteLayout.setVisibility(View.VISIBLE);
        }else{
            multipleToggle.setText(R.string.public_multiple);
            bottomButtons.setVisibility(View.VISIBLE);
            checkAllInverseDeleteLayout.setVisibility(View.GONE);
        }
        // The refresh builds a new adapter, so switching modes clears every checkbox and the
        // single selection, and getView redraws rows with or without checkboxes.
        EventBus.getDefault().post(new EventAntListRefresh());
    }

    /**
     * Builds a dialog for a new antenna; the one-argument AntennaEditHolder constructor creates an
     * empty Antenna and wires the OK and cancel buttons. The dialog is not cancelable, so it
     * closes only through those buttons or the key listener.
     */
    private void showNewAntennaDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_new_antenna, null);
        _editHolder = new AntennaEditHolder(view);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1,KeyEvent event) {
                if(dialog == null || _editHolder == null || !dialog.isShowing())
                    return false;
                int keyCode = event.getKeyCode();
                // Key-down events are ignored, so ENTER and BACK act only on key release and each
                // press is handled once.
                if(event.getAction() == KeyEvent.ACTION_DOWN) return false;
                if(KeyEvent.KEYCODE_ENTER == keyCode){
                    saveAntenna();
                    return true;
                }else if(KeyEvent.KEYCODE_BACK == keyCode){
                    dismissDialog();
                }
                return false;
            }
        });
        // Stored in the static field so that saveAntenna, dismissDialog and the holder's buttons
        // can close this dialog.
        dialog = builder.show();

    }

    /**
     * Sets every entry of the adapter's checked-state list to true, then redraws so each row's
     * checkbox shows checked. Does nothing on an empty list.
     */
    private void checkAllAntennas(){
        ArrayList<Boolean> checkedStates = adapter.getCheckedStates();
        if(checkedStates != null && checkedStates.size() > 0){
            for(int i=0; i<checkedStates.size(); i++){
                if(!checkedStates.get(i))
                    checkedStates.set(i, true);
            }
            // The list was changed in place, so this passes back the same list; the call matters
            // only for the redraw that follows.
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the single-mode selection: stores the selected name as the antenna type in
     * SystemConfig, returns it to the caller and closes. With nothing selected, selectedName is
     * empty and only a toast is shown.
     */
    private void selectAntenna(){
        String antName = adapter.getSelectedName();
        if(!antName.isEmpty()) {
            SystemConfig.creatInist().setAntType(antName);
            Intent intent = new Intent();
            intent.putExtra("key", antName);
            // -1 is Activity.RESULT_OK; the caller reads the chosen name from the "key" extra.
            setResult(-1, intent);
            this.finish();
            EventAntChange item = new EventAntChange();
            item.bSendTil = false;
            EventBus.getDefault().post(item);
        } else {
            AndroidUtil.SoundToast(this, R.string.public_tips_please_select_data);
        }
    }

    private void dismissDialog(){
        if(dialog != null) dialog.dismiss();
    }

    /**
     * Reads the dialog fields through the current _editHolder and writes them into its antenna, so
     * it saves either a new or an edited antenna. It is reached from the ENTER key in either
     * dialog.
     */
    private void saveAntenna(){
        String name = _editHolder.nameEdit.getText().toString().trim();
        String center = _editHolder.centerEdit.getText().toString().trim();
        String radius = _editHolder.radiusEdit.getText().toString().trim();
        String height = _editHolder.bottomHeightEdit.getText().toString().trim();
        // An empty name aborts without saving and leaves the dialog open.
        if(name.isEmpty())return;

        _editHolder.antenna.setAntName(name);
        // An empty numeric field becomes 0.0f; for example center "" and radius "2.5" store 0.0
        // and 2.5. Text that Float.parseFloat cannot read throws NumberFormatException.
        if (center.isEmpty())
            _editHolder.antenna.setAntCenter(0.0f);
        else
            _editHolder.antenna.setAntCenter(Float.parseFloat(center));
        if (radius.isEmpty())
            _editHolder.antenna.setAntRadius(0.0f);
        else
            _editHolder.antenna.setAntRadius(Float.parseFloat(radius));
        if (height.isEmpty())
            _editHolder.antenna.setAntBottomHeight(0.0f);
        else
            _editHolder.antenna.setAntBottomHeight(Float.parseFloat(height));
        // One call handles both cases: a new Antenna is inserted and an existing one is updated.
        AntennaDao dao = new AntennaDao();
        dao.CreateOrUpdateData(_editHolder.antenna);
        EventBus.getDefault().post(new EventAntListRefresh());
        if(dialog != null) dialog.dismiss();
    }

    /**
     * The xUtils Event annotation routes clicks on all seven listed view ids to this method, and
     * the switch dispatches by id.
     */
    @Event({R.id.idCtvAntennaManageMultiple,
            R.id.idBtAntennaManageNewCreate,
            R.id.idBtAntennaManageSelect,
            R.id.idBtAntennaManageEdit,
            R.id.idBtIncludeInverse,
            R.id.idBtIncludeDelect,
            R.id.idBtIncludeCheckAll})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.idBtAntennaManageNewCreate:
                showNewAntennaDialog();
                break;
            case R.id.idBtIncludeInverse:
                inverseSelection();
                break;
            case R.id.idBtAntennaManageSelect:
                selectAntenna();
                break;
            case R.id.idBtIncludeDelect:
                deleteSelected();
                break;
            case R.id.idCtvAntennaManageMultiple:
                toggleMultiple();
                break;
            case R.id.idBtAntennaManageEdit:
                showEditAntennaDialog();
                break;
            case R.id.idBtIncludeCheckAll:
                checkAllAntennas();
                break;
        }
    }

    /**
     * Runs on the main thread because it touches the ListView. Every post of EventAntListRefresh
     * lands here, and the new adapter resets selection and checkboxes through setAntennas.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnEventAntListRefresh(EventAntListRefresh eventEntity){
        if(_antennaDao != null){
            antennas = _antennaDao.QueryAllData();
            adapter = new AntennaListAdapter(antennas);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void init() {
        // 初始化Actionbar
        getSupportActionBar().setTitle(R.string.title_activity_antenna_manage_text);
        // Registration comes before the post below so that this activity receives its own first
        // refresh; the check avoids registering twice when init runs again.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        antennas = new ArrayList<>();
        _antennaDao = new AntennaDao();
        // Loads the first list. _antennaDao must already be set, or the handler would skip the
        // query.
        EventBus.getDefault().post(new EventAntListRefresh());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters so the bus no longer delivers refresh events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collects the checked names and, after confirmation, deletes them by name, which this code
     * uses as the record key. Outside multiple mode getCheckedAntNames returns an empty list, so
     * only the toast is shown.
     */
    private void deleteSelected() {
        final List<String> antSelectedNames = adapter.getCheckedAntNames();
        if(antSelectedNames != null && antSelectedNames.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.public_tips_delete_select_data);
            builder.setNegativeButton(R.string.public_cancel, null);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Boolean deleteResult = _antennaDao.DeleteDataByIDs(antSelectedNames);
                    // A successful delete leaves multiple mode; toggleMultiple posts its own
                    // refresh, and the post below posts another, which shows the list as it is
                    // after the delete.
                    if(deleteResult) toggleMultiple();
                    EventBus.getDefault().post(new EventAntListRefresh());
                }
            });
            builder.show();
        } else {
            AndroidUtil.SoundToast(this,R.string.public_tips_please_select_delete_data);
        }
    }

    /**
     * Opens the same dialog layout as creation, filled with the selected antenna loaded by name.
     * It needs a single-mode selection; otherwise it shows a toast.
     */
    private void showEditAntennaDialog(){
        String antName = adapter.getSelectedName();
        if(!antName.isEmpty()) {
            Antenna antenna = _antennaDao.QueryDataByID(antName);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_new_antenna, null);
            _editHolder = new AntennaEditHolder(view, antenna);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                    if (dialog == null || _editHolder == null || !dialog.isShowing())
                        return false;
                    int keyCode = event.getKeyCode();
                    if (event.getAction() == KeyEvent.ACTION_DOWN) return false;
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        saveAntenna();
                        return true;
                    } else if (KeyEvent.KEYCODE_BACK == keyCode) {
                        dismissDialog();
                    }
                    return false;
                }
            });
            dialog = builder.show();
        } else {
            AndroidUtil.SoundToast(this,R.string.public_tips_please_select_edit_data);
        }
    }

    /**
     * Flips each checkbox state in place and redraws, so a list with states true, false, false
     * becomes false, true, true. Does nothing on an empty list.
     */
    private void inverseSelection(){
        ArrayList<Boolean> checkedStates = adapter.getCheckedStates();
        if(checkedStates != null && checkedStates.size() > 0){
            for(int i=0; i<checkedStates.size(); i++){
                if(checkedStates.get(i))
                    checkedStates.set(i, false);
                else
                    checkedStates.set(i, true);
            }
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when the stored antenna type is non-empty and equals the given name.
     */
    public boolean isCurrentAntType(String name){
        String antType = SystemConfig.creatInist().getAntType();
        if(!antType.isEmpty() && antType.equals(name))
            return true;
        return false;
    }

    /**
     * Holds the antenna rows plus one checked flag per row at the same index, and the name picked
     * in single mode. setAntennas keeps both lists the same size.
     */
    public class AntennaListAdapter extends BaseAdapter {
        private List<Antenna> antennas = null;
        private ArrayList<Boolean> checkedStates = null;//记录每一项复选框的选中状态
        private String selectedName = "";

        public AntennaListAdapter(List<Antenna> antennas){
            setAntennas(antennas);
        }

        /**
         * Adds a row's name only when its flag is set and multiple mode is on, so outside multiple
         * mode the result is always empty.
         */
        public List<String> getCheckedAntNames(){
            List<String> antSelectedNames = new ArrayList<String>();
            if (checkedStates != null && checkedStates.size() > 0) {
                for (int i = 0; i < checkedStates.size(); i++) {
                    if (checkedStates.get(i) && multipleToggle.isChecked())
                        antSelectedNames.add(antennas.get(i).getAntName());
                }
            }
            return antSelectedNames;
        }

        public String getSelectedName() { return selectedName; }

        @Override
        public int getCount() {
            if(antennas != null && antennas.size() > 0){
                return antennas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(antennas != null && antennas.size() > 0){
                return antennas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and holder when Android passes one in. It then refreshes listeners,
         * background, text and checkbox for the given position, since a recycled view may still
         * show another row.
         */
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            AntennaItemHolder holder = null;
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.list_item_antenna_manage, null);
                holder = new AntennaItemHolder(view);
                view.setTag(holder);
            }else{
                holder = (AntennaItemHolder) view.getTag();
            }
            Antenna antenna = antennas.get(position);
            if(multipleToggle.isChecked()){
                holder.checkBox.setVisibility(View.VISIBLE);
            } else{
                holder.checkBox.setVisibility(View.GONE);
            }
            final String name = antennas.get(position).getAntName();
            final CheckBox checkBox = holder.checkBox;
            // The listener is replaced before setChecked runs below. A recycled checkbox therefore
            // writes its state to this position and not to the row it showed before.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                    checkedStates.set(position, isCheck);
                    checkBox.setChecked(isCheck);
                }
            });
            // In multiple mode a row tap flips its checkbox and clears the single selection. In
            // single mode it records the row's name as selectedName. The redraw applies the
            // selection background.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(multipleToggle.isChecked()) {
                        selectedName = "";
                        checkedStates.set(position, !checkBox.isChecked());
                        checkBox.setChecked(!checkBox.isChecked());
                    } else {
                        selectedName = name;
                    }
                    notifyDataSetChanged();
                }
            });
            //高亮显示当前使用的天线
            if(isCurrentAntType(antenna.getAntName()))
                view.setBackgroundResource(R.color.color_project_selected);

            //高亮显示列表单选
            if(!name.equals(selectedName))
                view.setBackgroundResource(R.color.color_single_unselected);
            else
                view.setBackgroundResource(R.color.color_single_selected);

            if(antenna != null){
                holder.nameText.setText(antenna.getAntName());
                holder.centerText.setText(antenna.getAntCenter()+"");
                holder.radiusText.setText(antenna.getAntRadius()+"");
                holder.bottomHeightText.setText(antenna.getAntBottomHeight()+"");
            }
            // Restores the stored state for this position, so the checkbox matches checkedStates
            // after recycling and after check-all or inverse.
            boolean isChecked = checkedStates.get(position);
            holder.checkBox.setChecked(isChecked);
            return view;
        }
        /**
         * Resets the single selection and creates one false flag per antenna. The list must be
         * non-null because its size is read.
         */
        public void setAntennas(List<Antenna> antennas){
            this.selectedName = "";
            this.antennas = antennas;
            this.checkedStates = new ArrayList<>();
            for(int i=0; i<this.antennas.size(); i++){
                this.checkedStates.add(false);
            }
        }
        public ArrayList<Boolean> getCheckedStates() {
            return checkedStates;
        }
        public void setCheckedStates(ArrayList<Boolean> checkedStates) {
            this.checkedStates = checkedStates;
        }
    }

    /**
     * Binds the row layout's checkbox and four text views to these fields through xUtils
     * injection, done once per inflated row.
     */
    private static class AntennaItemHolder {
        @ViewInject(R.id.idCbAntItem)
        CheckBox checkBox;
        @ViewInject(R.id.idTvAntName)
        TextView nameText;
        @ViewInject(R.id.idTvAntRadius)
        TextView radiusText;
        @ViewInject(R.id.idTvAntCenter)
        TextView centerText;
        @ViewInject(R.id.idTvAntBottomHeight)
        TextView bottomHeightText;
        public AntennaItemHolder(View parent){ x.view().inject(this, parent); }
    }

    /**
     * Binds the create and edit dialog's views and holds the Antenna being edited. The OK button
     * writes the fields into it and saves it in the same way as saveAntenna.
     */
    private static class AntennaEditHolder {
        @ViewInject(R.id.idTvTitle)
        TextView title;
        @ViewInject(R.id.idEtAntName)
        EditText nameEdit;
        @ViewInject(R.id.idEtAntCenter)
        EditText centerEdit;
        @ViewInject(R.id.idEtAntRadius)
        EditText radiusEdit;
        @ViewInject(R.id.idEtAntBottomHeight)
        EditText bottomHeightEdit;
        @ViewInject(R.id.idBtnOk)
        Button okButton;
        @ViewInject(R.id.idBtnCancle)
        Button cancelButton;
        private Antenna antenna;

        /**
         * Delegates first to the edit constructor with a blank Antenna. It then sets the create
         * title and enables the name field, and sets the OK and cancel listeners again, replacing
         * the ones just set.
         */
        public AntennaEditHolder(View parent){
            this(parent, new Antenna() );
            title.setText(R.string.antenna_manage_new_title);
            nameEdit.setEnabled(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog != null) dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEdit.getText().toString().trim();
                    String center = centerEdit.getText().toString().trim();
                    String radius = radiusEdit.getText().toString().trim();
                    String height = bottomHeightEdit.getText().toString().trim();
                    // As in saveAntenna, an empty name keeps the dialog open, and empty numeric
                    // fields are saved as 0.0f.
                    if(name.isEmpty())return;

                    antenna.setAntName(name);
                    if (center.isEmpty())
                        antenna.setAntCenter(0.0f);
                    else
                        antenna.setAntCenter(Float.parseFloat(center));
                    if (radius.isEmpty())
                        antenna.setAntRadius(0.0f);
                    else
                        antenna.setAntRadius(Float.parseFloat(radius));
                    if (height.isEmpty())
                        antenna.setAntBottomHeight(0.0f);
                    else
                        antenna.setAntBottomHeight(Float.parseFloat(height));
                    AntennaDao dao = new AntennaDao();
                    dao.CreateOrUpdateData(antenna);
                    EventBus.getDefault().post(new EventAntListRefresh());
                    if(dialog != null) dialog.dismiss();
                }
            });
        }

        /**
         * Injects the views and fills them from the given antenna. The same FloatTextWatcher
         * instance is attached to all three numeric fields.
         */
        public AntennaEditHolder(View parent, Antenna antenna) {
            x.view().inject(this, parent);
            this.antenna = antenna;
            FloatTextWatcher textWatcher = new FloatTextWatcher();
            radiusEdit.addTextChangedListener(textWatcher);
            centerEdit.addTextChangedListener(textWatcher);
            bottomHeightEdit.addTextChangedListener(textWatcher);
            title.setText(R.string.antenna_manage_edit_title);
            // The name is read-only when editing, because rows are loaded and deleted by name.
            // Saving therefore updates the same record instead of creating another.
            nameEdit.setEnabled(false);
            nameEdit.setText(antenna.getAntName());
            centerEdit.setText(antenna.getAntCenter() + "");
            radiusEdit.setText(antenna.getAntRadius()+"");
            bottomHeightEdit.setText(antenna.getAntBottomHeight()+"");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog != null) dialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEdit.getText().toString().trim();
                    String center = centerEdit.getText().toString().trim();
                    String radius = radiusEdit.getText().toString().trim();
                    String height = bottomHeightEdit.getText().toString().trim();
                    if(name.isEmpty())return;

                    antenna.setAntName(name);
                    if (center.isEmpty())
                        antenna.setAntCenter(0.0f);
                    else
                        antenna.setAntCenter(Float.parseFloat(center));
                    if (radius.isEmpty())
                        antenna.setAntRadius(0.0f);
                    else
                        antenna.setAntRadius(Float.parseFloat(radius));
                    if (height.isEmpty())
                        antenna.setAntBottomHeight(0.0f);
                    else
                        antenna.setAntBottomHeight(Float.parseFloat(height));
                    AntennaDao dao = new AntennaDao();
                    dao.CreateOrUpdateData(antenna);
                    EventBus.getDefault().post(new EventAntListRefresh());
                    if(dialog != null) dialog.dismiss();
                }
            });
        }
    }
}
