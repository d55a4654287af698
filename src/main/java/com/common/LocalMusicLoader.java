/*
 * Builds lists of local music in two ways: a media store query for indexed audio, or a walk of a
 * directory tree for .mp3 files. scanSdCard asks the media scanner to index a directory and
 * reports progress to a receiver the caller supplies, after which getLocalMusicList can see the
 * new files. Entities from the directory walk carry no id or duration.
 */
package com.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.entity.LocalMusicEntity;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LocalMusicLoader {
	/**
	 * Column order fixes the cursor indices read in getLocalMusicList (0 = _ID through 5 =
	 * ARTIST), so reordering this array means changing those reads too.
	 */
	private static String[] selectedColums = new String[] {
       MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE,
       MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST
   };
	private static String musicQueryFilter = MediaStore.Audio.Media.DURATION + " > ?";
	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR="android.intent.action.MEDIA_SCANNER_SCAN_DIR";
   public static List<LocalMusicEntity> getLocalMusicList(Context context)
   {
	   try {
		   List<LocalMusicEntity> localMusicList= new LinkedList<LocalMusicEntity>();
		       // The selection argument keeps only tracks longer than 30000 ms, so a 29-second
		       // clip is skipped; rows come back sorted by _ID.
		       Cursor cursor = context.getContentResolver().query(
		               MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selectedColums,
		               musicQueryFilter, new String[] { "30000" }, MediaStore.Audio.Media._ID);
		       if(cursor!=null)
		       {
		    	  while (cursor.moveToNext()) {
		    		  LocalMusicEntity enity= new LocalMusicEntity();
		    		  enity.setId(cursor.getInt(0));
		    		  enity.setMusicPath(cursor.getString(1));
		    		  enity.setMusicSize(cursor.getLong(2));
		    		  enity.setMusicName(cursor.getString(3));
		    		  enity.setMusicDuration(cursor.getLong(4));
		    		  enity.setArtist(cursor.getString(5));
		    		  // A media store row can outlive its file, so existence is checked on disk
		    		  // for each row.
		    		  enity.setFileExist(FileHelper.IsFileExist(cursor.getString(1)));
		    		  localMusicList.add(enity);
				  }
		    	  cursor.close();
			  }
		       else
			{
				 // A null cursor and any exception both give null, while a query with no matches
				 // gives an empty list.
				 localMusicList=null;
			}
		       return localMusicList;
	} catch (Exception e) {
		return null;
	}
   }
   
   public static void scanSdCard(Context context,BroadcastReceiver receiver,String filePath)
   {
	   IntentFilter intentfilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);  
	   intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
	   intentfilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
	   // Scanner broadcasts carry a file: URI, and a filter without a data scheme only matches
	   // intents that have no data, so the receiver hears nothing without this line.
	   intentfilter.addDataScheme("file");
	   // The receiver stays registered after this returns; unregistering it is up to the caller.
	   context.registerReceiver(receiver, intentfilter);
	   Intent scanIntent= new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
	   scanIntent.setData(Uri.fromFile(new File(filePath)));
	   context.sendBroadcast(scanIntent);
   }
   
   /**
    * Recurses depth-first into subdirectories and matches only names ending in lowercase ".mp3",
    * so "A.MP3" is skipped. A path that is not a directory yields an empty list.
    */
   public static List<LocalMusicEntity> getScanLocalMusicList(Context context,String path) {  
		  
		  List<LocalMusicEntity> listLocaList= new LinkedList<LocalMusicEntity>();
		  File rootFile = new File(path);  
		  if (rootFile.isDirectory()) {
			  File[] listFiles = rootFile.listFiles();  
			  // listFiles() returns null for directories that cannot be read
			  if (listFiles == null) {
				  return listLocaList;
			  }
			  for (File root : listFiles) {
				  if (root.isDirectory()) {   
					  listLocaList.addAll(getScanLocalMusicList(context, root.getAbsolutePath()));
				  }
				  else
				  {
					  if(root.getName().endsWith(".mp3"))
					  {
						  LocalMusicEntity enity= new LocalMusicEntity();
						  enity.setMusicPath(root.getAbsolutePath());
						  enity.setMusicName(root.getName());
						  enity.setMusicSize(root.length());
						  enity.setFileExist(true);
						  listLocaList.add(enity); 
					  }
				  }
			  } 
		   }
		  return listLocaList;
	 }
}
