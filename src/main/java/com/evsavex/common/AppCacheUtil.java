/*
 * Runs cache deletion and folder-size calculation on the shared fixed executor and posts the
 * result back through a Handler made in the calling method. The message codes SUCCESS and FAILED
 * select which listener call the handler makes, and a null listener means the result is dropped.
 */
package com.evsavex.common;

import android.os.Handler;
import android.os.Message;

import com.common.ExecutorServiceManager;
import com.common.FileHelper;

public class AppCacheUtil {
    final static int SUCCESS = 1; 
    final static int FAILED = -1;

	public  static  void  clearAppCacheAsync(final OnClearFinishedListener listener) {
		// The no-argument Handler binds to the calling thread's Looper, so these methods must be
		// called from a Looper thread such as the UI thread, where the listener then runs.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg){
				switch (msg.what) {
				case SUCCESS: {
					if(listener != null)
						listener.onFinished(true, msg.obj.toString());
					break;
				}
				case FAILED:{
					if(listener != null)
						listener.onFinished(false, msg.obj.toString());
					break;
				}
				}
			}
		};
		
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The three directories are deleted in order; an exception stops the remaining
					// deletions and reports FAILED.
					FileHelper.deleteFiles(FileHelper.PRIVATE_APP_IMAGES_CACHE_DIR);
					FileHelper.deleteFiles(FileHelper.PRIVATE_APP_DATA_CACHE_DIR);
					FileHelper.deleteFiles(FileHelper.PUBLIC_APP_APK_CACHE_DIR);
					Message msg = handler.obtainMessage(SUCCESS, "清除成功");
					msg.sendToTarget();
				}catch(Exception e){
					Message msg = handler.obtainMessage(FAILED,"未成功完成清除");
					msg.sendToTarget();
				}
			}
		});
	}
	
	
	public interface  OnClearFinishedListener{
		public abstract void onFinished(boolean success,String errorInfo);
	}
	
	
	public  static  void  getFolderSizeAsync(final String path,final OnSizeCalculatedListener listener) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg){
				switch (msg.what) {
				case SUCCESS: {
					if(listener != null)
						listener.onFinished((Long) msg.obj);
					break;
				}
				case FAILED:{
					if(listener != null)
						listener.onFinished(0);
					break;
				}
				}
			}
		};

		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					long fileSize = FileHelper.getFolderFilesSize(path);
					// fileSize is boxed to a Long, which the handler casts back; on failure the
					// listener gets 0 instead.
					Message msg = handler.obtainMessage(SUCCESS, fileSize);
					msg.sendToTarget();
				}catch(Exception e){
					Message msg = handler.obtainMessage(FAILED,"未成功完成清除");
					msg.sendToTarget();
				}
			}
		});
	}
	
	
	public interface  OnSizeCalculatedListener{
		public abstract void onFinished(long size);
	}

}
