/*
 * Turns server response strings into objects. The two getContentEntity overloads unwrap a
 * status/msg/data/date envelope into an HttpContentEntity, whose content string is then passed to
 * the Gson-based methods for typed objects or to getMap/getList for plain maps. Every method
 * swallows parse errors: it logs them and returns null or a failed entity instead of throwing. One
 * static Gson instance is shared by all calls.
 */
package com.common;

import android.util.Log;

import com.entity.HttpContentEntity;
import com.google.gson.Gson;
import com.tools.CommonTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class JsonHepler {
	final static String TAG="JsonHepler";
	private static Gson gson = new Gson();
	/**
	 * The result is never null. Empty or null input gives an entity with only the message set, and
	 * a parse failure gives a failed entity whose message is "parse error".
	 */
	public static HttpContentEntity getContentEntity(String conString)
	{
		HttpContentEntity entity= new HttpContentEntity();
		if(conString!=null&&conString.length()!=0)
		{
			try {
				JSONObject jsonObject= new JSONObject(conString);
				boolean status=jsonObject.getBoolean("status");
				// "msg" is required even when status is true, so a missing key throws and the
				// whole response is reported as a parse error.
				entity.setContentMsg(jsonObject.getString("msg"));
				if(status)
				{
					String contentString= null;
					// "date" is read as epoch milliseconds, so 1000 gives one second past 1970
					// UTC; without it the device's current time is used.
					if(jsonObject.has("date"))
					{
						long dateTicks=jsonObject.getLong("date");
						entity.setServieTime(new Date(dateTicks));
					}
					else
					{
						entity.setServieTime(new Date());
					}
					entity.setSuccessed(true);
					// getString returns a nested object or array as its JSON text, ready for the
					// Gson methods.
					contentString=jsonObject.getString("data");
					entity.setContent(contentString);
				}
				else
				{
					entity.setSuccessed(false);
				}
			} catch (JSONException e) {
				entity.setContentMsg("parse error");
				Log.i(TAG, "parse  error:"+e.getMessage());
				entity.setSuccessed(false);
			}
		}
		else
		{
			entity.setContentMsg("input is empty");
		}
		return entity;
	}
	/**
	 * Returns the key's value as a string when present. It returns the input unchanged when the
	 * key is null or absent, and null when the input is not a JSON object.
	 */
	public static String getStringFromJsonString(String conString,String key)
	{
		try {
			JSONObject jsonObject = new JSONObject(conString);
			if(key!=null&&jsonObject.has(key))
			{
				conString= jsonObject.getString(key);
			}
		} catch (JSONException e) {
			conString=null;
		}
		return conString;
	}
	/**
	 * Unlike the single-argument overload, this returns null for empty input. When key is given,
	 * its value must itself hold the envelope, e.g. {"r":{"status":true,"msg":"","data":"x"}} with
	 * key "r".
	 */
	public static HttpContentEntity getContentEntity(String conString,String key)
	{
		HttpContentEntity entity= null;
		 if(conString!=null&&conString.length()!=0)
		{
			 entity= new HttpContentEntity();
			try {
				JSONObject jsonObject = new JSONObject(conString);
				if (key!=null) {
					jsonObject = new JSONObject(jsonObject.getString(key));
				}
				boolean status=jsonObject.getBoolean("status");
				entity.setContentMsg(jsonObject.getString("msg"));
				if(status)
				{
					String contentString= null;
					// "data" is read before the date, so a missing "data" fails the parse with
					// servieTime left unset.
					contentString=jsonObject.getString("data");
					if(jsonObject.has("date"))
					{
						long dateTicks=jsonObject.getLong("date");
						entity.setServieTime(new Date(dateTicks));
					}
					else
					{
						entity.setServieTime(new Date());
					}
					entity.setSuccessed(true);
					entity.setContent(contentString);
				}
				else
				{
					entity.setSuccessed(false);
				}
			} catch (JSONException e) {
				entity.setContentMsg("parse error");
				Log.i(TAG, "parse  error:"+e.getMessage());
				entity.setSuccessed(false);
			}
		}
		return entity;
	}
	/**
	 * Deserializes the whole string into the given Type, e.g. a TypeToken of a List for a JSON
	 * array. It returns null on empty input or on any Gson error.
	 */
	public static<T>  T getListEnityFromJsonString(String conString,Type type)
	{
   	     T t=null;
	     if(conString!=null&&conString.length()!=0)
	    {
		     try {
		    	 t= gson.fromJson(conString, type); 
			} catch (Exception e) {
				Log.i(TAG, "parse user error:"+e.getMessage());
			}
	    }
	    return t;
	}
	/**
	 * Expects a JSON array and deserializes only element 0. An empty array, non-array input or a
	 * bad element yields null.
	 */
	public static<T>  T  GetSingleEnityFromJsonString(String conString,Type  type)
	{
		T t=null;
		if(conString!=null&&conString.length()!=0)
		{
			try {
				JSONArray jarray= new JSONArray(conString);
				t= gson.fromJson(jarray.get(0).toString(), type);
			} catch (Exception e) {
				Log.i(TAG, "parse  error:"+e.getMessage());
			}
		}
		return t;
	}
	/**
	 * Values keep their org.json types: nested objects stay JSONObject, arrays stay JSONArray, and
	 * JSON null becomes JSONObject.NULL. Returns null for empty or unparsable input and an empty
	 * map for "{}". Key order is not kept, since the map is a HashMap.
	 */
	public static Map<String, Object> getMap(String jsonString)  
    {  
    	try {
    		JSONObject jsonObject;  
            Map<String, Object> map = null;
            if ( jsonString != null && jsonString.length() != 0) {
            	jsonObject = new JSONObject(CommonTools.replaceWhiteSpaces(jsonString));  
            	Iterator<String> keyIter= jsonObject.keys();
            	map= new HashMap<String, Object>();  
                while(keyIter.hasNext())
                {
                	String key=keyIter.next();
                	Object value = jsonObject.get(key);   
                    map.put(key, value);    
                }
			}
            return map;  
		} catch (JSONException jsonException) {
			Log.i(TAG, "getMap parse  error:"+jsonException.getMessage()+",Value:"+jsonString);
			jsonException.printStackTrace();
		}  
        return null;
    }  
    
    /**
     * Every array element must be an object. The list is created before the loop, so a failing
     * element stops it and the maps collected so far are returned. Returns null for empty input or
     * a non-array string.
     */
    public static List<Map<String, Object>> getList(String jsonString)   
    {  
    	List<Map<String, Object>> list = null; 
        try {  
        	if (jsonString != null && jsonString.length() != 0) {
        		JSONArray jsonArray = new JSONArray(CommonTools.replaceWhiteSpaces(jsonString));  
                JSONObject jsonObject;  
                list = new ArrayList<Map<String, Object>>();  
                for (int i = 0; i < jsonArray.length(); i++)   
                {  
                    jsonObject = jsonArray.getJSONObject(i);  
                    // Each element is written back to text and reparsed by getMap, so it goes
                    // through the same replaceWhiteSpaces step and gets the same value types.
                    list.add(getMap(jsonObject.toString()));   
                }  
			}
        } 
        catch (Exception jsonException) {
			Log.i(TAG, "getList parse  error:"+jsonException.getMessage());
			jsonException.printStackTrace();
		}
        return list;  
    }  
}
