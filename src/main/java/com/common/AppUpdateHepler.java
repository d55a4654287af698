/*
 * Checks a remote XML manifest for a newer build of the app and, if the user accepts, downloads
 * the APK in the background with resume support and opens the system installer. checkAppUpdate
 * must run first: it stores the Context and listener in static fields, reads the installed
 * version, then fetches and parses the manifest on an executor thread. Worker threads report their
 * results by posting FLAG_* messages to the static handler. The handler updates the progress
 * notification, builds the update dialog, informs the listener or starts installation. The two
 * AppVersion objects are shared statics, so each new check overwrites the previous result.
 */
package com.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evsavex.common.AppConfig;
import com.evsavex.common.UpdateProgressNotificaion;
import com.evsavex.musicplayer.R;
import com.common.dialog.MAlertDialog;
import com.common.net.HttpUtils;
import com.entity.HttpResponseEntity;
import com.tools.CommonTools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppUpdateHepler {

    /**
     * Values of Message.what passed from the worker threads to the handler, whose switch picks its
     * action from them.
     */
    static final int FLAG_ERROR = -1;// 出现错误
    static final int FLAG_CAN_UPDATE = 0; // 可以更新,弹出更新提示
    static final int FLAG_UPDATE_NOTIFICATION = 1; // 更新进度通知
    static final int FLAG_COMPLETE = 2; // 下载完成
    static final int FLAG_NO_NEW_VERSION = 3; // 不需要更新
    /**
     * Format pattern for the saved APK name, where %s takes the new version name. Version 2.1 is
     * saved as MusicApp客户端-2.1.apk, so a retry for the same version finds the same partial file
     * and resumes it.
     */
    static final String APKNAME = "MusicApp客户端-%s.apk";

    /**
     * currentVersion holds the installed build and newAppVersion the one parsed from the manifest.
     * Both are overwritten on each check and read later by the handler and the dialog.
     */
    static AppVersion currentVersion = new AppVersion();
    static AppVersion newAppVersion = new AppVersion();
    /**
     * Set by checkAppUpdate. The handler uses it to build the dialog and installApk uses it to
     * start the installer, so neither works before a check has run.
     */
    static Context mContext;
    static OnCheckedResultListener callBackListener;
    /**
     * Receives every message posted by the worker threads. msg.obj carries the APK file name for
     * FLAG_COMPLETE and a user-facing text for FLAG_ERROR and FLAG_NO_NEW_VERSION. For progress,
     * arg1 carries the total bytes and arg2 the downloaded bytes.
     */
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_COMPLETE:
                    // 下载完成提示安装
                    UpdateProgressNotificaion.closeNotification();
                    // msg.obj is only the file name, so the cache directory is prefixed to rebuild
                    // the path that downloadApk wrote.
                    installApk(FileHelper.PUBLIC_APP_APK_CACHE_DIR
                            + msg.obj.toString());
                    break;
                case FLAG_ERROR:
                    ToastUtil.showToast(msg.obj.toString());
                    UpdateProgressNotificaion.closeNotification();
                    break;
                case FLAG_UPDATE_NOTIFICATION:
                    // 更新状态栏 maxsize,current);
                    UpdateProgressNotificaion.updateProgress(msg.arg1, msg.arg2);
                    break;
                case FLAG_CAN_UPDATE:
                    /** 有新版本,提示更新 */
                    if (callBackListener != null) {
                        callBackListener.canUpdate(true, "有新版本可更新了");
                    }
                    // Only the positive button gets a listener. It closes the dialog and starts
                    // the download under the name built from APKNAME with the new version name.
                    final MAlertDialog dialog = new MAlertDialog(mContext);
                    dialog.setIcon(R.drawable.dialog_icon_info);
                    dialog.setTitle(R.string.common_update_title);
                    dialog.setContent(newAppVersion.getUpdates());
                    dialog.setNegativeButtonText(R.string.common_update_later);
                    dialog.setPositiveButtonText(R.string.common_update_rightrow);

                    dialog.setPositiveButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String saveName = String.format(APKNAME, newAppVersion.getVersionName());
                            downloadApk(newAppVersion.getUrl(), saveName);
                        }
                    });
                    break;

                // Reached in every case where no update is offered; the reason text is chosen in
                // checkAppUpdate.
                case FLAG_NO_NEW_VERSION:
                    if (callBackListener != null) {
                        callBackListener.canUpdate(false, msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 获取本地应用的版本号和版本名
     * @param context
     * @return
     */
    static boolean getCurrrentVersion(Context context) {
        boolean flag = false;
        PackageManager manager = context.getPackageManager();
        try {
            // Looks up a fixed package name rather than the Context's own package. A
            // NameNotFoundException leaves currentVersion unchanged and the method returns false.
            PackageInfo info = manager.getPackageInfo("com.evsavex.musicplayer", 0);
            currentVersion.setVersionCode(info.versionCode);
            currentVersion.setVersionName(info.versionName);
            flag = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 获取失败时返回 false
        }
        return flag;
    }

    /**
     * 解析版本信息
     * @param updateXml
     * @return
     */
    static boolean analsysUpdateXml(String updateXml) {
        boolean flag = true;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE,防止外部实体注入
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // 解析器不支持该特性时保持默认设置
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(new InputSource(new StringReader(
                    CommonTools.replaceWhiteSpaces(updateXml))));

            // The root element's children are read by position: version code, version name, change
            // notes, then URL. getChildNodes also counts text nodes, so any text between these
            // elements would shift the indexes. The input is passed through replaceWhiteSpaces
            // before parsing.
            NodeList childNodes = document.getChildNodes().item(0)
                    .getChildNodes();
            // A non-numeric code, a missing child (item returns null) or a parse error lands in
            // the catch and yields false. Fields set before the failure keep their new values.
            newAppVersion.setVersionCode(Integer.valueOf(childNodes.item(0)
                    .getTextContent()));
            newAppVersion.setVersionName(childNodes.item(1).getTextContent());
            newAppVersion.setUpdates(childNodes.item(2).getTextContent());
            newAppVersion.setUrl(childNodes.item(3).getTextContent());

        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns the Content-Length of a GET to url without reading the body. It returns -1 when the
     * response is not 200, the server sends no length, or the connection fails.
     */
    private static long getApkSize(final String url) {
        long size = -1;
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");// 设置请求方式,必须大写
            conn.connect();// 发起http请求
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                size = conn.getContentLength(); // 获取文件大小
            } else {
                Log.e("getResponseCode",
                        conn.getResponseCode() + ":" + u.getPath());
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Log.e("getApkSize", e.getMessage());
            }
        }
        return size;
    }

    /**
     * 显示一个新的下载提示
     * @param size
     * @param length
     */
    static void showDownloadNotificaion(int size, int length) {
        // A short CustomNotification is shown and cancelled straight away, then the progress
        // notification opens. When a partial file exists, progress is set at once, e.g. size
        // 4,000,000 and length 1,500,000, instead of starting from zero.
        CustomNotification notification = new CustomNotification(
                mContext, "新的安装包已经开始下载", "下载中");
        notification.showNotice();
        notification.cancelNotification();
        UpdateProgressNotificaion.showNotificaion(); // 显示一个新的通知
        if (length > 0) {// 恢复上次下载
            UpdateProgressNotificaion.updateProgress(size, length);
        }
    }

    /**
     * 检查指定文件的下载进度,用于断点下载
     * @param saveFile
     * @return
     */
    static int getDownloadedLength(String saveFile) {
        File file = new File(saveFile);
        // The partial file's byte count is the resume offset, and a missing file gives 0, which
        // means a fresh download. The int cast assumes the file is under 2 GB.
        return file.exists() ? (int) file.length() : 0;
    }

    /**
     * 下载更新版本Apk,url为远程文件地址
     * @param url
     */
    static void downloadApk(final String url, final String saveName) {
        // Runs on the shared fixed executor so network and file I/O stay off the caller's thread.
        // Results reach the UI as handler messages.
        ExecutorServiceManager.fixedExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg;
                int apkSize = 0;
                int downloadedLength = getDownloadedLength(FileHelper.PUBLIC_APP_APK_CACHE_DIR
                        + saveName);
                apkSize = (int) getApkSize(url);
                // Compares the cached file with the server size. An unknown size reports an error.
                // An equal, non-empty file counts as complete and goes straight to installation.
                // Otherwise the download starts or resumes.
                if (apkSize == -1) {
                    msg = handler.obtainMessage(FLAG_ERROR, "安装包下载失败");
                    msg.sendToTarget();
                } else if (downloadedLength == apkSize && apkSize > 0) {
                    msg = handler.obtainMessage(FLAG_COMPLETE, saveName);
                    msg.sendToTarget();
                } else {
                    // A cached file longer than the server's size cannot be part of this APK, so
                    // it is deleted and the download restarts from byte 0.
                    if (downloadedLength > apkSize) {
                        // 重新下载
                        FileHelper.deleteFile(FileHelper.PUBLIC_APP_APK_CACHE_DIR
                                + saveName);
                        downloadedLength = 0;
                    }
                    // 显示notification
                    showDownloadNotificaion(apkSize, downloadedLength);
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    // A resumed download asks only for the rest of the file. For example,
                    // 1,500,000 cached bytes of 4,000,000 sends the header bytes=1500000-4000000.
                    if (downloadedLength > 0) {
                        // 断点续传:设置信息头
                        get.setHeader("Range", "bytes=" + downloadedLength
                                + "-" + apkSize);
                    }
                    InputStream is = null;
                    RandomAccessFile threadFile = null;
                    try {
                        HttpResponse response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        if (is != null) {
                            // Mode rwd writes each block's content through to the storage device.
                            // The seek places new bytes right after the cached ones, so the file
                            // grows in place.
                            threadFile = new RandomAccessFile(
                                    FileHelper.PUBLIC_APP_APK_CACHE_DIR
                                            + saveName, "rwd");
                            threadFile.seek(downloadedLength);

                            byte[] b = new byte[1024 * 32];
                            int p = 0, lastP = 0, j = 0;
                            while ((j = is.read(b)) != -1) {
                                threadFile.write(b, 0, j);
                                downloadedLength += j;
                                // Progress is posted only when the whole percentage rises, so at
                                // most about 100 messages go out. With apkSize 4,000,000, the
                                // first 32 KB block gives 32768*100/4000000 = 0 and posts nothing;
                                // a message goes out once 40,000 bytes are written.
                                p = downloadedLength * 100 / apkSize;
                                if (p > lastP) {// 更新进度
                                    lastP = p;
                                    msg = handler.obtainMessage(
                                            FLAG_UPDATE_NOTIFICATION, apkSize,
                                            downloadedLength, saveName);
                                    msg.sendToTarget();
                                }
                            }
                            threadFile.close();
                            // Sent only after the stream ends normally. Any exception sends
                            // FLAG_ERROR instead and keeps the partial file, so a later attempt
                            // can resume it.
                            msg = handler.obtainMessage(FLAG_COMPLETE, saveName);
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        Message message = handler.obtainMessage(FLAG_ERROR,
                                "安装包下载出错");
                        message.sendToTarget();
                    } finally {
                        // Covers the exception path; after a normal finish the second close has no
                        // effect, and close errors are ignored.
                        try {
                            if (threadFile != null)
                                threadFile.close();
                            if (is != null)
                                is.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载完成提示安装
     * @param savePath
     */
    public static void installApk(String savePath) {
        // Opening the file with the APK package type starts the system installer; this relies on
        // mContext having been set by checkAppUpdate.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(savePath)),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 异常
            FileHelper.deleteFile(savePath); // 尝试删除安装包,以便重新启动下载
            ToastUtil.showToast("安装APK出错,请重新下载");

        }

    }

    /**
     * Entry point. The installed version is read on the caller's thread, while the manifest fetch,
     * parse and comparison run on the executor. The listener hears true when an update exists. It
     * hears false with a reason when the local version, the fetch or the parse fails, or when the
     * version code is not higher.
     */
    public static void checkAppUpdate(final Context context, OnCheckedResultListener listener) {
        mContext = context;
        callBackListener = listener;
        boolean flag = getCurrrentVersion(context);
        if (!flag) {
            if (callBackListener != null) {
                callBackListener.canUpdate(false, "获取版本失败");
            }
        } else {
            Runnable runable = new Runnable() {
                @Override
                public void run() {
                    HttpResponseEntity responseEntity = HttpUtils.doGet(context, "https://update.example/version.xml");
                    if (responseEntity.isSuccessed()) {
                        boolean canUpdateFlag = analsysUpdateXml(responseEntity
                                .getResponseContent());
                        if (canUpdateFlag) {
                            // Only the integer version codes are compared. Installed 12 against
                            // manifest 13 offers the update, while 13 against 13 or a lower code
                            // reports that the app is current.
                            if (currentVersion.getVersionCode() < newAppVersion
                                    .getVersionCode()) {
                                handler.sendEmptyMessage(FLAG_CAN_UPDATE);
                            } else {
                                Message msg = handler.obtainMessage(FLAG_NO_NEW_VERSION,
                                        "已经是最新版本了");
                                msg.sendToTarget();
                            }
                        } else {
                            Message msg = handler.obtainMessage(FLAG_NO_NEW_VERSION,
                                    "更新文件解析出错");
                            msg.sendToTarget();
                        }
                    } else {
                        Message msg = handler.obtainMessage(FLAG_NO_NEW_VERSION,
                                "更新文件访问出错");
                        msg.sendToTarget();
                    }
                }
            };
            ExecutorServiceManager.fixedExecutorService.execute(runable);
        }
    }

    /**
     * Receives the check result; description is a user-facing text for both outcomes.
     */
    public interface OnCheckedResultListener {
        void canUpdate(boolean canUpdate, String description);
    }
}
