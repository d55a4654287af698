/*
 * A mutable holder for one user's sign-in ranking entry: an id, today's position, two sign-in
 * counters, a flag for whether today is signed, and the last sign-in time. The setters store
 * values as given, with no checks between fields. For example, the signed flag is not derived from
 * lastsigntime.
 */
package com.entity;

/**
 * 用户签到排名的类
 * */
public class UserSignData {
	private int id;
	private int todayrange;
	private int csigntimes;
	private int asigntimes;
	private boolean istodaysigned;
	/**
	 * Kept as a raw String; this class never parses it or checks its format, so any comparison
	 * with the current date happens elsewhere.
	 */
	private String lastsigntime;
	
	public int getCsigntimes() {
		return csigntimes;
	}
	public void setCsigntimes(int csigntimes) {
		this.csigntimes = csigntimes;
	}
	public int getAsigntimes() {
		return asigntimes;
	}
	public void setAsigntimes(int asigntimes) {
		this.asigntimes = asigntimes;
	}
	public boolean getIsTodaySigned() {
		return istodaysigned;
	}
	public void setIsTodaySigned(boolean isTodaySigned) {
		this.istodaysigned = isTodaySigned;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLastsigntime() {
		return lastsigntime;
	}
	public void setLastsigntime(String lastsigntime) {
		this.lastsigntime = lastsigntime;
	}
	public int getTodayRange() {
		return todayrange;
	}
	public void setTodayRange(int todayrange) {
		this.todayrange = todayrange;
	}

}
