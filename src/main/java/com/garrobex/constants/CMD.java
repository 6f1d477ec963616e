package com.garrobex.constants;

public class CMD {

	private int CMDID;
	private int CMDACK;
	public int iTIMEOUT;
	private int iTRYTIMES;
	private String strCMD;
	
	/**
	 * Stays false until SetCMDResult is called.
	 */
	private boolean bSUCCESS;

	/**
	 * constructor
	 * @param	icmdid		command ID
	 * @param	icmdack		command ACK
	 * @param	pstrCMD		command content
	 * @param	iTimeOut	command time out
	 */
	public CMD(int icmdid, int icmdack, String pstrCMD, int iTimeOut)
	{
		this.CMDID = icmdid;
		this.CMDACK = icmdack;
		this.strCMD = pstrCMD;
		this.iTIMEOUT = iTimeOut;
		// A new command allows three tries unless SetTryTimes changes that.
		this.iTRYTIMES = 3;
	}

	/**
	 * clear command
	 * @return void
	 */
	public void ClearCMD()			
	{
		// Resets only the ID, ACK, content and timeout. The try count and result flag keep their
		// values.
		this.CMDID = CMDDEF.CMD_INVALID;
		this.CMDACK = CMDDEF.CMD_INVALID;
		this.strCMD = "";
		this.iTIMEOUT = 0;
	}

	/**
	 * return the command ACK
	 * @return	command ACK
	 */
	public int GetCMDACK() 
	{
		return this.CMDACK; 
	}

	/**
	 * return the command content
	 * @return	command content
	 */
	public String GetCMDContent() 
	{
		return this.strCMD; 
	}

	/**
	 * return the command ID
	 * @return	return ID
	 */
	public int GetCMDID() 
	{
		return this.CMDID;
	}

	/**
	 * return the command result
	 * @return	command result
	 */
	public boolean GetCMDResult() 
	{
		return bSUCCESS; 	
	}

	/**
	 * return message's time out
	 * @return	the CMD's time out
	 */
	public int GetCMDTimeOut()
	{
		return this.iTIMEOUT; 
	}

	/**
	 * return message's max try times
	 * @return	max try times
	 */
	public int GetTryTimes() 
	{ 
		return this.iTRYTIMES; 
	}

	/**
	 * set command
	 * @param	pmshCMDTemp		input command
	 * @return	void
	 */
	public void SetCMD(CMD pmshCMDTemp) 
	{
		// Copies everything from the given command except the result flag, so this object keeps
		// its own earlier success or failure.
		this.CMDID = pmshCMDTemp.GetCMDID();
		this.CMDACK = pmshCMDTemp.GetCMDACK();
		this.strCMD = pmshCMDTemp.GetCMDContent();
		this.iTIMEOUT = pmshCMDTemp.GetCMDTimeOut();
		this.iTRYTIMES = pmshCMDTemp.GetTryTimes();

		return; 
	}

	/**
	 * set command result
	 * @param	bresult		input command DoResult
	 * @return	void
	 */
	public void SetCMDResult(boolean bresult) 
	{
		this.bSUCCESS = bresult; 	
	}

	/**
	 * set max try times
	 * @param	iTimes		max try times
	 * @return	void
	 */
	public void SetTryTimes(int iTimes) 
	{ 
		this.iTRYTIMES = iTimes;
	}
}
