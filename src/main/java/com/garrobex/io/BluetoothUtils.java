/*
 * Calls Bluetooth bonding methods by name through reflection and logs the public method and field
 * names of any class. The bond helpers look the method up on the given class and invoke it on the
 * given device, so the device must be an instance of that class.
 */
package com.garrobex.io;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothUtils {

	static public boolean CreateBond(Class<?> btClass, BluetoothDevice btDevice)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method createBondMethod = btClass.getMethod("createBond");
		// The result is unboxed as a Boolean; lookup and invocation failures reach the caller.
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/**
	 * Logs at error level; any failure is printed and not rethrown.
	 */
	static public void PrintAllInform(Class<?> cl) {
		try {
			// 取得所有方法
			java.lang.reflect.Method[] methods = cl.getMethods();
			for (int i = 0; i < methods.length; i++) {
				Log.e("method name", methods[i].getName());
			}
			// 取得所有公共字段
			Field[] fields = cl.getFields();

			for (int i = 0; i < fields.length; i++) {
				Log.e("Field name", fields[i].getName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static public boolean RemoveBond(Class<?> btClass, BluetoothDevice btDevice)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

}
