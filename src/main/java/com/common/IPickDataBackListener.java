/*
 * Single-method callback that receives a selected value as an untyped Object.
 */
package com.common;

public interface IPickDataBackListener {
 public void onDataPicked(Object obj);  //数据选择完毕返回
}
