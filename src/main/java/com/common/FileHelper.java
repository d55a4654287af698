/*
 * Defines app storage paths under external storage and the private cache, and creates them in a
 * background task when the class loads. It also offers file helpers: synchronous ones for size,
 * delete, existence and move, and pool-based ones for write, read and a second move. Async reads
 * deliver their result through a Handler created at class load, so FileHelper must first be
 * touched on a thread that has a Looper. Cache reads and writes share the PRIVATE_CACHE_DIR
 * prefix, so a name written with writeToCacheDir is found by readFileFromCacheDir.
 */
package com.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.evsavex.common.ContextHelper;
import com.common.interfaces.OnFileReadCompleted;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class FileHelper {
	static Handler handler = new Handler();
    private static final String TAG="FileHelper";
    public final static String SYSTEM_ROOT_DIR=Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Evaluated at class load, so ContextHelper must already hold the application context before
	 * FileHelper is first used.
	 */
	public final static String PRIVATE_CACHE_DIR=ContextHelper.getApplicationContext().getCacheDir().getAbsolutePath();
	public final static String PRIVATE_File_DIR=ContextHelper.getApplicationContext().getFilesDir().getAbsolutePath();
	public final  static String PUBLIC_APP_ROOT_DIR=SYSTEM_ROOT_DIR+"/y2002dj";
	public final static String PUBLIC_APP_SD_DATA_CACHE_DIR=PUBLIC_APP_ROOT_DIR+"/cache";
	public final static String PUBLIC_APP_IMAGES_DIR=PUBLIC_APP_ROOT_DIR+"/images/";
	public final static String PUBLIC_APP_MUSIC_DIR=PUBLIC_APP_ROOT_DIR+"/musics/";  //公共保存目録
	public final static String PUBLIC_APP_MUSIC_CACHE_DIR=PUBLIC_APP_SD_DATA_CACHE_DIR+"/music_cache/"; //音乐下载临时保存目录
	public final static String PUBLIC_APP_APK_CACHE_DIR=PUBLIC_APP_SD_DATA_CACHE_DIR+"/apks_cache/"; //APK下载临时保存目录
	public final static String PRIVATE_APP_IMAGES_CACHE_DIR=PRIVATE_CACHE_DIR+"/image_cache/";  //APP私有图片缓存目录
	public final static String PRIVATE_APP_DATA_CACHE_DIR=PRIVATE_CACHE_DIR+"/data_cache/"; //APP数据缓存目录
	static{
		// Static initialisers run in textual order, so all the path constants are set before the
		// directory-creation task is queued.
		initSysDir();
	}
	
	//初始化SD卡目录
	public static void initSysDir(){
		 ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			 public void run() {
					//系统分区目录
					if(isExternalStorageAvailable()){
						createDirInAppDataDir(PUBLIC_APP_ROOT_DIR);
						createDirInAppDataDir(PUBLIC_APP_SD_DATA_CACHE_DIR);
						createDirInAppDataDir(PUBLIC_APP_IMAGES_DIR);
						createDirInAppDataDir(PUBLIC_APP_MUSIC_DIR);
						createDirInAppDataDir(PUBLIC_APP_MUSIC_CACHE_DIR);
						createDirInAppDataDir(PUBLIC_APP_APK_CACHE_DIR);
						// The private cache subdirectories are created inside the same
						// external-storage check, so without mounted storage they are not created
						// here either.
						createDirInAppDataDir(PRIVATE_APP_IMAGES_CACHE_DIR);
						createDirInAppDataDir(PRIVATE_APP_DATA_CACHE_DIR);
					}
			 }
		 });
	}
	
	/**
	 * Runs on the pool and returns nothing, so the caller cannot learn the outcome. A rename that
	 * returns false and any exception are both dropped. The lock covers only queueing the task,
	 * not the move.
	 */
	public synchronized static void MoveFileTo(final String oldPath,final String newPath,final String fileName,final String newFileName){
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			 public void run() {
				 try { 
					 	File file=new File(oldPath+"/"+fileName);
					 	if(file.exists()){
					 		File newDir=new File(newPath);
		     				if(!newDir.exists())newDir.mkdirs();
					 		File newFile=new File(newPath+"/"+newFileName);
					 		file.renameTo(newFile);
					 	}
				 	} catch (Exception e) {} 
			 }
		});
	}
	
	/**
	 * 取得某目录下所有文件和文件夹总大小
	 * @param path
	 */
	public static long getFolderFilesSize(String path){
		// Sums file lengths recursively; a single file returns its own length. For example, a
		// directory holding a 100-byte file and a subdirectory with a 50-byte file gives 150. A
		// path that does not exist returns 0, because listFiles yields null.
		File fullFile=new File(path);
		long counts=0;
		if (!fullFile.isFile()) {
			File[] files=  fullFile.listFiles();
			if(files==null)return counts;
			for(File fi:files){
				if(fi.isDirectory()){
					counts+=getFolderFilesSize(fi.getAbsolutePath());
				}else{
					 counts+= fi.length();
				}
			}
		}else{
			counts= fullFile.length();
		}
		return counts;
	}
	
	/**
	 * 清空目录文件下文件和文件夹
	 * @param path
	 */
	public static void deleteFiles(String path){
		// Deletes every file in the tree but keeps all directories, including path itself, so the
		// folder structure survives.
		File fullFile=new File(path);
		
		if (fullFile.isFile()) {
			fullFile.delete();
		}else{
			File[] files=  fullFile.listFiles();
			if(files==null)return;
			for(File fi:files){
				if(fi.isDirectory()){
					deleteFiles(fi.getAbsolutePath());
				}else{
					fi.delete();
				}
			}
		}
	}
	
	public static boolean deleteFile(String fullFileName){
		File f=new File(fullFileName);
		return f.delete();
	}
	
	public static boolean IsFileExist(String fullFileName){
		File f=new File(fullFileName);
		return f.exists();
	}

	
	/**
	 * Runs on the caller's thread. newFileName is a full path, and its directory part is the text
	 * up to the last '/'. For example, "/x/musics/a.mp3" creates "/x/musics/" if it is missing.
	 * Returns whether the file was moved.
	 */
	public synchronized static boolean MoveFileTo(final String oldPath,final String fileName,final String newFileName){
		try { 
			File file=new File(oldPath+"/"+fileName);
			if(file.exists()){
				File newDir=new File(newFileName.substring(0, newFileName.lastIndexOf("/")+1));
				if(!newDir.exists())newDir.mkdirs();
				File newFile=new File(newFileName);
				return file.renameTo(newFile);
			}
		} catch (Exception e) {} 
		return false;
	}
	
	/****************************************
	 * 判断SD可用
	 * @return
	 */
	public static boolean isExternalStorageAvailable(){
		// Only the fully mounted state counts, so read-only media is treated as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/***************************************
	 * 创建目录
	 * 如需多线程 请在外层新建线程
	 * @param dir
	 * @return
	 */
	public static boolean createDirInAppDataDir(String dir){
		try {
			  File f=new File(dir);
			  // An existing directory is left as it is; mkdirs creates any missing parents.
			  if(!f.exists()){
				  f.mkdirs();
			  }
			  return true;
		} catch ( Exception e) {
			ToastUtil.showToast("创建程序目录出错");
		}
		return false;
	}
	
	/****************************************************
	 * 在程序目录新建文件
	 * @param fileName
	 * @param writeStr
	 */
	public static void createFileInAppDataDir(final String fileName,final String writeStr){
		// Queued on the pool and returns at once. The file is replaced in full, and its modified
		// time is set after closing so readers can report it.
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File f=new File(fileName);
					FileOutputStream fos = new FileOutputStream(f);
					try {
						fos.write(writeStr.getBytes());
					} finally {
						fos.close();  
					}
					f.setLastModified(new Date().getTime());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Posts to the class-load Handler, so callbacks run on that thread, not on the pool thread
	 * that did the read.
	 */
	static void CallRegisteredListener(final OnFileReadCompleted callBack,final Object obj,final long lastModified){
		handler.post(new Runnable() {
			@Override
			public void run() {
					callBack.onFileReadEnded(obj,lastModified);
			}
		});
	}
	
	/******************************************************
	 * 读取程序目录下指定文件的内容
	 * @param fileName
	 */
	public static void readFileInAppDataDir(final String fileName,final OnFileReadCompleted callBack){
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			 public void run() {
				 try {
					 File f=new File(fileName);
					 // A missing file, like any read error, reports null content with time 0.
					 if(!f.exists()){
						 CallRegisteredListener(callBack,null,0);
					 }else{
						 String res="";
						 FileInputStream fis = new FileInputStream(f);
						 int length = fis.available();   
						 byte [] buffer = new byte[length];    
						 fis.read(buffer);       
						 // The whole buffer is decoded as UTF-8 into one string.
						 res = EncodingUtils.getString(buffer, "UTF-8");
						 fis.close(); 
						 CallRegisteredListener(callBack,res,f.lastModified());
					 }
				 } catch (FileNotFoundException e) {
					 e.printStackTrace();
					 CallRegisteredListener(callBack,null,0);
				 } catch (IOException e) {
					e.printStackTrace();
					CallRegisteredListener(callBack,null,0);
				}
			 }
		 });
	}
	
	public static void readFileInAppDataDirToBitMap(final String fileName,final OnFileReadCompleted callback){
		ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
			 public void run() {
				 try {
					 File f=new File(fileName);
					 if(!f.exists()){
						 CallRegisteredListener(callback,null,0);
					 }else{
						 FileInputStream fis = new FileInputStream(f);
						 // If the stream cannot be decoded, the bitmap is null, yet the real
						 // modified time is still reported.
						 Bitmap bitMap= BitmapFactory.decodeStream(fis);  
						 fis.close(); 
						 CallRegisteredListener(callback,bitMap,f.lastModified());
					 }
				 } catch (FileNotFoundException e) {
					 e.printStackTrace();
					 CallRegisteredListener(callback,null,0);
				 } catch (IOException e) {
					e.printStackTrace();
					CallRegisteredListener(callback,null,0);
				}
			 }
		 });
	}
	
	/******************************************************
	 * 写入内容到缓存目录
	 * @param cacheFileName
	 * @param cacheContent
	 */
	public static void writeToCacheDir(String cacheFileName,String cacheContent){
		// The name is appended directly to PRIVATE_CACHE_DIR, the same way as in
		// readFileFromCacheDir. The write is queued, so a read issued straight after may not yet
		// see it.
		createFileInAppDataDir(PRIVATE_CACHE_DIR+cacheFileName, cacheContent);
	}
	
	/**
	 * 读取一个缓存文件的内容
	 * @param cacheFileName
	 */
	public static void readFileFromCacheDir(String cacheFileName,OnFileReadCompleted callback){
		 readFileInAppDataDir(PRIVATE_CACHE_DIR+cacheFileName,callback);
	} 
}
