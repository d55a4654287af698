/*
 * Shows one zoomable image, loaded by URL into an ImageView wrapped by a PhotoViewAttacher;
 * tapping the photo finishes the host activity. The URL and the optional pid, aid and direction
 * come from the arguments bundle, which onCreate reads. A non-empty URL starts a download in
 * onActivityCreated. Separately, the first time the fragment becomes visible after onCreate, a
 * nonzero aid triggers a request whose reply supplies a second image path to download. Download
 * and progress callbacks are posted through a Handler, so view updates run on the thread that
 * built the fragment.
 */
package com.evsavex.musicplayer.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.common.HttpCallBackHanler;
import com.evsavex.musicplayer.R;
import com.evsavex.musicplayer.base.BaseNormalFragment;
import com.common.JsonHepler;
import com.common.ToastUtil;
import com.common.image.AsyncImageLoader;
import com.common.image.ImageDownloader;
import com.common.image.ImageSize;
import com.common.image.ImageStoreOptions;
import com.common.net.HttpParamCollections;
import com.common.net.HttpUtils;
import com.entity.HttpContentEntity;
import com.entity.HttpErrorType;

import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends BaseNormalFragment {
    private  String mImageUrl;
    private  ImageView  mImageView;  
    private ProgressBar progressBar;  
    private  PhotoViewAttacher mAttacher;  
    /**
     * Set in onCreate and cleared by the first visible hint after it, so the info request runs at
     * most once per onCreate.
     */
    boolean isInited =false;
    AsyncImageLoader loader=AsyncImageLoader.getInstance();
    /**
     * Each is 0 when absent from the arguments, and an aid of 0 suppresses the info request.
     */
    int pid,aid,direction;
    Handler handler=new Handler();
    /**
     * Last bitmap delivered by a finished download; onDestroy recycles it.
     */
    Bitmap showBitMap;
    
    private TextView tvPercent;
    
    /**
     * With only a URL, pid, aid and direction read back as 0, so no info request is made.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {  
        final ImageDetailFragment f = new ImageDetailFragment();  
        final Bundle args = new Bundle();  
        args.putString("url", imageUrl);  
        f.setArguments(args);  
        return f;  
    }  
    
    public static ImageDetailFragment newInstance(String imageUrl,int pid,int aid,int direction) {  
        final ImageDetailFragment f = new ImageDetailFragment();  
        final Bundle args = new Bundle();  
        args.putString("url", imageUrl);  
        args.putInt("pid", pid);  
        args.putInt("aid", aid);  
        args.putInt("direction", direction);
        f.setArguments(args);  
        return f;  
    }  
    
    @Override  
    protected String getFragmentTitle() {  
        return "图片浏览页";  
    }  
    
    /**
     * Clearing mImageView lets a completion callback still queued on the handler see null and skip
     * its view work.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (showBitMap!=null && !showBitMap.isRecycled()) {
			showBitMap.recycle();
			showBitMap=null;
		}
    	mAttacher.cleanup();
    	mImageView=null;
    	System.gc();
    	Log.i("onDestroy", "释放IMAGEVIEW");
    }
    
    @Override  
    public void onResume() {  
        super.onResume();  
    }  
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// Both flags must hold: a visible hint arriving before onCreate, or a second one after it,
    	// does nothing.
    	if (isInited && isVisibleToUser) {
    		isInited = false;
    		if (aid!=0) {
    			Log.e("setUserVisibleHint","获取数据");
    			getCurrentMusicInfor();
    		}
		}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        final Bundle bundle = getArguments();  
        if (bundle != null) {  
            mImageUrl = bundle.getString("url");  
            pid=bundle.getInt("pid", 0);
            aid=bundle.getInt("aid", 0);
            direction=bundle.getInt("direction", 0);
        }  
        isInited = true; 
    }
    
    /**
     * Requests a 480x600 image cached to file but not to memory; the completion and progress
     * listeners both post to the handler before touching views.
     */
    private void startGetImage(String imgUrl){
    	ImageStoreOptions options=new ImageStoreOptions();
    	options.Cache2File=true;
    	options.Cache2Memory=false;
    	ImageSize size=new ImageSize();
    	size.Width=480;
    	size.Height=600;
    	loader.loadImage(imgUrl, mImageView, size, options, new ImageDownloader.onDownloadListener() {
			
			@Override
			public void onDownloadStart(String url) {
			}
			
			@Override
			public void onDownloadError(String url, String message) {
			}
			
			@Override
			public void onDownloadCompleted(String url, final Bitmap bitmap) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						//判断fragment是否已经bind到actiivty
						if (isAdded() && mImageView!=null) {
							showBitMap=bitmap;
							// A new attacher is built over the view that now holds the bitmap, and
							// it keeps the tap listener taken from the old one.
							PhotoViewAttacher.OnPhotoTapListener tapListener = mAttacher.getOnPhotoTapListener();
							mAttacher.cleanup();
							mAttacher = new PhotoViewAttacher(mImageView);
							mAttacher.setOnPhotoTapListener(tapListener);
							tvPercent.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							mAttacher.update();
							if (bitmap!=null) {
								Log.e("onDownloadCompleted",bitmap.getByteCount()+","+bitmap.getWidth()+","+bitmap.getHeight());
							}
							
						}
					}
				});
			}
			
			@Override
			public void onDownloadCancel(String url) {
			}
		},new ImageDownloader.onDownloadProgressListener() {
			
			@Override
			public void onDownloadProgressUpdate(String url, final int position,final int total) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Multiplying before dividing keeps the integer result: position 512 of
						// total 2048 gives 51200/2048 = 25, shown as "25%".
						tvPercent.setText(position*100/total+"%");
					}
				});
				
			}
		});
    }
    
   @Override  
   public View onCreateView(LayoutInflater inflater, ViewGroup container,  
      Bundle savedInstanceState) {  
      // Views and the attacher are created here, before onActivityCreated starts the download that
      // relies on them.
      final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);  
      mImageView=(ImageView) v.findViewById(R.id.image);
      tvPercent=(TextView) v.findViewById(R.id.loading_percent);
      mAttacher = new PhotoViewAttacher(mImageView);  
      mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {  
             @Override  
             public void onPhotoTap(View arg0, float arg1, float arg2) {
            	 getActivity().finish();
             }  
      });  
      progressBar = (ProgressBar) v.findViewById(R.id.loading);  
      return v;  
   }  
  
   @Override  
   public void onActivityCreated(Bundle savedInstanceState) {  
      super.onActivityCreated(savedInstanceState);  
      if (mImageUrl!=null && !TextUtils.isEmpty(mImageUrl)) {
    	  startGetImage(mImageUrl);
      }
   } 
   
   /**
    * Posts pid, aid and direction. On success the reply map gives domainname and imgpath; for
    * example "D" and "/p.jpg" build "D/show/3/p.jpg", which is then downloaded. A failure reply
    * toasts its message, and transport errors are ignored.
    */
   private void getCurrentMusicInfor(){
	   HttpParamCollections collections=new HttpParamCollections();
	   collections.addParams("m", "ao");
	   collections.addParams("pid", pid);
	   collections.addParams("aid", aid);
	   collections.addParams("dir", direction);
	   HttpUtils.doPostAsyn(getActivity(), "http://app.musicservice.example/handle/ProcessHandle.ashx", collections.getParamsString(), new HttpCallBackHanler() {
		
		@Override
		public void onErrorCallBack(HttpErrorType errorType,
				String errorMsg, String interfaceName) {
			
		}
		
		@Override
		public void onRequestCompleteCallBack(HttpContentEntity responseEntity) {
			// Skips the reply once the fragment is no longer attached.
			if (isAdded()) {
				if (responseEntity.isSuccessed()) {
					Map<String, Object> imageInfor=JsonHepler.getMap(responseEntity.getContent());
					if (imageInfor!=null) {
						Integer.parseInt(imageInfor.get("id").toString());
						String finalImgUrl =imageInfor.get("domainname")
								.toString()+"/show/3"+imageInfor.get("imgpath").toString();
						startGetImage(finalImgUrl);
					}
				}else {
					ToastUtil.showToast(responseEntity.getContentMsg());
				}
			}
		}
	});
   }
}
