/*
 * Collects results from native calls into Java lists held by one shared instance. getAllLayer and
 * getAllpopview clear their list, run a native call, then return the list, so the result is
 * whatever AddString or AddLong appended to that instance during the call. The other methods
 * forward straight to native functions or only log.
 */
package com.LandaRex;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class MxTestJava {
    private static MxTestJava instance;
    public static MxTestJava getInstance()
    {
        if(instance == null)
            instance = new MxTestJava();
        return instance;
    }

    private ArrayList<String> strArray;
    private ArrayList<Long> longArray;

    /**
     * Appends to the shared instance's list, so getInstance must have run and getAllpopview must
     * already have created longArray; AddString likewise needs strArray from getAllLayer.
     */
    public static void AddLong(long value) {
        instance.longArray.add(value);
    }

    public static void AddString(String s){
        instance.strArray.add(s);
    }

    /**
     * Clearing before the native call keeps entries from an earlier call out of the result; the
     * same list object is returned each time, so a later call changes lists already handed out.
     */
    public ArrayList<String> getAllLayer() {
        if(strArray == null)
            strArray = new ArrayList<String>();
        strArray.clear();
        onGetAllLayer();
        return strArray;
    }

    public ArrayList<Long> getAllpopview() {
        if(longArray == null)
            longArray = new ArrayList<Long>();
        longArray.clear();
        onGetAllpopview();
        return longArray;
    }

    public long addpopview(double x,double y,String name) {
        return onAddpopview(x,y,name);
    }

    public void setBackgroundColor(int r,int g,int b){
        onSetBackgroundColor(r,g,b);
    }

    private static Activity activity;
    public static void init(Activity activity1){
        activity = activity1;
    }

    public static void ViewClick(double x,double y){
        Log.v("ViewClick","ViewClick");
        Log.v("ViewClick",String.valueOf(x));
        Log.v("ViewClick",String.valueOf(y));
    }

    public static void PopViewClick(String s,long id,double x,double y){
        Log.v("PopViewClick","PopViewClick");
    }

    public static native void onGetAllLayer();

    public static native void onGetAllpopview();

    public static native long onAddpopview(double x,double y,String layer);

    public static native void onSetBackgroundColor(int r,int g,int b);

    public static native void onDelete(long id);

    public static native void onHideLayer(String layer,boolean Hide);
}
