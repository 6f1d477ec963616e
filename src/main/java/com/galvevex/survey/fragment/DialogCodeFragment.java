/*
 * Dialog for choosing the code of a surveyed point. initView reads the last code from the "Code"
 * argument and loads the codes already used in the current project's point table. When codes exist
 * it shows a single-choice list with the last code checked; otherwise it shows only a text input.
 * Tapping a list item, or pressing OK with typed text, passes the code to the listener and
 * dismisses. The "new code" button switches from the list panel to the input panel. The arguments
 * bundle must be set before showing, because initView reads it without a null check.
 */
package com.galvevex.survey.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseDialogFragment;
import com.garrobex.databases.PointSurveyPointDao;
import com.garrobex.databases.Project;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 测量参考编码对话框
 */
@ContentView(R.layout.layout_dialog_code)
public class DialogCodeFragment extends BaseDialogFragment {

    public interface OnCodeSelectedListener {

        /**
         * 编码选择确定
         *
         * @param code 参考编码
         */
        void onCodeSelected(String code);
    }

    @ViewInject(R.id.idLlCodeList)
    LinearLayout llCodeList;
    @ViewInject(R.id.idLlCodeInput)
    LinearLayout llCodeInput;
    @ViewInject(R.id.idEtSurveyCode)
    EditText etSurveyCode;
    @ViewInject(R.id.idLvCodeList)
    ListView lvCodeList;

    private Project project = null;
    private PointSurveyPointDao pointDao = null;
    private ArrayAdapter<String> adapter = null;
    private ArrayList<String> codeList = null;
    private OnCodeSelectedListener listener = null;

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(OnCodeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        // 获取上次选择的编码
        Bundle args = getArguments();
        // A missing "Code" key gives null, which indexOf below does not find, so nothing is
        // preselected.
        final String code = args.getString("Code");
        // 获取项目当前已有的编码
        project = app.getCurrentProject();
        pointDao = new PointSurveyPointDao(project.getProjectName());
        codeList = pointDao.GetCodeCollection();
        // -1 when the last code is not among the project's codes; the list then opens with no item
        // checked.
        final int index = codeList.indexOf(code);
        // 判断显示编码列表或者编码输入框
        if (!codeList.isEmpty()) {
            llCodeList.setVisibility(View.VISIBLE);
            llCodeInput.setVisibility(View.GONE);
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, codeList);
            lvCodeList.setAdapter(adapter);
            if (index != -1) {
                // The check is deferred with post so that it runs after the ListView has taken the
                // new adapter, rather than during initView.
                lvCodeList.post(new Runnable() {
                    @Override
                    public void run() {
                        lvCodeList.setItemChecked(index, true);
                    }
                });
            }

        } else {
            llCodeList.setVisibility(View.GONE);
            llCodeInput.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.idBtnCancle)
    private void onClickCancle(View v) {
        dismiss();
    }

    @Event(R.id.idBtnOk)
    private void onClickOk(View v) {
        // OK reads only the text input, whichever panel is visible; blank input is reported as an
        // empty string.
        String code = etSurveyCode.getEditableText().toString().trim();
        if (listener != null) {
            listener.onCodeSelected(code);
        }
        dismiss();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.idLvCodeList)
    private void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes codeList directly because the adapter was built over that same
        // list.
        String code = codeList.get(position);
        if (listener != null) {
            listener.onCodeSelected(code);
        }
        dismiss();
    }

    /**
     * Switching panels leaves any list selection unused, because OK reports only the typed text.
     */
    @Event(R.id.idBtnInputNewCode)
    private void onClickBtnInput(View v) {
        llCodeList.setVisibility(View.GONE);
        llCodeInput.setVisibility(View.VISIBLE);
    }
}
