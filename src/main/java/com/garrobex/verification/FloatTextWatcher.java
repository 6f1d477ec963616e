/*
 * Trims the digits after the first dot of an edited text down to a set count, deleting one excess
 * character per change.
 */
package com.garrobex.verification;

import android.text.Editable;
import android.text.TextWatcher;

//用于限制输入框输入小数点后多少位的监听类
public class FloatTextWatcher
implements TextWatcher{
	private int mDotNumber;
	public FloatTextWatcher() {
		//默认小数点后最多6位
		mDotNumber = 6;
	}
	
	public FloatTextWatcher(int num) {
		//小数点后允许的最多位数
		mDotNumber = num;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString().trim();  
	    int dotSeat = str.indexOf(".");  
	    // A dot at index 0 is not limited.
	    if(dotSeat>0){  
	    	int mLen = str.length();
	        // Example with limit 2: "3.1415" loses the character at index 4 and becomes "3.145";
	        // that edit fires this watcher again, which trims it to "3.14".
	        if(mLen-dotSeat-1>mDotNumber){  
	            s.delete(dotSeat+1+mDotNumber, dotSeat+2+mDotNumber);  
	        }  
	    }	
	}
	
}
