/*
 * Controls a loading overlay inside a given view, whose parent layout holds three alternative
 * panels: loading, general error and network error. initLoadingAnimation must run first, since
 * every other method uses the views it looks up. showLoadingTips makes the overlay and the loading
 * panel visible. The two error methods swap panels but do not make the parent visible, and
 * hideLoading hides the whole overlay.
 */
package com.evsavex.common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.interfaces.IOnErrorRetry;

public class LoadingLayer{

	private LinearLayout parentlLayout;
	private LinearLayout linearLayout;
	private LinearLayout linearLayoutError;
	private LinearLayout linearLayoutNetError;
	private TextView tvLoadingTip;
	private TextView tvLoadingError;
	private TextView tvNetWorkError;
	private Button btNetErroyRetry;
	private Button btnCommonRetry;

	/**
	 * The context is not used; the views are bound later in initLoadingAnimation.
	 */
	public LoadingLayer(Context context) {
		
	}

	public void initLoadingAnimation(View view, final IOnErrorRetry listener) {
		parentlLayout=(LinearLayout) view.findViewById(R.id.common_loading_parent_layout);
		linearLayout = (LinearLayout) view.findViewById(R.id.common_loading_layout);
		linearLayoutNetError =(LinearLayout)view.findViewById(R.id.common_loading_network_error_layout);
		linearLayoutError =(LinearLayout)view.findViewById(R.id.common_loading_error_layout);
		btNetErroyRetry =(Button)view.findViewById(R.id.bt_common_netword_reload);
		btnCommonRetry =(Button)view.findViewById(R.id.bt_common_reload);
	    tvLoadingTip= (TextView) view.findViewById(R.id.tv_common_content_loading);
	    tvLoadingError= (TextView) view.findViewById(R.id.tv_common_errormsg);
	    tvNetWorkError= (TextView) view.findViewById(R.id.tv_common_network_errormsg);
		// Both retry buttons call onRetry on the same listener.
		setErrorClick(listener);
	}

	/** 隐藏全屏的Loading **/
	public void hideLoading() {
		parentlLayout.setVisibility(View.GONE);
	}
	/**显示网络错误提示**/
	public void showErrorNetTips(){
		linearLayout.setVisibility(View.GONE);
		linearLayoutError.setVisibility(View.GONE);
		linearLayoutNetError.setVisibility(View.VISIBLE);
	}
	private void setErrorClick(final IOnErrorRetry listener) {
		btNetErroyRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRetry();
			}
		});
		btnCommonRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRetry();
			}
		});

	}
	public void setLoadingText(int resId){
		tvLoadingTip.setText(resId);
	}
	public void setLoadingText(String tips) {
		tvLoadingTip.setText(tips);
	}
	public void setErrorTips(int resid){
		tvLoadingError.setText(resid);
	}
	public  void setErrorTips(String tips){
		tvLoadingError.setText(tips);
	}
	/**设置网络错误提示**/
	public  void setErrorNetWorkTips(int resid){
		tvNetWorkError.setText(resid);
	}
	/**设置网络错误提示**/
	public  void setErrorNetWorkTips(String tips){
		tvNetWorkError.setText(tips);
	}
	/**显示loading提示信息**/
	public void showLoadingTips(){
		parentlLayout.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.VISIBLE);
		linearLayoutError.setVisibility(View.GONE);
		linearLayoutNetError.setVisibility(View.GONE);
	}
	/**显示出错信息**/
	public void showLoadingErrorTips(){
		linearLayoutNetError.setVisibility(View.GONE);
		linearLayout.setVisibility(View.GONE);
		linearLayoutError.setVisibility(View.VISIBLE);
	}
}
