/*
 * Keeps two lists of domain records (id, name, online flag, percent) keyed by id in static maps,
 * which the getters read and which stay null until loaded. init must run first: it sets the cache
 * directory, builds the two response handlers, then reads the cached music list. If that file is
 * absent, it fetches the music URL instead. A good response is cached as raw JSON, parsed into the
 * map, and the listener is told whether the music list is now non-null. The image map is filled
 * only when processImageHttpData receives a response through getDataAsync.
 */
package com.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.common.interfaces.ICallable;
import com.common.interfaces.ICallback;
import com.common.interfaces.IDomainCallBack;
import com.common.interfaces.IProcessHttpData;
import com.common.interfaces.OnDomainGetDataCallBackListenner;
import com.common.interfaces.OnFileReadCompleted;
import com.common.net.HttpUtils;
import com.entity.DomainEntity;
import com.entity.HttpContentEntity;
import com.entity.HttpResponseEntity;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainHelper {
    static final String DOMAIN_PATH = "/db";
	static final String MUSIC_DOMAIN_FILE = "md.db";
	static final String IMAGE_DOMAIN_FILE = "imd.db";
	static String domainCacheDir;
    static final String TAG="DomainHelper";
    /**
     * Created by initData, so both are null until init has run.
     */
    static IProcessHttpData processMusicHttpData,processImageHttpData;
    static String musicDomainUrl = "http://app.music-service.example/handle/ProcessHandle.ashx?m=a";
    static String imageDomainUrl = "http://app.music-service.example/handle/ProcessHandle.ashx?m=b";
	/**
	 * Hashtable maps from id to entity; null means not loaded, or that the last load failed.
	 */
	static Map<Integer, DomainEntity> musicDomainList,imageDomainList;

    public static void init(Context context,OnDomainGetDataCallBackListenner listenner){
        domainCacheDir=context.getFilesDir().getAbsolutePath();
        // initData must come before the cache read, because a cache miss hands
        // processMusicHttpData to getDataAsync; read earlier, that handler would still be null.
        initData(context);
   	    readCacheDomain(context,MUSIC_DOMAIN_FILE,listenner);
    }
    
    /**************************
     * 初始话一些数据
     * @param context
     */
    private static void initData(final Context context){
    	processMusicHttpData=new IProcessHttpData() {
			@Override
			public void processData(String responseContent) {
				musicDomainList=hanleDomainData(responseContent, context, MUSIC_DOMAIN_FILE);
			}
		};
		processImageHttpData=new IProcessHttpData() {
			@Override
			public void processData(String responseContent) {
				imageDomainList=hanleDomainData(responseContent, context, IMAGE_DOMAIN_FILE);
			}
		};
    }
    
    /****************************
     * 处理域名data
     * @param responseContent
     * @param context
     * @param domainCacheFileName
     */
    private static Map<Integer, DomainEntity> hanleDomainData(String responseContent,Context context,String domainCacheFileName){
    	// Stays null for a null response, a response whose content entity reports failure, or
    	// content that getDomainEntity cannot parse.
    	Map<Integer, DomainEntity> domainListMap=null;
		if (responseContent != null) {
			HttpContentEntity contentEntity = JsonHepler
					.getContentEntity(responseContent);
			if (contentEntity.isSuccessed()) {
				// The raw content is queued for writing before it is parsed, so content that later
				// fails to parse is cached all the same and will be read back on the next init.
				FileHelper.writeToCacheDir(domainCacheFileName,
					contentEntity.getContent());
				domainListMap = getDomainEntity(context, contentEntity.getContent());
			} else {
				// On a server-side failure, the server's message is shown to the user and the map
				// result stays null.
				Toast
						.makeText(context, contentEntity.getContentMsg(),
								Toast.LENGTH_SHORT).show();
			}
		}
		return domainListMap;
    }
    
    /**
     * A failed request passes null on, which sets musicDomainList to null and drops any list
     * loaded earlier. The callback flag is true when the list loaded.
     */
    public static void reInitMusicDomainData(final Context context,final IDomainCallBack callback){
    	getDataAsync(context,musicDomainUrl,new IProcessHttpData() {
			@Override
			public void processData(String responseContent) {
				musicDomainList=hanleDomainData(responseContent, context, MUSIC_DOMAIN_FILE);
				callback.domainInitedCallBack(musicDomainList!=null);
			}
		},null);
    }
	
	/**
	 * Whatever fileName is passed, a hit fills musicDomainList, and a miss always fetches the
	 * music URL. A cache hit makes no network call, so the cached list is used as it is.
	 */
	private static void readCacheDomain(final Context context,String fileName,final OnDomainGetDataCallBackListenner callBackListenner){
		FileHelper.readFileFromCacheDir(fileName, new OnFileReadCompleted() {
			@Override
			public void onFileReadEnded(Object responseData,long lastModifiedTime) {
				if (responseData!=null) {
					musicDomainList = getDomainEntity(context,responseData.toString());
					if(callBackListenner!=null)callBackListenner.callBack(musicDomainList!=null);
				}else {
					getDataAsync(context,musicDomainUrl, processMusicHttpData,callBackListenner);
				}
			}
		});
	}
	
	/**************************************
	 * 异步的去加载域名列表数据
	 * @param context
	 * @param url
	 * @param processHttpHandle
	 */
public static void getDataAsync(final Context context,final String url,final IProcessHttpData processHttpHandle,final OnDomainGetDataCallBackListenner listenner){
		// The GET runs through AsyncTaskUtils.doAsync. Its callback passes the body, or null on
		// failure, to the handler, then reports on musicDomainList.
		Log.i(TAG, "loading music data domain");
		AsyncTaskUtils.doAsync(
				null,
				new ICallable<HttpResponseEntity>() {
					@Override
					public  HttpResponseEntity call() {
						return HttpUtils.doGet(context,url);
					}
				},
				new ICallback<HttpResponseEntity>() {
					@Override
					public void onCallback(HttpResponseEntity pCallbackValue) {
						if (pCallbackValue.isSuccessed()) {
							processHttpHandle.processData(pCallbackValue.getResponseContent());
						}else {
							processHttpHandle.processData(null);
						}
						// This flag always describes the music list, whichever URL and handler
						// were used, so an image fetch also reports music-list state.
						if(listenner!=null)listenner.callBack(musicDomainList!=null);
					}
				}
				);
	}
	
	/**
	 * Expects a JSON array of objects with id, domainname, isonline and percent. For example,
	 * [{"id":3,"domainname":"a","isonline":true,"percent":0.5}] gives {3 → entity}. A repeated id
	 * keeps the later item. One missing or mistyped field discards the whole list and returns
	 * null. "[]" gives an empty but non-null map, which callers count as loaded.
	 */
	static Map<Integer, DomainEntity> getDomainEntity(Context context,String jsonItem) {
        Map<Integer, DomainEntity> domainList=new Hashtable<Integer, DomainEntity>();
		try {
			JSONArray jsonArray = new JSONArray(jsonItem);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				int domainId=item.getInt("id");
				String domainName=item.getString("domainname");
				boolean isOnline=item.getBoolean("isonline");
				// percent is read as a double and narrowed to float.
				float percent=(float) item.getDouble("percent");
				DomainEntity domainEntity=new DomainEntity();
				domainEntity.set_id(domainId);
				domainEntity.set_domain_name(domainName);
				domainEntity.set_isonline(isOnline);
				domainEntity.setPercent(percent);
				domainList.put(domainId, domainEntity);
			}
			return domainList; 
		} catch (JSONException e) {
			Log.i(TAG, "domain parse json error");
		}
		return null;
	}

	public static DomainEntity getMusicDomainEntity(int domainId){
		// Returns null both for an id that is not present and for a list that is not yet loaded.
		return (musicDomainList!=null && musicDomainList.containsKey(domainId))?musicDomainList.get(domainId):null;
	}
	
	public static DomainEntity getImageDomainEntity(int domainId){
		return (imageDomainList!=null && imageDomainList.containsKey(domainId))?imageDomainList.get(domainId):null;
	}
}
