/*
 * Keeps export format names as string values under caller-chosen keys in the private
 * SharedPreferences file "UserDefinedExport_Name". Every change goes through commit, so it is
 * saved before the method returns.
 */
package com.garrobex.config;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefinedNameSharePreference {
	private SharedPreferences mShare;

	//指定SP名
	public UserDefinedNameSharePreference(Context context){
		mShare = context.getSharedPreferences("UserDefinedExport_Name", Context.MODE_PRIVATE);
	}

	//删除所有值，重置SP
	public void RestoreExportDataFormatName() {
		SharedPreferences.Editor editor = mShare.edit();
		// Removes every entry in this file, so getSharePreferenceSize returns 0 afterwards.
		editor.clear();
		editor.commit();
	}

	//根据Name删除指定值
	public void delExportDataFormatName(String dataName) {
		SharedPreferences.Editor editor = mShare.edit();
		editor.remove(dataName);
		editor.commit();
	}

	//获取指定Name的值
	public String getExportDataFormatName(String dataName) {
		return mShare.getString(dataName, "");
	}

	//判断当前SP的值的大小
	public int getSharePreferenceSize() {
		// Counts all entries in the file, whatever their type.
		return mShare.getAll().size();
	}

	//设置指定Name的值
	public void setExportDataFormatName(String dataName, String value) {
		SharedPreferences.Editor editor = mShare.edit();
		editor.putString(dataName, value);
		editor.commit();
	}
}
