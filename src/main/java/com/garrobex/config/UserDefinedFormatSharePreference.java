/*
 * Stores one export format string per name in the app-private SharedPreferences file
 * "UserDefinedExport_Format". Each change is written with commit, which saves synchronously.
 */
package com.garrobex.config;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefinedFormatSharePreference {
	private SharedPreferences mShare;

	//指定SP名
	public UserDefinedFormatSharePreference(Context context){
		mShare = context.getSharedPreferences("UserDefinedExport_Format", Context.MODE_PRIVATE);
	}

	//根据Name删除指定值
	public void delExportDataFormat(String data_name) {
		SharedPreferences.Editor editor = mShare.edit();
		editor.remove(data_name);
		editor.commit();
	}

	//获取指定值
	public String getExportDataFormat(String data_name) {
		// Returns an empty string both for an unknown name and for a name stored with an empty
		// value.
		return mShare.getString(data_name, "");
	}

	//设置指定值
	public void setExportDataFormat(String data_name, String value) {
		SharedPreferences.Editor editor = mShare.edit();
		editor.putString(data_name, value);
		editor.commit();
	}
}
