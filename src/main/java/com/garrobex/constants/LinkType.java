/*
 * Six connection types, each pairing an index with a display-name resource; this enum builds no
 * label or name arrays and offers only index and resource lookups.
 */
package com.garrobex.constants;

import com.garrobex.garrobex.R;

public enum LinkType implements IEnum
{
	LINK_HOST_RAIDO(0, R.string.link_host_radio), LINK_PDA_NET(1,
			R.string.link_pda_net), LINK_HOST_NET(2, R.string.link_host_net), LINK_HOST_SERIAL(
			3, R.string.link_host_serial), LINK_HOST_CORS(4,
			R.string.link_host_cors), LINK_PDA_GARROBEX(5, R.string.link_pda_garrobex);

	private final int mIndexNo;
	private final int mResid;

	LinkType(int indexNo, int resid)
	{
		mIndexNo = indexNo;
		mResid = resid;
	}

	@Override
	public int getIndexId()
	{
		return mIndexNo;
	}
	
	@Override
	public int getNameResId()
	{
		return mResid;
	}
	
	/**
	 * Linear scan by index; values outside 0 to 5 throw IllegalArgumentException.
	 */
	public static LinkType valueOf(int value)
	{
		for (LinkType arm : values())
		{
			if (arm.mIndexNo == value)
			{
				return arm;
			}
		}
		throw new IllegalArgumentException();
	}
}
