/*
 * Builds a full-screen, untitled dialog that shows a name and an address passed in its arguments
 * and offers three actions: copy the address to the clipboard as plain text, open the system
 * contact-insert screen prefilled with it, or cancel. An empty or missing name or address hides
 * its text view, and when the name is hidden the address view gets a 5dp left margin. The
 * add-contact action is visible only when a phonebook lookup on the shown address returns a name
 * that the address ends with, so the views must be filled before checkVisibilityAddContact runs.
 */
package com.prinofen.app.vmgemlreader.free;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class VmgEmlReaderConfirmAddress extends DialogFragment{
	
	TextView mTxtName = null;
	TextView mTxtAddr = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		final String address;
		String name;
		
		// Window features must be requested before setContentView, or the platform throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.confirm_address);
		
		mTxtName = dialog.findViewById(R.id.id_conf_name);
		mTxtAddr = dialog.findViewById(R.id.id_conf_addr);
		
		// The caller must have set arguments; without them args is null and the next line throws.
		Bundle args = getArguments();
		name = args.getString(VmgEmlReaderCommon.KEY_CONF_ADDR_NAME);
		if(name!=null && !name.isEmpty()){
			mTxtName.setText(name);
		}else{
			mTxtName.setVisibility(View.GONE);
		}
		address = args.getString(VmgEmlReaderCommon.KEY_CONF_ADDR_ADDR);
		if(address!=null && !address.isEmpty()){
			mTxtAddr.setText(address);
			if(mTxtName.getVisibility() == View.GONE){
				
				MarginLayoutParams params = (MarginLayoutParams)mTxtAddr.getLayoutParams();
				// 5dp converted to pixels for this screen's density.
				int margin = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics());
				// Only the left margin changes; the other three keep their layout values.
				params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin);
				mTxtAddr.setLayoutParams(params);
			}
			
		}else{
			mTxtAddr.setVisibility(View.GONE);
		}
		
		TextView txtCancel = dialog.findViewById(R.id.id_conf_cancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		TextView txtAddress = dialog.findViewById(R.id.id_conf_copy_address);
		txtAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the argument value captured when the dialog was built, not the view text;
				// it is final so this listener can read it.
				ClipData.Item item = new ClipData.Item(address);
				String[] stringArr = {ClipDescription.MIMETYPE_TEXT_PLAIN};
				ClipData data = new ClipData(new ClipDescription("text_data",stringArr),item);
				ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(data);
				dialog.dismiss();
				Toast.makeText(dialog.getContext(), R.string.success_copy, Toast.LENGTH_SHORT).show();
			}
		});
		
		TextView txtAddPhonebook = dialog.findViewById(R.id.id_conf_add_phonebook);
		// Runs after mTxtAddr holds its text, because the lookup reads it.
		checkVisibilityAddContact(txtAddPhonebook);
		txtAddPhonebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
				// Chooses the mobile email type when the address contains one of the fixed domain
				// fragments in isMobileEmail, otherwise the home type.
				if(isMobileEmail(mTxtAddr.getText().toString())){
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
				}else{
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
							ContactsContract.CommonDataKinds.Email.TYPE_HOME);
				}
				// Passes the view's CharSequence as is, so the contact gets the same address shown
				// on screen.
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mTxtAddr.getText());
				
				VmgEmlReaderConfirmAddress.this.startActivity(intent);
			}
			
		});
		
		return dialog;
	}
	
	/**
	 * A plain substring test that is case-sensitive, so an upper-case domain counts as not mobile.
	 */
	private boolean isMobileEmail(String aSrc){
		if(aSrc.contains("@docomo.ne.jp")||	aSrc.contains("@ezweb.ne.jp") ||
			aSrc.contains("@softbank.ne.jp")||aSrc.contains(".vodafone.ne.jp") ||
			aSrc.contains("@i.softbank.jp")||aSrc.contains("@disney.ne.jp") ||
			aSrc.contains("@ido.ne.jp") || aSrc.contains("@willcom.com")||
			aSrc.contains("@wcm.ne.jp")||aSrc.contains("@pdx.ne.jp")||
			aSrc.contains(".pdx.ne.jp")||aSrc.contains("@emnet.ne.jp")||
			aSrc.contains("@emobile.ne.jp")||aSrc.contains("@ymobile.ne.jp") ){
			return true;
		}else{
			return false;
		}
	}
	
	private void checkVisibilityAddContact(TextView txtAddPhonebook){
		
		//名前
		String displayName;
		VmgEmlReaderSearchPhonebook searchAgent = new VmgEmlReaderSearchPhonebook(getActivity());
		if(mTxtAddr!=null){
			displayName = searchAgent.getNameFromEmail(mTxtAddr.getText().toString());
		}else{
			displayName = null;
		}
		// Both a found name and an address ending with it, ignoring case, are needed to show the
		// button; a null name or a missing address view hides it.
		if( displayName!=null && mTxtAddr!=null &&
			VmgEmlReaderCommon.endsWithIgnoreCase(mTxtAddr.getText().toString(), displayName) ){
			txtAddPhonebook.setVisibility(View.VISIBLE);
		}else{
			txtAddPhonebook.setVisibility(View.GONE);
		}
	}
}
