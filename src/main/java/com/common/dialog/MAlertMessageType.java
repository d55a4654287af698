/*
 * Names four states a prompt or form submission can report: loading, info, success and error.
 */
package com.common.dialog;

/**
 * 提示信息 提交表单等的结果和状态
 * 
 * 
 */
public  enum MAlertMessageType {

	LOADING, INFOR, SUCCESS, ERROR
}
