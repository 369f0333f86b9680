/*
 * Looks up a contact's display name for an email address by scanning every email row in the
 * contacts data table.
 */
package com.prinofen.app.vmgemlreader.free;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

public class VmgEmlReaderSearchPhonebook 
{
	Context mContext = null;
	
	VmgEmlReaderSearchPhonebook(Context _con)
	{
		mContext = _con;
	}
	
	/**
	 * Matching ignores case and the first matching row wins; with no match the address itself is
	 * returned. The cursor is closed on both the match and no-match paths.
	 */
	String getNameFromEmail(String _mail)
	{
		Cursor c = mContext.getContentResolver().query(
			Data.CONTENT_URI, null, Data.MIMETYPE +" = ?", new String[] { Email.CONTENT_ITEM_TYPE }, null);
	    while (c.moveToNext()){
	    	String emailAddr = c.getString(c.getColumnIndex(Email.DATA));
	        if(_mail.equalsIgnoreCase(emailAddr)){
	            String name = c.getString(c.getColumnIndex(Phone.DISPLAY_NAME));
	            if(!c.isClosed()){
	                c.close();
	            }
	            return(name);
	        }
	    }
	    if(!c.isClosed()){
	        c.close();
	    }
	    return(_mail);
	}
}
