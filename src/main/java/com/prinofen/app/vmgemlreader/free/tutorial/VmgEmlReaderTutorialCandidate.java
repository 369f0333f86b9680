/*
 * Holds one scanned folder for the auto-detection list: its path ending in a slash and its counts
 * of .vmg and .eml files.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

public class VmgEmlReaderTutorialCandidate 
{
	public String title;
	public int cntVmg;
	public int cntEml;
	
	public VmgEmlReaderTutorialCandidate()
	{
	}
	
	public VmgEmlReaderTutorialCandidate(String _t,int _v,int _e)
	{
		this.title  = _t;
		this.cntVmg = _v;
		this.cntEml = _e;
	}
	
	public String getTitle()
	{
		return(this.title);
	}
	
	public int  getCntVmg()
	{
		return(this.cntVmg);
	}
	
	public int  getCntEml()
	{
		return(this.cntEml);
	}
}
