/*
 * Downloads one URL into saveDir/saveFileName on the calling thread and reports size, progress and
 * errors through an IProgressCallBack. Resuming works by reading the existing file's length and
 * asking for the rest with a Range header. The volatile pause and delete flags, set from other
 * threads, end the copy loop between reads. After a pause, call setStatus(false) and then
 * startDownload again to continue from the end of the file.
 */
package com.evsavex.common;

import com.common.interfaces.IProgressCallBack;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器,支持断点续传:暂停后再次startDownload时从临时文件已有的长度继续下载
 */
public class FileDownloader {
	private String url;
	private String saveDir;
	String savFileName;
	private IProgressCallBack callBack;
	private volatile boolean isPause = false;
	private volatile boolean isDelete = false;

	public FileDownloader(String url, String saveDir, String saveFileName, IProgressCallBack callBack) {
		this.url = url;
		this.saveDir = saveDir;
		this.savFileName = saveFileName;
		this.callBack = callBack;
	}

	/**
	 * @param isPause true暂停下载,false恢复(之后再调用startDownload)
	 */
	public void setStatus(boolean isPause) {
		this.isPause = isPause;
	}

	/**
	 * 删除任务:停止下载并删除临时文件
	 */
	public void setDeleteState(boolean isDelete) {
		this.isDelete = isDelete;
		if (isDelete) {
			new File(saveDir, savFileName).delete();
		}
	}

	/**
	 * 在当前线程中下载,进度按已下载的总字节数回调,下载完时等于文件总长度
	 */
	public void startDownload() {
		File file = new File(saveDir, savFileName);
		// A missing file starts at 0 and sends no Range header; an existing file of 120000 bytes
		// asks for bytes=120000-.
		long downloadedLength = file.exists() ? file.length() : 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (downloadedLength > 0) {
				// 断点续传:设置信息头
				conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				downloadedLength = 0;// 服务端返回整个文件,重新下载
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				callBack.onErrorCallBack("下载出错,服务器返回:" + code);
				return;
			}
			// On a 206 reply getContentLength covers only the remaining part, so the total is
			// offset plus that length, e.g. 120000 + 180000 = 300000.
			long fileLength = downloadedLength + conn.getContentLength();
			callBack.onInited(fileLength);
			InputStream is = conn.getInputStream();
			RandomAccessFile threadFile = new RandomAccessFile(file, "rw");
			// setLength cuts off anything past the offset. This matters on a 200 reply, where the
			// offset was reset to 0 and the old content must be overwritten from the start.
			threadFile.setLength(downloadedLength);
			threadFile.seek(downloadedLength);
			byte[] b = new byte[1024 * 32];
			int j = 0;
			while (!isPause && !isDelete && (j = is.read(b)) != -1) {
				threadFile.write(b, 0, j);
				downloadedLength += j;
				callBack.onProgressUpdate(downloadedLength);
			}
			threadFile.close();
			is.close();
			if (isDelete) {
				file.delete();
			} else if (!isPause && downloadedLength != fileLength) {
				callBack.onErrorCallBack("下载中断");
			}
		} catch (Exception e) {
			callBack.onErrorCallBack("下载出错:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
