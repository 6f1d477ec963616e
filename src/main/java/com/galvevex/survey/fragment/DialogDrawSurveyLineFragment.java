/*
 * Collects a name and a code for a survey line, writes them into the LineSurveyLine passed in the
 * "Data" argument, notifies a LineSaveListener, then records name, code and mode on the shared app
 * object and closes. initView reads the "Code" and "Data" arguments and builds a DAO for the
 * current project, and onResume fills the name field from that DAO. Tapping the code text opens
 * DialogLineCodeFragment, which writes its choice back through onCodeSelected. Enter or F3 is
 * routed to the OK button, after first hiding a visible soft keyboard, and Back is routed to
 * Cancel.
 */
package com.galvevex.survey.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseDialogFragment;
import com.garrobex.databases.LineSurveyLine;
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.Project;
import com.garrobex.utils.AndroidUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_dialog_line_survey)
public class DialogDrawSurveyLineFragment extends BaseDialogFragment implements DialogLineCodeFragment.CodeSelectedListener,
        DialogLineCodeFragment.LineCodeListener {
    @ViewInject(R.id.idEtTextSurveyLineName)
    EditText lineNameInput;
    @ViewInject(R.id.idTvTextSurveyEncode)
    TextView encodeView;
    @ViewInject(R.id.idBtnOk)
    Button okButton;
    @ViewInject(R.id.iddrawBtnCancel)
    Button cancelButton;

    private Project project = null;
    private LineSurveyLineDao lineDao = null;
    /**
     * Deserialized from the "Data" argument and may be null; then the name and code are not stored
     * anywhere but the app fields, and the listener receives null.
     */
    private LineSurveyLine surveyLine = null;
    /**
     * Null until setListener is called; a null listener just skips the notification.
     */
    private LineSaveListener listener = null;

    /**
     * One handler is bound to both buttons and branches on the view id.
     */
    @Event(value = {R.id.idBtnOk, R.id.iddrawBtnCancel})
    private void onClickOk(View view) {
        switch (view.getId()) {
            case R.id.idBtnOk:
                // Trimmed, so a name of only spaces counts as empty and is rejected below.
                final String lineName = lineNameInput.getText().toString().trim();
                final String Code = encodeView.getText().toString().trim();

                if (TextUtils.isEmpty(lineName)) {// name为空
                    AndroidUtil.SoundToast(getActivity(), R.string.public_tips_line_name_empty);
                    return;
                }
                // An existing name opens a three-way prompt instead of saving: start, end or
                // cancel.
                if (lineDao.isHaveLineName(lineName)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.polyline_database_manage_tips_line_name_havetocontinu);
                    builder.setNegativeButton(R.string.public_fromstart, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (surveyLine != null) {
                                surveyLine.setLineName(lineName);
                                surveyLine.setCode(Code);
                            }

                            if (listener != null) {
                                listener.onLineSaved(surveyLine);
                            }

                            // Every save path sets these same four fields; only selectedIndex
                            // differs, 0 for the start choice and -1 otherwise.
                            app.sessionName = lineName;
                            app.sessionPath = Code;
                            app.debugMode = true;
                            app.selectedIndex = 0;

                            dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.public_fromend, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (surveyLine != null) {
                                surveyLine.setLineName(lineName);
                                surveyLine.setCode(Code);
                            }

                            if (listener != null) {
                                listener.onLineSaved(surveyLine);
                            }

                            app.sessionName = lineName;
                            app.sessionPath = Code;
                            app.debugMode = true;
                            app.selectedIndex = -1;

                            dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses this fragment as well, so cancelling the prompt closes the
                            // whole name dialog without saving.
                            dismiss();
                        }
                    });
                    builder.show();
                    // Returns so the new-name path below does not also run while the prompt is
                    // open.
                    return;
                }

                // A new name is saved the same way as the end choice, with selectedIndex -1.
                if (surveyLine != null) {
                    surveyLine.setLineName(lineName);
                    surveyLine.setCode(Code);
                }

                if (listener != null) {
                    listener.onLineSaved(surveyLine);
                }

                app.sessionName = lineName;
                app.sessionPath = Code;
                app.debugMode = true;
                app.selectedIndex = -1;
                dismiss();
                break;
            case R.id.iddrawBtnCancel:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Event(value = R.id.idTvTextSurveyEncode)
    private void onClickSurveyCode(View view) {
        // The current code is passed so the child dialog can preselect it in its list.
        String lineCode = encodeView.getText().toString();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        DialogLineCodeFragment dialog = new DialogLineCodeFragment();
        dialog.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("Code", lineCode);
        dialog.setArguments(bundle);
        dialog.show(transaction, "");
    }

    /**
     * 获取最新生成的（唯一）的线名
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and replaces whatever the user typed in the name field.
        String lineName = lineDao.GenerateLineName();
        lineNameInput.setText(lineName);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            navigationBarHeight = realHeight - usableHeight;
        else
            navigationBarHeight = 0;
        return navigationBarHeight;
    }

    /**
     * Treats the keyboard as shown when the decor root height minus the visible frame bottom is
     * larger than the navigation bar height. For example, root 1920, bottom 1100 and bar 126 give
     * 694 > 0, so true; with no keyboard, bottom 1794 gives 126 - 126 = 0, so false.
     */
    public static boolean isKeyboardShown(Activity getActivity) {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area
        // still visible.
        getActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int heightDiff = getActivity.getWindow().getDecorView().getRootView().getHeight() - (r.bottom);
        // Below API 17 the bar is not subtracted, so a visible navigation bar alone makes the
        // result true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// getRealMetrics needs API 17
            heightDiff -= getNavigationBarHeight(getActivity);
        }
        if (heightDiff > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        // Needs a current project and a "Code" argument; "Data" may be absent.
        project = app.getCurrentProject();
        lineDao = new LineSurveyLineDao(project.getProjectName());
        Bundle dialogBundle = getArguments();
        String Code = dialogBundle.getString("Code");
        encodeView.setText(Code);

        surveyLine = (LineSurveyLine) dialogBundle.getSerializable("Data");

        init();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press acts once and not for both down and up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_F3)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // With the keyboard open, the first Enter only hides it and consumes the key;
                    // a second Enter then submits.
                    boolean keyboardShown = isKeyboardShown(getActivity());
                    if (keyboardShown) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            //打开或关闭软键盘，第二个参数为输入法符合要求的状态
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        return true;
                    }

                    okButton.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Returning true consumes the key, so Back goes through the Cancel handler.
                    cancelButton.performClick();
                    return true;
                }
                return false;
            }

        });
    }

    public void setListener(LineSaveListener lineSaveListener) {
        this.listener = lineSaveListener;
    }

    @Override
    public void onCodeSelected(String code) {
        // The code is only shown here; it is read from this view when OK is pressed.
        encodeView.setText(code);
    }

    private void init() {

    }

    /**
     * Receives the survey line after its name and code are set; the argument is null when no
     * "Data" was passed.
     */
    public interface LineSaveListener {
        void onLineSaved(LineSurveyLine line);
    }
}
