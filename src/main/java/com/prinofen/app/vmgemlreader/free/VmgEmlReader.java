/*
 * Main list screen: it shows the entries of a folder, each wrapped in a VmgEmlInfo and sorted, and
 * opens a tapped .eml or .vmg file in a viewer activity. onResume reads the folder from shared
 * preferences and calls setDir, which builds the adapter and posts it to the list through the
 * handler. The options menu opens the tutorial, flips the stored sort order, or starts duplicate
 * deletion. Deletion goes confirm dialog, then progress dialog and worker thread, then
 * deleteDuplicateMsg and deleteMsg, with the result shown on the UI thread. sCurrentPath is static
 * and read by the click handler, setDir and the deletion code.
 */
package com.prinofen.app.vmgemlreader.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinofen.app.vmgemlreader.free.tutorial.VmgEmlReaderTutorial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class VmgEmlReader extends Activity implements Runnable{
	public static ListView mList = null;
	public static boolean sIsResume = false;
	
	private VmgEmlReaderFileArrayAdapter adapter; 
	/**
	 * Set to the tapped entry on each click, which may be a file, and reset to the stored folder
	 * in onResume.
	 */
	public static File sCurrentPath;

	/**
	 * Filled by the find helpers that readContent calls.
	 */
	private String mFrom = null;
	private String mTo = null;
	private String mCc = null;
	private String mSubject = null;
	private String mContents = null;
	
	private ProgressDialog progressDialog;
	
	private Thread thread = null;
	private Handler handler;
	
	private Context mContext = null;
	
	// Menu
	private final int MENU_SELECT_PATH_SETTING = 0;
	private final int MENU_SELECT_DELETE_DUPLICATE_MSG = 1;
	private final int MENU_SELECT_DESC_ASC_MSG = 3;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = getApplicationContext();
        sIsResume = true;
        

        mList = this.findViewById(R.id.list);
        handler = new Handler();

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
			public void onItemClick(AdapterView parent, View view, int pos, long id){
        		// The adapter holds VmgEmlInfo items, so the tapped row's file is read back from
        		// it.
        		sCurrentPath = ((VmgEmlInfo)parent.getItemAtPosition(pos)).getSrcFile();
        		// setDir relists only when the tapped entry is a folder; for a file it returns
        		// without changing the list.
        		setDir(getApplicationContext(), sCurrentPath);
				if (sCurrentPath != null && sCurrentPath.isDirectory()){
					((TextView)findViewById(R.id.id_path))
							.setText(sCurrentPath.toString());
				}else{
					final Context context = getApplicationContext();
					
					if(VmgEmlReaderCommon.endsWithIgnoreCase(sCurrentPath.getPath(), ".eml")
							|| VmgEmlReaderCommon.endsWithIgnoreCase(sCurrentPath.getPath(), ".vmg")){
						// Entry count of the folder; setDir made one row per entry from listFiles,
						// so this matches the row count while the folder is unchanged.
						int len = sCurrentPath.getParentFile().list().length;
						// Paths are copied in the sorted row order, so pos indexes the same file
						// in this array.
						String[] files = setFileNameToArray(parent, len);
						
						//外部Activityの起動
						Intent intent = new Intent();
						intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_list_of_files", files);
						intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_position", pos);
						intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_length_of_lists", len);
						intent.putExtra("com.prinofen.app.vmgemlreader.free.VmgEmlReader.key_current_file", sCurrentPath.toString());
						
						// The viewer is chosen by extension, ignoring case: a.EML goes to the .eml
						// viewer and b.vmg to the .vmg viewer.
						if(VmgEmlReaderCommon.endsWithIgnoreCase(sCurrentPath.getPath(), ".eml")){
							intent.setClass(context, VmgEmlReaderDisplayEml.class);
						}else if(VmgEmlReaderCommon.endsWithIgnoreCase(sCurrentPath.getPath(), ".vmg")){
							intent.setClass(context, VmgEmlReaderDisplayVmg.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);	
					}
				}
        	}
        });
    }
    
    // Collects the full paths of the first len items of the list
    protected String[] setFileNameToArray(AdapterView parent, int len){
    	// Rows are read through the AdapterView, so the array follows the adapter's sorted order,
    	// not the folder's listing order.
    	String[] files = new String[len];

    	for(int i=0 ; i<len ; i++){
    		files[i] = ((VmgEmlInfo)parent.getItemAtPosition(i)).getSrcFile().toString();
    	}
    	
    	return files;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back skips super.onKeyDown and reports the key as not handled; every other key gets the
	// default handling.
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		return false;
	}
	
	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onResume(){
		super.onResume();
		
        // The external storage root is the fallback when no folder is saved; the folder is read
        // again on every resume.
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String path = pref.getString("com.prinofen.app.vmgemlreader.free.key_pref_directory", Environment.getExternalStorageDirectory().getAbsolutePath());

        sCurrentPath = new File(path);

		setDir(getApplicationContext(), sCurrentPath);
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){		
		super.onDestroy();
	}
	
	/**
	 * Only the positive button goes on to the progress dialog and the worker thread; Cancel just
	 * closes the prompt.
	 */
	private void displayConfirmDialog(){
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View viewConfirmDlg = inflater.inflate(R.layout.confirmdialog, null);
        
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(VmgEmlReader.this);
        confirmDialog.setView(viewConfirmDlg);
		confirmDialog.setPositiveButton(getString(R.string.delete_duplicate), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which){
						// show(android.app.ProgressDialog)を表示する。
						
						readyDialog();
						displayDeleteDialog();
					}
		});
		confirmDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which){
					}
		});

		confirmDialog.create();
		confirmDialog.show();
	}
	
	private void displayDeleteDialog(){
		// show(android.app.ProgressDialog)を表示する。
        progressDialog.show();
	        
        // ダイアログの後で処理を行う。
        start();
	}

	/**
	 * The progress dialog is built once and reused on later runs; its max stays 0 until
	 * deleteDuplicateMsg sets it to the folder's entry count.
	 */
	private void readyDialog(){
		if(progressDialog == null){
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setTitle(getString(R.string.under_running));
	        progressDialog.setIndeterminate(false);//不明か、否か?
	        progressDialog.setCancelable(false);   
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setProgress(0);
	        progressDialog.setMax(0);
		}
	}
	
	// Starts the duplicate message deletion thread
	public void start(){
	    // スレッドを作成して開始
	    thread = new Thread(this);
	    thread.start();
	}
	
	//非同期で実行
	public void run() {
		if(thread == null){
			return;
		}
		deleteDuplicateMsg();
	}
	
	/**
	 * Runs on the worker thread. Both deletion methods are synchronized on the activity, so a
	 * second request blocks until the first one has finished.
	 */
	private synchronized void deleteDuplicateMsg(){
		// list() gives null when sCurrentPath is not a folder or cannot be read; len is then 0 and
		// nothing is deleted.
		String[] list = sCurrentPath.list();
		int len , count;
		
		if(list == null){
			len = 0;
		}else{
			len = list.length;
		}
		// The bar counts outer-loop steps, one per entry, which deleteMsg advances to i+1.
		progressDialog.setMax(len);
		count = deleteMsg(list, len);
		
		progressDialog.dismiss();
		// The toast and the relist touch views, so they run on the UI thread; the list is rebuilt
		// only when at least one file was deleted.
		runOnUiThread(new Runnable(){
			public void run(){
				if(count > 0){
					Toast.makeText(mContext, 
							Integer.toString(count) + getString(R.string.successdelete_duplicate), 
							Toast.LENGTH_SHORT).show();
					setDir(mContext, sCurrentPath);
				}else{
					Toast.makeText(getApplicationContext(), 
							getString(R.string.noavailabledelete), 
							Toast.LENGTH_SHORT).show();
				}	
			}});
	}
	
	/**
	 * Pairwise scan. Each file i is parsed once and compared with every later file j, so four
	 * files take six comparisons. A match deletes file j, keeps file i and adds one to the count.
	 * A deleted file fails isFile on later passes and is skipped, as are folders. Returns the
	 * number of files deleted.
	 */
	private synchronized int deleteMsg(String[]list, int len){
		int deleted_msg = 0;
		InputStream is = null;
		InputStream is_compare = null;
		for(int i = 0; i < len; i++){
			if(convertToFullPath(list[i]).isFile()){
				try {
					is = new FileInputStream(convertToFullPath(list[i]));
				} catch (FileNotFoundException e) {
					closeInputStream(is);
					closeInputStream(is_compare);
				}
				Session session = Session.getDefaultInstance(System.getProperties(), null);
				MimeMessage m = null;							
				try{
					m = new MimeMessage(session, is);
				}catch (MessagingException e) {
					closeInputStream(is);
					closeInputStream(is_compare);
					m = null;
				}
				// The message is read whole, so its file is closed before the next one opens.
				closeInputStream(is);
				// When m did not parse or has no Date header, ca keeps the time that
				// Calendar.getInstance gave it.
				Calendar ca = Calendar.getInstance();
				if(m != null && ca != null){
					try {
						if(m.getSentDate() != null){
							ca.setTime(m.getSentDate());
						}
					} catch (MessagingException e) {
						closeInputStream(is);
						closeInputStream(is_compare);
					}
				}
				// Only files after i are compared, so each pair is checked once, and of two
				// matches the one earlier in list order is kept.
				for(int j = i + 1; j < len; j++){
					if(convertToFullPath(list[j]).isFile()){
						try {
							is_compare = new FileInputStream(convertToFullPath(list[j]));
						} catch (FileNotFoundException e) {
							closeInputStream(is);
							closeInputStream(is_compare);
						}
						MimeMessage m_compare = null;							
						try{
							m_compare = new MimeMessage(session, is_compare);
						}catch (MessagingException e) {
							closeInputStream(is);
							closeInputStream(is_compare);
							m_compare = null;
						}
						closeInputStream(is_compare);
						try{
							Calendar ca_compare = Calendar.getInstance();
							if(m_compare != null && ca_compare != null){
								try {
									if(m_compare.getSentDate() != null){
										ca_compare.setTime(m_compare.getSentDate());
									}
								} catch (MessagingException e) {
									closeInputStream(is);
									closeInputStream(is_compare);
								}
							}
							// Calendar
							if(ca.get(Calendar.MILLISECOND) == ca_compare.get(Calendar.MILLISECOND)){
								// ID
								if(m_compare != null && m_compare.getMessageID() != null){
									// A match also needs equal Message-IDs, ignoring case; a later
									// file without an ID is never deleted, nor one after an earlier
									// file without an ID or that did not parse.
									if(m != null && m_compare.getMessageID().equalsIgnoreCase(m.getMessageID())){
										convertToFullPath(list[j]).delete();
										deleted_msg++;
									}
								}
							}
						} catch (MessagingException e){
							closeInputStream(is);
							closeInputStream(is_compare);
						}
					}
				}
			}
			// The bar advances for every entry, folders included, so it ends at len.
			if(progressDialog != null){
				progressDialog.setProgress(i+1);
			}
		}
		
		// Closes the streams last assigned; they may already have been closed in the loop.
		closeInputStream(is);
		closeInputStream(is_compare);
		return deleted_msg;
	}
	
	/**
	 * list() gives bare entry names, so a.eml in /sdcard/mail becomes /sdcard/mail/a.eml.
	 */
	private File convertToFullPath(String file){
		return new File(sCurrentPath.toString() + "/" + file);
	}
	
	/**
	 * Accepts null and logs any IOException instead of throwing, so catch blocks can call it
	 * freely.
	 */
	private static void closeInputStream(InputStream is){
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Rebuilds the list for a folder: one VmgEmlInfo per entry, each parsed on the calling thread,
     * then the adapter is set and sorted through the handler. A null or non-folder argument leaves
     * the list as it is.
     */
    public void setDir(Context context, File file){
    	if(file == null){
    		return;
    	}
    	    	    	
    	// Handler() binds to the calling thread's looper, so a first call here must come from a
    	// thread that has one, such as the UI thread.
    	if(handler == null){
    		handler = new Handler();
    	}
    	
    	if (file.isDirectory()) {
    		File[] files;
    		VmgEmlInfo eml[];
    		
    		files = file.listFiles();
    		// listFiles gives null for an unreadable folder; that, like an empty folder, yields an
    		// empty list.
    		if(files != null){
	    		eml = new VmgEmlInfo[files.length];
	    		int i = 0;
	    		for(File f : files){
	    			eml[i] = new VmgEmlInfo(f);
	    			i++;
	    		}
    		}else{
    			eml = new VmgEmlInfo[0];
    		}
    		
    		adapter = new VmgEmlReaderFileArrayAdapter(context, R.layout.list_row, eml);    		    		
    		
    		handler.post(new Runnable(){
                public void run()
                {
                    mList.setAdapter(adapter);
                    // Rows are sorted by the age comparator; the click handler's pos and
                    // setFileNameToArray rely on this order.
                    adapter.sort(new VmgEmlReaderComparator(VmgEmlReaderComparator.D_COMPARATOR_AGE, context));
                }
            });
    	}
    }
	
	/**
	 * Reads the bytes the stream reports as available, decodes them in the platform charset and
	 * tests the text with findMultipart; any exception during the read gives false.
	 */
	public static boolean isMultipart(File file){
		InputStream is = null;
		boolean ret = false;
		
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		byte[] rawContent = null;
		String content = null;
		try{
			rawContent = new byte[is.available()];
			is.read(rawContent);
			content = new String(rawContent);
			ret = findMultipart(content);
			
			if(is != null){
				is.close();
			}
			
		}catch(Exception e){
			if(is != null){
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			
			return false;
		}
		
		return(ret);
		
	}
	
	@SuppressWarnings("unused")
	private void readContent(File file){
		InputStream is = null;
		InputStream is_multi = null;
		
		try{
			is = new FileInputStream(file);
	
			Session session = Session.getDefaultInstance(System.getProperties(), null);
			MimeMessage m = new MimeMessage(session, is);
			
			findFrom(m);
			findTo(m);
			findCc(m);		
			findSubject(m);
			
			is_multi = new FileInputStream(file);
			byte[] rawContent = new byte[is_multi.available()];
			is_multi.read(rawContent);
			String content = new String(rawContent);
			findContent(content);
			is.close();
			is_multi.close();
		}catch(Exception e){
			
		}
	}
	
	void findFrom(MimeMessage m){
		String sTmp = "";
		//Form
		InternetAddress[] address = null;
		try {
			address = (InternetAddress[]) m.getFrom();
			// With no From header, mFrom becomes empty.
			if(address == null){
				mFrom = "";
				return;
			}
			for(InternetAddress a : address){
				sTmp = a.toString();
				if(address.length > 1){
					sTmp = sTmp + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		mFrom = sTmp;
	}
	
	void findTo(MimeMessage m){
		String sTmp = "";
		//To
		InternetAddress[] address = null;
		try {
			address = (InternetAddress[]) m.getRecipients(Message.RecipientType.TO);
			for(InternetAddress a : address){
				sTmp = a.toString();
				if(address.length > 1){
					sTmp = sTmp + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		mTo = sTmp;
	}
	
	void findCc(MimeMessage m) {
		String sTmp = "";
		//Cc
		InternetAddress[] address = null;
		try {
			address = (InternetAddress[]) m.getRecipients(Message.RecipientType.CC);
			// With no Cc header, the method returns without touching mCc, so it keeps its previous
			// value.
			if(address == null){
				return;
			}
			for(InternetAddress a : address){
				sTmp = a.toString();
				if(address.length > 1){
					sTmp = sTmp + ",";
				}
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		mCc = sTmp;
	}
	
	void findSubject(MimeMessage m) {
		String sTmp = "";
		//Subject
		try {
			sTmp = m.getSubject();
			
			//Subject Decode
			String sSubject = sTmp;
			sTmp = "";
			for(int i = 0; i < sSubject.length(); i++){
				byte[] b = sSubject.substring(i, i+1).getBytes();
				sTmp = sTmp + (new String(b, 0, b.length));
			}
			mSubject = sTmp;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The body is the text after the line holding the 8bit transfer-encoding header, starting 3
	 * characters past that line's newline; for multipart/mixed it ends at the next run of six
	 * dashes.
	 */
	void findContent(String content){
		String sTmp = "";
		//Content
		
		int iSearchStart = content.indexOf("Content-Transfer-Encoding: 8bit");
		int iLineEnd = content.indexOf("\n", iSearchStart);
		if(content.indexOf("Content-Type: multipart/mixed") > -1){
			int iBoundary = content.indexOf("------", iSearchStart);
			sTmp = content.substring(iLineEnd + "\n\n\n".length(), iBoundary);
		}else{
			sTmp = content.substring(iLineEnd + "\n\n\n".length(), content.length());
		}
		
		//Contents Decode
		String sContents = sTmp;
		sTmp = "";
		for(int i = 0; i < sContents.length(); i++){
			byte[] b = sContents.substring(i, i+1).getBytes();
			sTmp = sTmp + (new String(b, 0, b.length));
		}
		mContents = sTmp;
	}
	
	/**
	 * Both tests ignore case: the text needs a multipart/mixed content type and an <html> tag
	 * anywhere in it.
	 */
	static boolean findMultipart(String content){
		return(content.toLowerCase().indexOf(
				"content-type: multipart/mixed") > -1
				&& content.toLowerCase().indexOf(
						"<html>") > -1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, MENU_SELECT_PATH_SETTING, Menu.NONE, 
				getString(R.string.str_optionmenu_path_setting));
		menu.add(Menu.NONE, MENU_SELECT_DELETE_DUPLICATE_MSG, Menu.NONE, 
				getString(R.string.str_optionmenu_delete_duplicatie_msg));
		MenuItem item = menu.add(Menu.NONE, MENU_SELECT_DESC_ASC_MSG, Menu.NONE, 
				getString(R.string.str_optionmenu_sort_order));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(isDescSort()? R.drawable.ic_menu_sort_by_asc : R.drawable.ic_menu_sort_by_desc);
		return super.onCreateOptionsMenu(menu);
	}
	
	private boolean isDescSort(){
        SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Descending is the default when no order has been stored.
        int sort = pref.getInt("com.prinofen.app.vmgemlreader.free.key_sort_order", VmgEmlReaderCommon.SORT_ORDER_DESC);
        
		return sort == VmgEmlReaderCommon.SORT_ORDER_DESC;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bActivity = false;
		Intent intent = new Intent();
		
		switch (item.getItemId()) {
		case MENU_SELECT_PATH_SETTING:
			intent.setClass(getApplicationContext(), VmgEmlReaderTutorial.class);
			bActivity = true;
			break;
		case MENU_SELECT_DELETE_DUPLICATE_MSG:
			displayConfirmDialog();
			break;
		case MENU_SELECT_DESC_ASC_MSG:
			int sort;
			int icon;
			if(isDescSort()){
				// As in onCreateOptionsMenu, the icon shows the order the next tap switches to.
				icon = R.drawable.ic_menu_sort_by_desc;
				sort = VmgEmlReaderCommon.SORT_ORDER_ASC;
			}else{
				icon = R.drawable.ic_menu_sort_by_asc;
				sort = VmgEmlReaderCommon.SORT_ORDER_DESC;
			}
			
			item.setIcon(icon );
			SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
	 		SharedPreferences.Editor editor = preferences.edit();
	 		editor.putInt("com.prinofen.app.vmgemlreader.free.key_sort_order", sort);
			// commit writes synchronously, so the new order is stored before setDir rebuilds and
			// re-sorts the list below.
			editor.commit();
			
			setDir(getApplicationContext(), sCurrentPath);
			break;
		}
		
		if(bActivity){
			startActivity(intent);
			// The tutorial replaces this screen, because finish closes it right after the tutorial
			// starts.
			finish();
		}
		
		return true;
	}
}
