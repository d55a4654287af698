/*
 * A clickable text span drawn in the link color without underline. A click opens the user index
 * fragment for the stored uid through the given FragmentManager.
 */
package com.common;

import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evsavex.common.AppFragmentUtil;

public class NoUnderlineSpan extends ClickableSpan 
{
	private int _uid;
	private FragmentManager _pManager;
	public NoUnderlineSpan(FragmentManager pManager,int uid)
	{
		_uid=uid;
		_pManager=pManager;
		
	}
	@Override
	public void updateDrawState(TextPaint ds) 
	{
		super.updateDrawState(ds);
        // This must come after super, which turns the underline on.
        ds.setUnderlineText(false);//去掉下划线  
        ds.setColor(ds.linkColor);
	}
	@Override
	public void onClick(View widget) 
	{
		AppFragmentUtil.showUserIndexFragment(_pManager, _uid);
	}

}
