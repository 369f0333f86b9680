/*
 * Reads the subject and sent date of a .eml or .vmg mail file so a list row can show them. The
 * constructor parses the file at once through readEml. On a parse or I/O failure, setErrorData
 * fills in fallbacks, so callers always get a non-null title and date. Files with other extensions
 * are not parsed and keep an empty title and the epoch date. getSentDate formats the stored date
 * with a caller-given pattern such as DATE_FORMAT_SIMPLE.
 */
package com.prinofen.app.vmgemlreader.free;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class VmgEmlInfo {
	public static final String DATE_FORMAT_SIMPLE = "yyyy/MM/dd(EEE) HH:mm";
	private File srcFile = null;
	
	public String title = "";
	/**
	 * Time 0 (the epoch) stands for no date, both as the start value and after a dateless or
	 * failed read.
	 */
	public Date sentTime = new Date(0);
	
	public VmgEmlInfo(File file){
		srcFile = file;
	
		try {
			readEml();
		} catch (MessagingException e) {
			setErrorData();
		} catch (IOException e) {
			setErrorData();
		}
	}
	
	/**
	 * Only fields that are still null or empty get a fallback, so a value read before the failure
	 * is kept.
	 */
	private void setErrorData(){
		if(this.sentTime == null){
			this.sentTime = new Date(0);
		}
		if(this.title == null || this.title.isEmpty()){
			this.title = "read error";
		}
	}
	
	public File getSrcFile(){
		return srcFile;
	}
	
	private void readEml() throws MessagingException, IOException{
		// The extension test ignores case, so MAIL.EML is parsed too; a name with neither
		// extension returns with the defaults untouched.
		if(!VmgEmlReaderCommon.endsWithIgnoreCase(srcFile.getName(), ".eml")
				&& !VmgEmlReaderCommon.endsWithIgnoreCase(srcFile.getName(), ".vmg")){
			return;
		}
		
		InputStream is = new FileInputStream(srcFile);
		try{
			Session session = Session.getDefaultInstance(System.getProperties(), null);
			MimeMessage m = new MimeMessage(session, is);
			
			sentTime = m.getSentDate();
			if(sentTime == null){
				sentTime = new Date(0);
			}
			
			title = m.getSubject();
			if(title == null){
				title = "";
			}
		}finally{
			is.close();	
		}
	}
	
	public String getSentDate(String dateFormat){
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		
		return sdf.format(sentTime);
	}
}
