/*
 * Downloads an app package on a background thread while a horizontal progress dialog shows percent
 * and megabytes, then opens the system installer when the dialog reaches its maximum.
 * startMultiDownload builds the dialog first, then a Runnable creates a MultiDownloadService and
 * calls download with a listener. Each progress callback is posted as a what=1 Message carrying
 * the downloaded byte count to a Handler, which updates the dialog. The service and progressDialog
 * fields are shared by the worker thread, the close button and the handler, and every failure
 * dismisses the dialog and ends in the callback's onHttpError.
 */
package cn.com.talletia.android.http.multi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.File;
import java.net.UnknownHostException;

@SuppressLint("HandlerLeak")
public class MultiDownloadManager {
    private static final String TAG = MultiDownloadManager.class.getSimpleName();

    private MultiDownloadService service;

    private File appsDir;

    private File apkFile;

    private String appUrl;

    private String appName;

    private String appPKSize;

    private String appDL;

    private Drawable appIconDrawable;

    private Context mContext;

    /**
     * Static, so it is shared by every instance. When true, the dialog gets a close button that
     * pauses the service and a pause reports no error; when false, there is no button and a pause
     * reports onHttpError.
     */
    public static boolean IS_APPCENTER_DOWNLOAD_FLAG = true;

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that constructs this manager, not on the download thread.
     */
    private final Handler handler = new MultiDownloadHandler();

    private ProgressDialog progressDialog;

    private MultiDownloadCallBack multiDownloadCallBack;

    public MultiDownloadManager(Context context, String appUrl, File appsDir,
            String appName, String appPKSize, String appDL, File apkFile,
            Drawable appIconDrawable,
            MultiDownloadCallBack multiDownloadCallBack) {
        mContext = context;
        this.appUrl = appUrl;
        this.appsDir = appsDir;
        this.appName = appName;
        this.appPKSize = appPKSize;
        this.appDL = appDL;
        this.apkFile = apkFile;
        this.appIconDrawable = appIconDrawable;
        this.multiDownloadCallBack = multiDownloadCallBack;
    }

    /**
     * The dialog must exist before the thread starts, because the worker calls setMax and dismiss
     * on it. Exceptions are printed and swallowed, so the caller gets no failure signal from this
     * method.
     */
    public void startMultiDownload() {
        try {
            //创建进度条
            progressStart();
            MultiDownloadTask downloadTask = new MultiDownloadTask(appUrl);
            new Thread(downloadTask).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 进度条
     */
    private void progressStart() {
        try {
            ResourceUtil resGetter = new ResourceUtil(mContext);
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(resGetter
                    .getResourceString("common_dialog_title_info"));
            progressDialog
                    .setMessage(resGetter
                            .getResourceString("common_dialog_title_info_downloading"));
            if (appIconDrawable == null) {
                progressDialog.setIcon(resGetter
                        .getResourceDrawable("ic_launcher"));
            } else {
                progressDialog.setIcon(appIconDrawable);
            }
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            if (IS_APPCENTER_DOWNLOAD_FLAG) {
                progressDialog.setButton(resGetter
                        .getResourceString("common_close"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Only sets a flag; the download listener sees it on its next
                                // progress callback, dismisses the dialog and stops posting
                                // updates.
                                service.isPause = true;
                            }
                        });
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final class MultiDownloadTask implements Runnable {

        public MultiDownloadTask(String downloadUrl) throws Exception {
        }

        public void run() {
            try {
                // Construction may fail on host lookup or for another reason. Both catch blocks
                // dismiss the dialog, report onHttpError and return, so download is never called.
                service = new MultiDownloadService(appUrl, appsDir, appName,
                        appDL, 1, mContext);
                // A maximum of 100 matches the percentage the handler computes, and the handler's
                // completion check compares progress against this value.
                progressDialog.setMax(100);
            }
            catch (UnknownHostException e1) {
                progressDialog.dismiss();
                e1.printStackTrace();
                onHttpError();
                return;
            }
            catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                onHttpError();
                return;
            }
            try {
                service.download(new MultiDownloadListener() {
                    public void onDownload(int downloaded_size) {
                        // Once paused, every later callback dismisses the dialog again and returns
                        // without posting a progress message.
                        if (service.isPause) {
                            progressDialog.dismiss();
                            if (!IS_APPCENTER_DOWNLOAD_FLAG) {
                                onHttpError();
                            }
                            return;
                        }
                        Log.d(TAG, "【Total Size】 ：downloaded_size = "
                                + downloaded_size);
                        // what=1 selects the only handled case in MultiDownloadHandler, and the
                        // "size" key must match the key it reads.
                        Message message = new Message();
                        message.what = 1;
                        message.getData().putInt("size", downloaded_size);
                        handler.sendMessage(message);
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                onHttpError();
            }
        }
    }

    private final class MultiDownloadHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ResourceUtil resGetter = new ResourceUtil(mContext);
                    int downloaded_size = msg.getData().getInt("size");
                    // The float cast avoids integer division, which would give 0 until the
                    // download finished. Example: 2,500,000 of 10,000,000 bytes gives 0.25 * 100 =
                    // 25; the cast back to int truncates, so 99.9% shows 99.
                    int result = (int) (((float) downloaded_size / service.fileSize) * 100f);
                    // 主界面进度条
                    progressDialog.setProgress(result);

                    // appPKSize must be a numeric string in megabytes. The shown downloaded size
                    // is derived from the percentage, not from bytes. Example: "12.5" at 40% gives
                    // 40 * 12.5 / 100 = 5.00.
                    float fPKSize = Float.valueOf(appPKSize);
                    float fDownloadedSize = (result * fPKSize) / 100f;
                    String strDownloadedSize = String.format("%.2f",
                            fDownloadedSize);
                    String newMsg = resGetter
                            .getResourceString("common_dialog_title_info_downloading")
                            + "\n"
                            + resGetter
                                    .getResourceString("common_downloading_file_size_text_lable")
                            + appPKSize
                            + " M \n"
                            + resGetter
                                    .getResourceString("common_downloading_downloaded_file_size_text_lable")
                            + strDownloadedSize + " M";

                    // 主界面进度条
                    progressDialog.setMessage(newMsg);
                    // Because of truncation, install starts only when downloaded_size reaches
                    // service.fileSize exactly, giving progress 100.
                    if (progressDialog.getMax() == progressDialog.getProgress()) {
                        progressDialog.dismiss();
                        installApk(apkFile, mContext);
                    }

                    Log.d(TAG, "Multi Download info ： downloaded_size = "
                            + downloaded_size + " result = " + result
                            + " progressBar.getMax() = "
                            + progressDialog.getMax()
                            + " progressBar.getProgress() = "
                            + progressDialog.getProgress());
                    break;

                default:
                    break;
            }
        }
    }

    public void installApk(File apkFile, Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity. The
        // package-archive MIME type routes the file URI to the system package installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    protected void onHttpError() {
        // In run's failure paths this is reached on the download thread, so the callback's
        // onHttpError runs on that thread rather than on the handler's.
        multiDownloadCallBack.onHttpError();

    }

}
