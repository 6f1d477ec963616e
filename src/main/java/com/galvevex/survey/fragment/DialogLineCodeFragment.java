/*
 * Lets the user pick a line code from the current project's stored codes or type a new one, hands
 * the result to a CodeSelectedListener and closes. initView loads the codes from the DAO; if there
 * are any, the list panel is shown with the code from the "Code" argument pre-checked, otherwise
 * the text-input panel is shown. The input button switches from the list to the text field. OK
 * reports the typed text, a list tap reports the tapped code, and Cancel closes without reporting.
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
import com.garrobex.databases.LineSurveyLineDao;
import com.garrobex.databases.Project;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.layout_dialog_line_code)
public class DialogLineCodeFragment extends BaseDialogFragment {
    @ViewInject(R.id.idLlCodeList)
    LinearLayout codeListLayout;
    @ViewInject(R.id.idLlCodeInput)
    LinearLayout codeInputLayout;
    @ViewInject(R.id.idEtSurveyCode)
    EditText codeEdit;
    @ViewInject(R.id.idLvCodeList)
    ListView codeListView;

    private Project project = null;
    private LineSurveyLineDao lineDao = null;
    private ArrayAdapter<String> codeAdapter = null;
    /**
     * Backs the adapter, so a list position is also an index into this list.
     */
    private ArrayList<String> codes = null;

    private CodeSelectedListener listener = null;

    public interface CodeSelectedListener {
         void onCodeSelected(String code);
    }

    public interface LineCodeListener {

    }

    @Event(value = R.id.idBtnInput)
    private void onClickBtnInput(View view){
        // Switches to free text when the wanted code is not in the list.
        codeListLayout.setVisibility(View.GONE);
        codeInputLayout.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.idBtnCancle)
    private void onClickCancle(View view) {
        dismiss();
    }

    @Event(value = R.id.idBtnOk)
    private void onClickOk(View view) {
        // Trimmed and passed on even when empty, so the caller may receive "".
        String code = codeEdit.getEditableText().toString().trim();
        if (listener != null) listener.onCodeSelected(code);
        dismiss();
    }

    @Event(value = R.id.idLvCodeList, type = AdapterView.OnItemClickListener.class)
    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter wraps this same list, so the tapped position maps straight to its code.
        String code = codes.get(position);
        if (listener != null) listener.onCodeSelected(code);
        dismiss();
    }

    public void setListener(CodeSelectedListener lineSaveListener) {
        this.listener = lineSaveListener;
    }

    @Override
    protected void initView() {
        Bundle dialogBundle = getArguments();
        String code= dialogBundle.getString("Code");

        project = app.getCurrentProject();
        lineDao = new LineSurveyLineDao(project.getProjectName());
        codes = lineDao.GetCodeCollection();
        // -1 when the incoming code is not among the stored ones, and then nothing is pre-checked.
        final int index= codes.indexOf(code);
        if (!codes.isEmpty()){
            codeListLayout.setVisibility(View.VISIBLE);
            codeInputLayout.setVisibility(View.GONE);

            codeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, codes);
            codeListView.setAdapter(codeAdapter);

            if (index!=-1) {
                // Posted to the list's queue, so the check is applied after the adapter set just
                // above has been taken up.
                codeListView.post(new Runnable() {
                    @Override
                    public void run() {
                        codeListView.setItemChecked(index, true);
                    }
                });
            }
        }else{
            // With no stored codes the user can only type one.
            codeListLayout.setVisibility(View.GONE);
            codeInputLayout.setVisibility(View.VISIBLE);
        }

    }
}
