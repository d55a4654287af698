/*
 * Converts between the playback, download and local-file music records. Each method returns null
 * for null input and copies only the fields it sets explicitly.
 */
package com.common;

import com.evsavex.common.TempFileNameHanlder;
import com.entity.DownloadMusicEnity;
import com.entity.LocalMusicEntity;
import com.entity.MusicBasicEntity;

public class EntityFactory {
	public static DownloadMusicEnity getDownloadingEnityFromMusicEntity(MusicBasicEntity musicBasicEntity) {
		if (musicBasicEntity == null) {
			return null;
		}
		DownloadMusicEnity enity=new DownloadMusicEnity();
		enity.setMusicId(musicBasicEntity.getId());
		enity.setMusicName(musicBasicEntity.getSongName());
		enity.setMusicUrl(musicBasicEntity.getMusicUrl());
		enity.setDomainId(musicBasicEntity.getDomainId());
		enity.setNickName(musicBasicEntity.getNickName());
		// The save path is the public music directory plus the sanitised song name plus ".mp3".
		// For example, "A/B" becomes ".../musics/A_B.mp3", and a null name yields "null.mp3"
		// through string concatenation. Two songs with the same name map to the same path.
		enity.setSavePath(FileHelper.PUBLIC_APP_MUSIC_DIR+toFileName(musicBasicEntity.getSongName())+".mp3");  //保存在共有文件目录
		// The download writes under this temp name in the music cache directory, and the progress
		// callback later moves the file from there to the save path.
		enity.setTempSaveFileName(TempFileNameHanlder.getRandomTempName(musicBasicEntity.getId()));
		return enity;
	}
	
	private static String toFileName(String name) {
		// Only the two path separators are replaced, so a name cannot add directory levels; all
		// other characters are kept.
		return name == null ? null : name.replace('/', '_').replace('\\', '_');
	}
	
	public static MusicBasicEntity getMusicEntityFromDownloadEnity(DownloadMusicEnity downloadEntity){
		if (downloadEntity == null) {
			return null;
		}
		MusicBasicEntity musicBasicEntity = new MusicBasicEntity();
		musicBasicEntity.setId(downloadEntity.getMusicId());
		musicBasicEntity.setSongName(downloadEntity.getMusicName());
		musicBasicEntity.setHeadPic(downloadEntity.getHeadpic());
		musicBasicEntity.setOwnerId(downloadEntity.getOwnerId());
		// The music URL becomes the local save path, so playback of a downloaded item reads the
		// saved file.
		musicBasicEntity.setMusicUrl(downloadEntity.getSavePath());
		musicBasicEntity.setDomainId(downloadEntity.getDomainId());
		musicBasicEntity.setNickName(downloadEntity.getNickName());
		musicBasicEntity.setDownload(true);
		
		return musicBasicEntity;
	}
	
	public static MusicBasicEntity getMusicEntityFromLocalMusicEntity(LocalMusicEntity localMusicEntity){
		if (localMusicEntity == null) {
			return null;
		}
		MusicBasicEntity musicBasicEntity = new MusicBasicEntity();
		musicBasicEntity.setId(localMusicEntity.getId());
		musicBasicEntity.setMusicUrl(localMusicEntity.getMusicPath());
		musicBasicEntity.setNickName(localMusicEntity.getArtist());
		musicBasicEntity.setSongName(localMusicEntity.getMusicName());
		// Local entries get no domain id, only the local flag.
		musicBasicEntity.setIsLocalMusic(true);
		return musicBasicEntity;
	}
}
