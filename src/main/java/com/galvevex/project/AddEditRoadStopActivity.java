/*
 * Add and edit screen for one break chain record, TRDStopChain, which holds a before value, an
 * after value and a description. init decides the mode from the title extra, prefills in edit mode
 * and loads the full existing list from "STOP_ALL_OBJ". onClickOk builds a new TRDStopChain and
 * rejects it if it breaks the ascending order of that list around its position. An accepted chain
 * is returned as a RESULT_OK extra keyed by its class name. The fields id, isAddMode and
 * stopChains are all set in init and read in onClickOk.
 */
package com.galvevex.project;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvevex.tbd.R;
import com.galvevex.view.BaseActivity;
import com.galvevex.view.EditTextWithDel;
import com.garrobex.utils.AndroidUtil;
import com.garrobex.utils.TrdUtils;
import com.garrobex.utils.TrdUtils.TRDStopChain;

import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新增/编辑 断链 界面
 */
@ContentView(R.layout.layout_activity_add_edit_roadstop)
public class AddEditRoadStopActivity extends BaseActivity {

    @ViewInject(R.id.idEtAddEditRoadBefore)
    EditTextWithDel beforeInput;

    @ViewInject(R.id.idEtAddEditRoadAfter)
    EditTextWithDel afterInput;

    @ViewInject(R.id.idEtAddEditRoadDesc)
    EditTextWithDel descInput;

    /**
     * Holds every existing chain in list order. It is null when the extra is absent, and a null or
     * empty list skips all ordering checks.
     */
    List<TRDStopChain> stopChains;

    /**
     * 新增 还是 编辑 模式
     */
    private boolean isAddMode = false;

    /**
     * Holds the edited record's iID; it stays 0 unless an edit object was passed.
     */
    int id = 0;

    /**
     * 点击 确认 按钮
     */
    @Event(R.id.idBtnAddEditRoadStopOk)
    @SuppressLint("DefaultLocale")
    private void onClickOk(View view) {
        TrdUtils.TRDStopChain chain = new TrdUtils.TRDStopChain();
        chain.iID = id;
        // The list position is derived by treating iID as 1-based, so iID 3 gives index 2. With id
        // 0 the index is -1.
        int index = chain.iID - 1;
        // Before and after are required and a toast flags a missing one. The description may be
        // empty.
        if ((beforeInput.getText().toString().isEmpty() || afterInput.getText().toString().isEmpty())) {
            AndroidUtil.SoundToast(this, R.string.check_input_invalid);
            return;
        }
        chain.fBefore = Double.valueOf(beforeInput.getText().toString());
        chain.fAfter = Double.valueOf(afterInput.getText().toString());
        chain.sDesc = descInput.getText().toString();

        // Without a list to compare against, the chain is accepted as entered.
        if (stopChains != null && stopChains.size() > 0) {
            if (isAddMode) {
                // In add mode the new chain must follow the last one. Its before value must be
                // greater, and the smaller of its two values must exceed the larger of the last
                // chain's two. Example: the last chain is 100/120, so a new chain of 130/125
                // passes because 125 > 120, but 115/140 fails.
                TRDStopChain lastChain = stopChains.get(stopChains.size() - 1);
                if (chain.fBefore <= lastChain.fBefore || Math.min(chain.fBefore, chain.fAfter) <= Math.max(lastChain.fBefore, lastChain.fAfter)) {
                    AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                    return;
                }
            } else {

                // An edited middle chain must satisfy the same rule on both sides: the previous
                // chain strictly below it and the next chain strictly above it. An index outside
                // the list, such as -1, matches no branch and skips the checks.
                if (index > 0 && index < stopChains.size() - 1) {
                    TRDStopChain frontChain = stopChains.get(index - 1);
                    TRDStopChain nextChain = stopChains.get(index + 1);
                    if (chain.fBefore <= frontChain.fBefore ||
                            Math.min(chain.fBefore, chain.fAfter) <= Math.max(frontChain.fBefore, frontChain.fAfter)) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }

                    if (nextChain.fBefore <= chain.fBefore ||
                            Math.min(nextChain.fBefore, nextChain.fAfter) <= Math.max(chain.fBefore, chain.fAfter)) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                } else if (index == 0 && index < stopChains.size() - 1) {
                    TRDStopChain nextChain = stopChains.get(index + 1);
                    if (nextChain.fBefore <= chain.fBefore ||
                            Math.min(nextChain.fBefore, nextChain.fAfter) <= Math.max(chain.fBefore, chain.fAfter)) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                } else if (index == stopChains.size() - 1 && index > 0) {
                    TRDStopChain frontChain = stopChains.get(index - 1);
                    if (chain.fBefore <= frontChain.fBefore ||
                            Math.min(chain.fBefore, chain.fAfter) <= Math.max(frontChain.fBefore, frontChain.fAfter)) {
                        AndroidUtil.SoundToast(this, R.string.check_input_invalid);
                        return;
                    }
                } else if (index == 0) // 只有1个的情况下
                {
                    // A list of one has no neighbour, so the edited chain is accepted unchecked.
                    stopChains.size();
                }

            }
        }

        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        if (inputMgr != null && inputMgr.isActive()) {
            inputMgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
        // The result key is the fully qualified TRDStopChain class name, so a receiver has to read
        // it with the same key.
        setResult(RESULT_OK, new Intent().putExtra(TRDStopChain.class.getName(), chain));
        finish();
    }

    @Override
    protected void init() {

        beforeInput.setCoordinateType(5);
        beforeInput.setFormatMode(3);
        afterInput.setCoordinateType(5);
        afterInput.setFormatMode(3);
        descInput.setCoordinateType(5);
        descInput.setFormatMode(3);
        // Focus starts on the before value.
        beforeInput.requestFocus();

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("ACTION_BAR_TITLE");
            title = TextUtils.isEmpty(title) ? getString(R.string.title_activity_add_road_stopchain) : title;
            getSupportActionBar().setTitle(title);
            // Only the exact add title sets isAddMode. Any title other than the add and edit
            // titles leaves isAddMode false and id 0, which sends onClickOk down the edit path
            // with index -1.
            if (title.equals(getString(R.string.title_activity_add_road_stopchain))) {
                // 新增模式
                isAddMode = true;
            } else if (title.equals(getString(R.string.title_activity_edit_road_stopchain))) {
                // 编辑模式
                TRDStopChain object = (TRDStopChain) intent.getSerializableExtra("STOP_OBJ");
                if (object != null) {
                    // Values are written with four decimals in Locale.ENGLISH so that
                    // Double.valueOf can parse them back in onClickOk.
                    beforeInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fBefore));
                    afterInput.setText(String.format(Locale.ENGLISH, "%.4f", object.fAfter));
                    descInput.setText(object.sDesc);
                    id = object.iID;
                }
            }
            // The list is loaded in both modes, because the add check needs the last chain and the
            // edit checks need the neighbours.
            stopChains = (List<TRDStopChain>) intent.getSerializableExtra("STOP_ALL_OBJ");
        }
    }

}
