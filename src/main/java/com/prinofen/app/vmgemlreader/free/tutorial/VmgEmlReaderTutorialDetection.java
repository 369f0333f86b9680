/*
 * Walks external storage breadth-first from its root and records every folder that directly holds
 * files ending in vmg or eml, with per-folder counts. Results go into the shared static list that
 * getListPath hands out.
 */
package com.prinofen.app.vmgemlreader.free.tutorial;

import android.os.Environment;

import com.prinofen.app.vmgemlreader.free.VmgEmlReaderCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VmgEmlReaderTutorialDetection
{
    /**
     * Static, so the list screen reads what another instance found; each scan starts it anew.
     */
    private static List<VmgEmlReaderTutorialCandidate> mListVmgEmlFile = new ArrayList<VmgEmlReaderTutorialCandidate>(); // list file

	private List<String> mListDirectory = new ArrayList<String>();	// list directories 
	private final String EXTENSION_VMG = "vmg";
	private final String EXTENSION_EML = "eml";
	
	private String mRootPath = null;
	public VmgEmlReaderTutorialDetection()
	{
		mRootPath = Environment.getExternalStorageDirectory().getPath();
	}
	
    public boolean searchFiles()
    {
		mListVmgEmlFile.clear();
		mListDirectory.add(mRootPath);
		int cnt_vmg = 0;
		int cnt_eml = 0;
		//get a list of the directories
		for (int i = 0; mListDirectory.size() > i; i++)
		{
			File tempDirectoryName = new File(mListDirectory.get(i));
			String[] files_array = tempDirectoryName.list();
			// An unreadable folder is skipped; the walk goes on with the rest.
			if ( files_array == null) continue;
			for(int j = 0; files_array.length > j; j++)
			{
				File f = new File(tempDirectoryName.getPath() + "/" + files_array[j]);
				if (f.isDirectory()){
					mListDirectory.add(tempDirectoryName.getPath() + "/" + files_array[j]);
				}else if ( VmgEmlReaderCommon.endsWithIgnoreCase(f.getName(), EXTENSION_VMG) ) {
                	cnt_vmg++;
                }else if ( VmgEmlReaderCommon.endsWithIgnoreCase(f.getName(), EXTENSION_EML) ) {
                	cnt_eml++;
                }
			}
			if ( cnt_vmg > 0 || cnt_eml > 0 )
			{
				String add_list =tempDirectoryName.getPath() + "/" ;
				mListVmgEmlFile.add(new VmgEmlReaderTutorialCandidate(add_list,cnt_vmg,cnt_eml));
				cnt_vmg = 0;
				cnt_eml = 0;
			}
		}
		
		return true;
    }
    
    public List<VmgEmlReaderTutorialCandidate> getListPath()
    {
    	return(mListVmgEmlFile);
    }
    
}
