/*
 * Keeps one encrypted configuration record per server address and decides when to fetch a fresh
 * one. The downloadConfig overloads read the cached record for an IP and port and either skip the
 * request or send it through HttpManager.post. The response handler then calls
 * saveEMMConfigDataToFile on this manager, which stamps an expiry time and writes the record.
 * Reading and saving agree on the file because both derive its name from the same IP and port
 * through getConfigFileName. The context, resourceUtil and dialog flag are per instance, while the
 * expiry lifetime is static and shared by every instance.
 */
package cn.com.talletia.android.emm.config;

import android.content.Context;
import android.os.Environment;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpRequest;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponse;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponseHandler;
import cn.com.talletia.android.emm.config.vo.EMMConfigData;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.crypto.hash.HashOperator;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EMMConfigManager {
    private static final String TAG = EMMConfigManager.class.getSimpleName();

    /**
     * 配置数据文件所在目录
     */
    private static final String CONFIG_DATA_FILE_DIR = ".cn.com.talletia.emm.config";

    /**
     * 配置数据文件名称后缀
     */
    private static final String CONFIG_DATA_FILE_NAME_SUFFIX = "emm.cfg";

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 获取资源文件的工具类
     */
    private ResourceUtil resourceUtil;
    /**
     * 在向服务器发送http请求过程中是否显示loading框的标志
     */
    protected boolean isShowDialogFlag = false;

    /**
     * Lifetime added to the save time to form a record's expiry stamp: 24 * 60 * 60 * 1000 =
     * 86,400,000 ms, one day. It is static, so setExpTimeMils changes it for every manager, and it
     * only affects records saved after the change.
     */
    private static long expTimeMils = 24 * 60 * 60 * 1000;

    public EMMConfigManager(Context context) {
        super();
        this.context = context;
        resourceUtil = new ResourceUtil(context);
    }

    /**
     * Builds a handler that only adds logging; its onSuccessTrans still calls the inherited one,
     * which saves the data. The cache check runs, because forceDownload is false.
     */
    public void downloadConfig(String Token, boolean serverHttpsFlag, String serverIp, String serverPort) {
        EMMConfigHttpResponseHandler<EMMConfigHttpResponse> respHandler = new EMMConfigHttpResponseHandler<EMMConfigHttpResponse>(
                isShowDialogFlag) {
            @Override
            public void onSuccessTrans(EMMConfigHttpResponse responseModelVO) {
                super.onSuccessTrans(responseModelVO);
                Log.i(TAG, "downloadConfig Success");
            }

            @Override
            public void onFailureTrans(EMMConfigHttpResponse responseModelVO) {
                super.onFailureTrans(responseModelVO);
                Log.w(TAG, "downloadConfig Failure");
            }
        };
        respHandler.setConfigServerIp(serverIp);
        respHandler.setConfigServerPort(serverPort);
        downloadConfig(Token, serverHttpsFlag, serverIp, serverPort, respHandler);
    }

    @SuppressWarnings("rawtypes")
    public void downloadConfig(String Token, boolean serverHttpsFlag, String serverIp, String serverPort,
            EMMConfigHttpResponseHandler respHandler) {
        downloadConfig(Token, serverHttpsFlag, serverIp, serverPort, respHandler, false);
    }

    @SuppressWarnings("rawtypes")
    public void downloadConfig(String Token, boolean serverHttpsFlag, String serverIp, String serverPort,
            EMMConfigHttpResponseHandler respHandler, boolean forceDownload) {
        // With forceDownload the cache is never read. Otherwise a download happens only when no
        // record can be read or the record reports isExpiring.
        if (forceDownload) {
            Log.i(TAG, "EMMConfigData forceDownload = true, try to downloadConfig...");
            downloadConfigData(Token, serverHttpsFlag, serverIp, serverPort, respHandler);
        } else {
            EMMConfigData objEMMConfigData = readEMMConfigDataFromFile(serverIp, serverPort);
            if (null == objEMMConfigData) {
                Log.i(TAG, "EMMConfigData is null, try to downloadConfig...");
                downloadConfigData(Token, serverHttpsFlag, serverIp, serverPort, respHandler);
            } else {
                try {
                    // The inner try keeps a Gson logging failure from skipping the expiry check
                    // below.
                    try {
                        Log.i(TAG, "checkEMMConfigData:" + new Gson().toJson(objEMMConfigData));
                    } catch (Exception e) {
                        Log.i(TAG, "EMMConfigData log error");
                    }
                    if (objEMMConfigData.isExpiring()) {
                        Log.i(TAG, "EMMConfigData is Expiring, try to downloadConfig...");
                        downloadConfigData(Token, serverHttpsFlag, serverIp, serverPort, respHandler);
                    } else {
                        Log.i(TAG, "EMMConfigData is not Expiring, skip download");
                        // No request is sent, so onFinish is called directly on the caller's
                        // thread to signal completion.
                        respHandler.onFinish();
                    }
                } catch (Throwable e) {
                    Log.i(TAG, "checkEMMConfigData  error :" + e.getMessage());
                }
            }

        }

    }

    @SuppressWarnings({"rawtypes"})
    private void downloadConfigData(String Token, boolean serverHttpsFlag, String serverIp, String serverPort, EMMConfigHttpResponseHandler respHandler) {
        EMMConfigHttpRequest req = new EMMConfigHttpRequest(Token, serverHttpsFlag, serverIp, serverPort);
        // The handler needs this manager to save the data in onSuccessTrans. The IP and port set
        // here become the saved record's key, so a later read with the same values finds the file.
        respHandler.setEmmConfigManager(this);
        respHandler.setConfigServerIp(serverIp);
        respHandler.setConfigServerPort(serverPort);
        HttpManager.post(context, req, respHandler);
    }


    /**
     * Returns false for null input or when writing fails. The timestamp is set to now plus
     * getExpTimeMils, formatted with EMMConfigData's date format; with the default, a save at noon
     * yields noon of the next day. A failure while stamping is only logged, and the save still
     * goes ahead.
     */
    public boolean saveEMMConfigDataToFile(EMMConfigData emmConfigData) {
        boolean result = false;
        if (emmConfigData == null) {
            return false;
        }
        try {
            long currentTime = System.currentTimeMillis();
            Date dateExp = new Date(currentTime + getExpTimeMils());
            SimpleDateFormat df = new SimpleDateFormat(EMMConfigData.getConfDataDateFormart());
            emmConfigData.setTimestamp(df.format(dateExp));
            Log.d(TAG, "save emmConfigData:" + JSON.toJSONString(emmConfigData));
        } catch (Throwable e) {
            Log.d(TAG, "save emmConfigData:" + emmConfigData);
        }
        try {
            String strDir = CONFIG_DATA_FILE_DIR;
            // The name comes from the IP and port stored in the record, so they must equal the
            // values later passed to readEMMConfigDataFromFile.
            String strFileName = getConfigFileName(emmConfigData.getConfigServerIp(),
                    emmConfigData.getConfigServerPort());
            String strJson = JsonUtil.toJson(emmConfigData);
            FileStorageManager fm = new FileStorageManager(context);
            result = fm.encryptStringToFile(strDir, strFileName, strJson);
        } catch (Exception e) {
            Log.e(TAG, "saveEMMConfigDataToFile error", e);
        }
        return result;
    }

    /**
     * Returns null when decryption throws or yields null, for example when no file exists for this
     * address. The JSON parse below runs outside the try.
     */
    public EMMConfigData readEMMConfigDataFromFile(String serverIp, String serverPort) {
        String strJson = null;
        try {
            String strDir = CONFIG_DATA_FILE_DIR;
            String strFileName = getConfigFileName(serverIp, serverPort);
            FileStorageManager fm = new FileStorageManager(context);
            strJson = fm.decryptStringFromFile(strDir, strFileName);

        } catch (Exception e) {
            Log.e(TAG, "readEMMConfigDataFromFile readAuthData error");
        }
        if (null == strJson) {
            return null;
        }
        return JsonUtil.fromJson(strJson, EMMConfigData.class);


    }

    private String getConfigFileName(String serverIp, String serverPort) {
        HashOperator hashOpr = new HashOperator();
        hashOpr.setAlgo("sha-1");

        String strIPPort = serverIp + serverPort;
        String strConfigIPPortHash = "";
        if (StringUtil.isNotEmpty(strIPPort)) {
            strConfigIPPortHash = hashOpr.stringToHash(strIPPort);
        }

        return strConfigIPPortHash + "_" + CONFIG_DATA_FILE_NAME_SUFFIX;
    }





    /**
     * 获取应用存储目录
     */
    public File getAppStorage() {
        // Prefers a hidden directory, named "." plus the package name, under external storage. If
        // that directory can neither be found nor created, the external root itself is returned.
        // The internal files directory is used only when external storage returns null. The result
        // of mkdirs is not checked.
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            File appDir = new File(dir, "." + context.getPackageName());
            if (appDir.isDirectory() || appDir.mkdir()) {
                dir = appDir;
            }
        } else {
            dir = context.getFilesDir();
        }

        dir.mkdirs();

        return dir.getAbsoluteFile();
    }

    public String getAppPackageName() {
        return context.getPackageName();
    }

    public String getResourceString(int resID) {
        return resourceUtil.getResourceString(resID);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ResourceUtil getResourceUtil() {
        return resourceUtil;
    }

    public void setResourceUtil(ResourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
    }

    public boolean isShowDialogFlag() {
        return isShowDialogFlag;
    }

    public void setShowDialogFlag(boolean isShowDialogFlag) {
        this.isShowDialogFlag = isShowDialogFlag;
    }

    public static long getExpTimeMils() {
        return expTimeMils;
    }

    public static void setExpTimeMils(long expTimeMils) {
        EMMConfigManager.expTimeMils = expTimeMils;
    }

}
