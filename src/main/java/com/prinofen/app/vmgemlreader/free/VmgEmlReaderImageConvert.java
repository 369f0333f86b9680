/*
 * Turns image bytes into a standalone HTML page that embeds them as a base64 data URI, sniffs the
 * image type from leading bytes, and shrinks image files wider than the screen. Resizing decodes
 * the file and computes a target size from the display width. It then hands that size to a private
 * View that draws a scaled copy; the View is measured, laid out and drawn off-screen into a
 * bitmap, which is written as a JPEG next to the source file. The class holds no state between
 * calls.
 */
package com.prinofen.app.vmgemlreader.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class VmgEmlReaderImageConvert
{
	private static final String HTML_FORMER = "<HTML><HEAD></HEAD><BODY>";
	private static final String HTML_LATTER = "</BODY></HTML>";
	private static final String HTML_IMG_TAG = "<IMG src=\"data:";
	private static final String HTML_IMG_END_TAG = "\">";
	
	public static final int NO_IMAGE = -1;
	public static final int JPG_IMAGE = 1;
	public static final int GIF_IMAGE = 2;
	public static final int PNG_IMAGE = 3;
	
	public VmgEmlReaderImageConvert(){}

	/**
	 * Kind values other than the three image constants leave the MIME part of the data URI empty,
	 * but the bytes are still encoded and embedded.
	 */
	public String convertContentsFromImgBinary(byte[] _imageBytes,int _kindImage)
	{
		String str_return = "";
		String str_image_type = "";
		if(_kindImage == JPG_IMAGE ){
			str_image_type = VmgEmlReaderCommon.MIMETYPE_JPG;
		}
		else if(_kindImage == GIF_IMAGE ){
			str_image_type = VmgEmlReaderCommon.MIMETYPE_GIF;
		}
		else if(_kindImage == PNG_IMAGE ){
			str_image_type = VmgEmlReaderCommon.MIMETYPE_PNG;
		}
		// The callers hand in the decoded image bytes; the data URI needs them as base64 text.
		String byte_to_str = Base64.encodeToString(_imageBytes,Base64.NO_WRAP);
		str_return = HTML_FORMER+HTML_IMG_TAG+str_image_type+VmgEmlReaderCommon.STR_BASE64+byte_to_str+HTML_IMG_END_TAG+HTML_LATTER;
		return(str_return);
	}
	

	/**
	 * Compares the first bytes against fixed signatures in the order JPEG, GIF, PNG; the first
	 * match wins and anything else yields NO_IMAGE. The GIF test reads index 5 and the PNG test up
	 * to index 7, so the array must hold enough bytes for whichever branches are reached.
	 */
	public int checkKindImage(byte []_b){
		int ret = PNG_IMAGE;
		if(_b[0]==(byte)0xff && _b[1]==(byte)0xd8 && _b[2]==(byte)0xff){
			ret = JPG_IMAGE;
		}else if(_b[0]==(byte)0x47 && _b[1]==(byte)0x49 && _b[2]==(byte)0x46 && _b[3]==(byte)0x38 && _b[5]==(byte)0x61){
			ret = GIF_IMAGE;
		}else if(_b[0]==(byte)0x89 && _b[1]==(byte)0x50 && _b[2]==(byte)0x4e && _b[3]==(byte)0x47 && _b[4]==(byte)0x0d && _b[5]==(byte)0x0a && _b[6]==(byte)0x1a && _b[7]==(byte)0x0a ){
			ret = PNG_IMAGE;
		}
		else {
			ret = NO_IMAGE;
		}
		return(ret);
	}
	
	
	/**
	 * Only images wider than the limit are touched. For a display 1080 px wide at density 3.0 the
	 * limit is (int)(360 + 0.5) = 360, so a 1200x900 file gives scale 0.3 and a 360x270 copy saved
	 * at the file path plus "_". Narrower images produce no new file.
	 */
	public void resizeImage(Activity _act,File _fp){
		Bitmap bitmap_original = BitmapFactory.decodeFile(_fp.toString());
		int original_bitmap_width = bitmap_original.getWidth();
		int original_bitmap_height = bitmap_original.getHeight();
		// The display width is divided by density, so the limit is in density-independent units,
		// yet it is compared directly with the bitmap's pixel width.
		int max_window_width = (int)(getWindowInfo(_act).getWidth()/_act.getResources().getDisplayMetrics().density + 0.5f);
		if ( original_bitmap_width > max_window_width )
		{
			 float calc_scale = (float)max_window_width/original_bitmap_width;
			 int normalized_bitmap_height = (int)(original_bitmap_height*calc_scale);
			 Log.d("TESTER", "TESTER : RESIZED! ORG:(W)"+original_bitmap_width+"(H)"+original_bitmap_height+
							 			" RESIZED:(W)"+max_window_width+" (H)"+normalized_bitmap_height);
			 saveViewAsFile(new VmgEmlReaderImageResizer(_act.getApplicationContext(),_fp,max_window_width,normalized_bitmap_height),_fp);
		}
	}

	 private Display getWindowInfo(Activity _act){
		 return(_act.getWindowManager().getDefaultDisplay());
	 }
	 
	 /**
	  * Writes v as a JPEG at quality 100 to the path of _fp plus "_". Any failure is logged and
	  * swallowed, so callers get no signal; the file is closed either way.
	  */
	 private void saveViewAsFile(View v,File _fp){
		  File file = new File(_fp.toString()+"_");
		  try(FileOutputStream fos = new FileOutputStream(file)){
		        Bitmap bm = convertViewIntoBitmap(v);
		        bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		   }catch(Exception e){
		            Log.e("Error", "" + e.toString());
		   }
	 }
	 
	 /**
	  * The view is never attached to a window, so it must be measured and laid out here before
	  * draw. The view measures itself, unbounded, at the size of its scaled bitmap.
	  */
	 private Bitmap convertViewIntoBitmap(View view) 
	 {
		 int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		 view.measure(unbounded, unbounded);
		 Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		 Canvas canvas = new Canvas(bitmap);
		 view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		 view.draw(canvas);
		 
		 return bitmap;
	 }
	 
	 /**
	  * Off-screen View whose size is exactly the scaled bitmap and whose drawing is that bitmap at
	  * the origin; it exists only so convertViewIntoBitmap can render it.
	  */
	 private class VmgEmlReaderImageResizer extends View {

	     private Paint paint = new Paint();
	     private Bitmap original;
	     private Bitmap scaled;
	     
	     public VmgEmlReaderImageResizer(Context context,File _file,int _width,int _height ) 
	     {
	         super(context);
	         original = BitmapFactory.decodeFile(_file.toString());
	         // With filter set to false, scaling samples pixels without smoothing; the file is
	         // decoded here again, apart from the decode in resizeImage.
	         scaled = Bitmap.createScaledBitmap(original, _width, _height, false);
	     }

	     @Override
	     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	     {
	         setMeasuredDimension(scaled.getWidth(), scaled.getHeight());
	     }

	     @Override
	     protected void onDraw(Canvas canvas)
	     {
	         canvas.drawBitmap(scaled, 0, 0, paint);
	     }
	 }
}
