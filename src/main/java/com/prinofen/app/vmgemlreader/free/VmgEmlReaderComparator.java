/*
 * Orders VmgEmlInfo entries by sent time or by title, as chosen at construction, reading the sort
 * order from the app's preferences on every compare and multiplying the natural result by it, so
 * the stored -1 reverses the order.
 */
package com.prinofen.app.vmgemlreader.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Comparator;

public class VmgEmlReaderComparator implements Comparator<VmgEmlInfo>  {
	
	public static final int D_COMPARATOR_AGE = 1;
	public static final int D_COMPARATOR_TITLE = 2;
	
	int mComparatorKind;
	
	Context mContext = null;
	
	public VmgEmlReaderComparator(int aKind,Context context){
		mComparatorKind = aKind;
		mContext = context;
	}
	
	@Override
	public int compare(VmgEmlInfo lhs, VmgEmlInfo rhs) {
		int sortOrder;
		int result;
		
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(),Activity.MODE_PRIVATE);
		sortOrder = pref.getInt(VmgEmlReaderCommon.KEY_SORT_ORDER, VmgEmlReaderCommon.SORT_ORDER_DESC);
		
		// A null on either side counts as equal, so it is never moved relative to its neighbour.
		if(lhs==null || rhs==null){
			return 0;
		}
		
		switch(mComparatorKind){
		case D_COMPARATOR_AGE:
			result = lhs.sentTime.compareTo(rhs.sentTime);
			result = result * sortOrder;
			break;
		case D_COMPARATOR_TITLE:
			result = lhs.title.compareTo(rhs.title);
			result = result * sortOrder;
			break;
		default:
			// Any kind other than the two constants fails at the first comparison.
			throw new IllegalStateException();
		}
		
		return result;
	}
	
}
