package com.garrobex.coordinate;

/**
 * Plain holder for one CAD layer's name and off, frozen and locked flags; the fields are public
 * and unchecked.
 */
public class CadLayoutParam
{
	public String NAME;// 图层名
	public boolean bIsOff;//是否关闭
	public boolean bIsFrozen;//是否冻结
	public boolean bIsLock;//是否锁定
}
