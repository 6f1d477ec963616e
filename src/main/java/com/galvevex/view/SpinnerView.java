/*
 * Spinner whose adapter is fixed at construction: every constructor calls setupAdapter. That
 * method installs an ArrayAdapter using the app's item layout for the closed spinner and a
 * single-choice list row for the dropdown. Callers then replace the entries through either
 * setDatas overload.
 */
package com.galvevex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galvevex.tbd.R;

import java.util.Arrays;

/**
 *  使用统一条目布局的 Spinner
 */
@SuppressLint("AppCompatCustomView")
public class SpinnerView extends Spinner {

    ArrayAdapter adapter;

    public SpinnerView(Context context, int mode) {
        super(context, mode);
        setupAdapter(context);
    }

    private void setupAdapter(Context context) {
        // The item layout must contain a TextView with id android.R.id.text1, because the adapter
        // binds each entry's toString to it.
        adapter = new ArrayAdapter(context, R.layout.layout_spinner_item, android.R.id.text1);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        this.setAdapter(adapter);
    }

    public void setDatas(String[] array) {
        // Replaces rather than appends: the old entries are cleared before the array's items are
        // added in order.
        adapter.clear();
        adapter.addAll(Arrays.asList(array));
        adapter.notifyDataSetChanged();
    }

    public SpinnerView(Context context) {
        super(context);
        setupAdapter(context);
    }

    public void setDatas(CharSequence[] array) {
        adapter.clear();
        adapter.addAll(Arrays.asList(array));
        adapter.notifyDataSetChanged();
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAdapter(context);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        setupAdapter(context);
    }

}
