/*
 * Pairs an application context with a SharedPreferencesUtil to read stored SSO address settings
 * and the app's version name. It also clears local databases and directories through
 * FileStorageManager. It throttles SSO checks with a timestamp kept under "ssoCheckSP". The
 * constructor sets sharedUtil first, because every getter reads it. isSSOExpiring compares the
 * stored timestamp with the current time and rewrites it on expiry, so each true result starts a
 * new 30-second window.
 */
package cn.com.talletia.android.securityauth.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;

public class SecurityAuthUtils {
	
    private static final String TAG = SecurityAuthUtils.class.getSimpleName();
    private SharedPreferencesUtil sharedUtil;
    private Context mContext;
    
    /**
     * <p>构造函数</p>
     *
     * @param ctx application's context
     */
    public SecurityAuthUtils(Context ctx){
        mContext = ctx;
        // initSharedPreferences assigns the field itself, and its return value is stored into the
        // same field again.
        sharedUtil = initSharedPreferences();
    }
    
    /**
     * <p>删除app本地数据库</p>
     *
     * @param databaseName 数据库名
     * @return 成功标识
     */
    public boolean deleteAppLocalDatabases(String databaseName) {
        // A fresh FileStorageManager is built per call, so no storage state is kept between calls.
        FileStorageManager fsm = new FileStorageManager(mContext);
        return fsm.deleteAndroidDatabases(databaseName);
    }
    
    /**
     * <p>删除app本地文件目录数据</p>
     *
     * @param dir 目录
     * @return 成功标识
     */
    public boolean deleteAppLocalDir(String dir){
        FileStorageManager fsm = new FileStorageManager(mContext);
        return fsm.clearLocalDirectoryData(dir);
    }
    
    /**
     * 初始化SharedPreferencesUtil
     *
     * @return SharedPreferencesUtil
     */
    public SharedPreferencesUtil initSharedPreferences(){
        sharedUtil = SharedPreferencesUtil.getInstance(mContext);
        return sharedUtil;
    }
    
    /**
     * moa安装包名
     *
     * @return String
     */
    public String getSSOAuthLoginMoaPN(){
        return sharedUtil.getString("ssoAuthLoginAddressSP","ssoAuthLoginMoaPN","");
    }
    

    /**
     * moa服务IP
     *
     * @return String
     */
    public String getSSOAuthLoginIp(){
        return sharedUtil.getString("ssoAuthLoginAddressSP","ssoAuthLoginIp","");
    }
    

    /**
     * moa服务PORT
     *
     * @return String
     */
    public String getSSOAuthLoginPort(){
        // The port falls back to "80" when nothing is stored, while the package name and IP fall
        // back to "".
        return sharedUtil.getString("ssoAuthLoginAddressSP","ssoAuthLoginPort","80");
    }
    
    /**
     * moa是否使用https的标记
     *
     * @return boolean
     */
    public boolean getSSOAuthLoginProtocolFlag(){
        String httpsFlag = sharedUtil.getString("ssoAuthLoginAddressSP","ssoLoginisHttpsProtocol","false");
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other stored
        // text, including the default "false", gives false.
        return Boolean.parseBoolean(httpsFlag);
    }

    /**
     * 获取当前版本号
     *
     */
    public String getAppVersion() {
        String appVersionName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            appVersionName = StringUtil.isNotEmpty(pi.versionName) ? pi.versionName : "";
        } catch (Throwable e) {
            Log.w(TAG,"getAppVersion error",e);
        }
        return appVersionName;
    }

    /**
     * 时间比较是否过时 状态设置
     * @return 返回比较结果
     */
    public boolean isSSOExpiring(){
        boolean isExpiring = false;
        try {
            long time1 = getSSOOldCurrentTime();
            long time2 = System.currentTimeMillis();
            // Example: stored 1,000,000 and now 1,040,000 gives 40,000, which exceeds 30,000, so
            // the result is true and 1,040,000 is saved. A call ten seconds later gives 10,000 and
            // returns false.
            long diffMilSecs = time2 - time1;

            Log.i(TAG, "sso diffMilSecs2: "+time2);
            Log.i(TAG, "sso diffMilSecs1: "+time1);
            Log.i(TAG, "sso diffMilSecs: "+String.valueOf(diffMilSecs));

            // 超过30秒视为过时
            if(diffMilSecs > 30000L){
                isExpiring = true;
                setSSOCurrentTime(String.valueOf(time2));
            }
        } catch (Exception e) {
            // Any exception, such as stored text that is not a number, counts as expiring; the
            // stored time is not rewritten on this path.
            isExpiring = true;
            Log.e(TAG, "parse  Date Exception",e);
        }
        return isExpiring;
    }


    /**
     * 获取SSO记录时间.
     *
     * @return long
     */
    @SuppressLint("UseValueOf")
    private long getSSOOldCurrentTime()
    {
        long oldCurrentTime = 0;
        // Refreshes sharedUtil from SharedPreferencesUtil.getInstance before reading.
        initSharedPreferences();
        // The default "0" means the first check on a fresh install sees the whole epoch time as
        // the difference and expires.
        oldCurrentTime = new Long(sharedUtil.getString("ssoCheckSP","ssoCurrentTime","0"));
        return oldCurrentTime;
    }

    /**
     * 设置SSO当前时间
     *
     * @param SSOCurrentTime 返回时间
     */
    private  void setSSOCurrentTime(String SSOCurrentTime)
    {
        initSharedPreferences();
        saveSSOCurrentTime(SSOCurrentTime);
    }


    /**
     * 保存SSO当前时间
     *
     */
    private  void saveSSOCurrentTime(String NaviCurrentTime)
    {
        // Writes the same "ssoCheckSP"/"ssoCurrentTime" pair that getSSOOldCurrentTime reads.
        sharedUtil.addOrModify("ssoCheckSP","ssoCurrentTime",NaviCurrentTime);
    }
}
