/*
 * Shows a two-wheel date picker dialog: a year wheel from 2011 to the max date's year, and a
 * second wheel of months when flag is 1 or weeks otherwise. The year wheel starts on its last
 * item, the max year. setSecondAdapter fixes the second wheel's range from a given year: up to the
 * max date's month or week in the max year, from month 11 or week 46 in 2011, and the full 1–12 or
 * 1–52 otherwise. Callers listen to year changes to rebuild that range, then read the chosen
 * numbers by parsing the wheel item text.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evsavex.musicplayer.R;
import com.common.ui.wheelview.NumericWheelAdapter;
import com.common.ui.wheelview.OnWheelChangedListener;
import com.common.ui.wheelview.OnWheelScrollListener;
import com.common.ui.wheelview.WheelView;

import java.util.Calendar;

public class DateAlertDialog {
	AlertDialog dialog;
	TextView tv_ok;
	TextView tv_cancel;
	TextView tv_title;
	WheelView wheelviewFirst,wheelviewSecondView;
	NumericWheelAdapter adapter;
	Calendar serverDateCalendar;
	int flag;
	public DateAlertDialog(Context context,Calendar maxDateCalendar,Calendar currentDateCalendar,int flag) {
		this.serverDateCalendar=maxDateCalendar;
		this.flag=flag;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_ranklist_select_date);
		tv_title=(TextView) window.findViewById(R.id.tv_common_dialog_title);
		tv_ok=(TextView) window.findViewById(R.id.tv_common_dialog_ok);
		tv_cancel=(TextView) window.findViewById(R.id.tv_common_dialog_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		wheelviewFirst=(WheelView) window.findViewById(R.id.wheelview_date_first);
		wheelviewSecondView=(WheelView) window.findViewById(R.id.wheelview_date_second);
		// Both branches build the same year range; a max year of 2014 gives four items, 2011 to
		// 2014.
		if(flag==1){
			adapter=new NumericWheelAdapter(2011, maxDateCalendar.get(Calendar.YEAR));
		}else{
			 adapter=new NumericWheelAdapter(2011, maxDateCalendar.get(Calendar.YEAR));
			 
		}
		wheelviewFirst.setAdapter(adapter);
		wheelviewFirst.setCyclic(true);
		wheelviewFirst.setLabel("年");
		// Index count-1 selects the newest year.
		wheelviewFirst.setCurrentItem(adapter.getItemsCount()-1);
		
		// This replaces the adapter field with the month/week range, so the next assignment
		// reapplies that range, not the years.
		setSecondAdapter(currentDateCalendar);
		wheelviewSecondView.setAdapter(adapter);
		wheelviewSecondView.setLabel(flag==1?"月":"周");
		wheelviewSecondView.setCyclic(true);
	}

	/**
	 * 设置当前年份索引
	 * @param value
	 */
	public void setCurrentYear(int value){
		// value is a wheel index, not a year.
		wheelviewFirst.setCurrentItem(value,false);
	}
	
	/**
	 * 设置当前月份或者周数
	 * @param value
	 */
	public void setCurrentWeekOrMonthIndex(int value){
		wheelviewSecondView.setCurrentItem(value,false);
	}
	
	/**
	 * 获取当前年索引
	 * @return
	 */
	public int getCurrentYearIndex(){
		return wheelviewFirst.getCurrentItem();
	}
	
	
	/**
	 * 获取当前年的值
	 * @return
	 */
	public int getCurrentYearValue(){
		// Parses the selected item's text; index 2 in 2011..2014 gives "2013", so 2013.
		return Integer.parseInt(wheelviewFirst.getAdapter().getItem(wheelviewFirst.getCurrentItem()));
	}
	
	/**
	 * 获取当前月或者周数的值,单一值获取方法
	 * @return
	 */
	public int getCurrentMonthOrWeekValue(){
		return Integer.parseInt(wheelviewSecondView.getAdapter().getItem(wheelviewSecondView.getCurrentItem()));
	}
	
	/**
	 * 获取当前月份或者周数的索引 
	 * @return
	 */
	public int getCurrentWeekOrMonthIndex(){
		return wheelviewSecondView.getCurrentItem();
	}
	
	/**
	 * 设置当前月/周 注意控制月间关系
	 * @param value
	 */
	public void setCurrentMonthOrWeek(int value){
		// Turns a number into a wheel index: months are taken zero-based and weeks one-based, and
		// the year wheel must already hold the target year. In 2011, month 11 gives 11-10=1, the
		// item 12; week 48 gives 47-45=2, the item 48.
		int setValue=value;
		if(flag==0){
			setValue-=1;
		}
		// 2011's wheel starts at month 11 or week 46.
		if(getCurrentYearValue()==2011)setValue-=flag==1?10:45;
		wheelviewSecondView.setCurrentItem(setValue,false);
	}
	
	/**
	 * 设置年份滚动监听器
	 * @param listener
	 */
	public void setYearScrollingListener(OnWheelScrollListener listener){
		wheelviewFirst.addScrollingListener(listener);
	}
	
	/**
	 * 是否能够滚到月/周WheelView
	 */
	public void setSecondCanScroll(boolean flag){
		// This flag is the scroll permission, unrelated to the month/week mode field.
		wheelviewSecondView.setCanScroll(flag);
	}
	
	/**
	 * 根据当前时间设置第二个滚轮数据源
	 * @param current
	 */
	public void setSecondAdapter(Calendar current){
		// Changes the caller's max-date calendar itself, so WEEK_OF_YEAR below counts weeks
		// starting Monday.
		serverDateCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		int cyear=current.get(Calendar.YEAR);
		if(flag==1){
			if(cyear ==serverDateCalendar.get(Calendar.YEAR)){
				// In the max year months end at the current one; a zero-based MONTH of 4 gives
				// 1–5.
				adapter=new NumericWheelAdapter(1, serverDateCalendar.get(Calendar.MONTH)+1);
			}else{
				adapter=new NumericWheelAdapter(cyear>2011?1:11, 12);
			} 
		}else{
			if(cyear ==serverDateCalendar.get(Calendar.YEAR)){
				adapter=new NumericWheelAdapter(1, serverDateCalendar.get(Calendar.WEEK_OF_YEAR));
			}else{
				// A past year gives 1–52, except 2011 (or earlier), which gives 46–52.
				adapter=new NumericWheelAdapter(cyear>2011?1:46, 52);
			}
		}
		wheelviewSecondView.setAdapter(adapter);
		// Resets to the first item, so set the month or week after rebuilding.
		wheelviewSecondView.setCurrentItem(0);
	}
   
	/**
	 * 设置年份滚动改变监听器
	 * @param listener
	 */
	public void setYearScrollChangeListener(OnWheelChangedListener listener){
		wheelviewFirst.addChangingListener(listener);
	}
	
	/**
	 * OK has no default listener; the caller's listener must dismiss if needed.
	 */
	public void setPositiveButtonListener(View.OnClickListener listener) {
		tv_ok.setOnClickListener(listener);
	}
	/**
	 * Replaces the default that only dismisses.
	 */
	public void setNegtiveButtonListener(View.OnClickListener listener) {
		tv_cancel.setOnClickListener(listener);
	}
	public void setPositiveButtonText(String name) {
		tv_ok.setText(name);
	}
	public void setPositiveButtonText(int resId) {
		tv_ok.setText(resId);
	}
	public void setNegativeButtonText(String name) {
		tv_cancel.setText(name);
	}
	public void setNegativeButtonText(int resId) {
		tv_cancel.setText(resId);
	}
	public void setTitle(int resId) {
		tv_title.setText(resId);
	}
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
