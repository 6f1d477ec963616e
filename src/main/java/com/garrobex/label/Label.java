/*
 * Holds the display settings for a map point label: whether it is shown, its font size, the name
 * of the field whose value it shows, and its colour as an Android ARGB int. It is Serializable, so
 * a whole label can be stored or passed along. The copy constructor duplicates all four settings.
 */
package com.garrobex.label;

import android.graphics.Color;

import com.garrobex.constants.LabelFontSize;

import java.io.Serializable;

public class Label implements Serializable {
    private static final long serialVersionUID = 1260399670902544066L;
    protected boolean IsUsing = true;
    protected LabelFontSize labelSize = LabelFontSize.MIDDLE;
    protected String labelField = "PointName";   
    protected int labelColor = Color.BLACK;

    public int getLabelColor() {
        return labelColor;
    }


    public String getLabelField() {
        return labelField;
    }

    public LabelFontSize getLabelSize() {
        return labelSize;
    }

    public boolean isUsing() {
        return IsUsing;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public void setLabelField(String labelField) {
        this.labelField = labelField;
    }

    public void setLabelSize(LabelFontSize labelSize) {
        this.labelSize = labelSize;
    }

    public void setUsing(boolean isUsing) {
        IsUsing = isUsing;
    }

    /**
     * Each constructor assigns all four fields, so the field initialisers never decide the result.
     * Here the size becomes SMALL even though the field initialiser says MIDDLE.
     */
    public Label() {
        this.labelField = "PointName";
        this.IsUsing = true;
        this.labelSize = LabelFontSize.SMALL;
        this.labelColor = Color.BLACK;

    }
    public Label(String strLabelField) {
        this.labelField = strLabelField;
        this.IsUsing = true;
        this.labelSize = LabelFontSize.SMALL;
        this.labelColor = Color.BLACK;

    }

    public Label(boolean isUsing, LabelFontSize lbSize, String strLabelField, int lbColor) {
        this.IsUsing = isUsing;
        this.labelSize = lbSize;
        this.labelField = strLabelField;
        this.labelColor = lbColor;
    
    }
    
    /**
     * Copies field by field. The String and the enum are shared references, but both are
     * immutable, so later changes made through other never reach the copy.
     */
    public Label(Label other) {
        this.IsUsing = other.IsUsing;
        this.labelColor = other.labelColor;
        this.labelField = other.labelField;
        this.labelSize = other.labelSize;
    
    }
}
