/*
 * Adds a mobads AdView to a parent view group as a full-width, content-height banner anchored to
 * the parent's bottom.
 */
package com.evsavex.common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;

public class AdUtil {
	public static void addAdTo(Context ct,ViewGroup parent){
		 // Any exception is caught and dropped, so a failure simply leaves no banner.
		 try{
			     AdView  adView = new AdView (ct);
		    	 RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
		        		RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	 rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    	 parent.addView(adView, rllp);
			 }catch (Exception e) {
		 }
	}
}
