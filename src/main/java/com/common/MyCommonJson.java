/*
 * Gives subclasses a Gson Type for the empty nested CommonJson, parameterized by this class's type
 * variable T.
 */
package com.common;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyCommonJson<T> {
	private  static class CommonJson<T>
	{
	}
	
	protected Type getType()
	{
		return new TypeToken<CommonJson<T>>(){}.getType();
	}
}
