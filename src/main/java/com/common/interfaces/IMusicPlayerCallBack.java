/*
 * Plain class, not an interface, with no fields or methods.
 */
package com.common.interfaces;

public class IMusicPlayerCallBack {

}
