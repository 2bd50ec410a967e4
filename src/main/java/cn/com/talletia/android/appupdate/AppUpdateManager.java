/*
 * Asks a server whether a newer version of the running app exists, and gives helpers for the
 * update flow: building APK download URLs, choosing a storage folder and launching the installer.
 * checkNewVersion fills any blank request fields from the package manager and SSO. It then
 * downloads the EMM configuration, and only when that download finishes, whether or not it
 * succeeded, posts the version query. Server address, HTTPS and inner/outer-network choices live
 * in static state on UpdateServerConfig, and the test and external-user flags are static here.
 * Both are therefore shared by every instance, and should be set through config and the setters
 * before checking for updates.
 */
package cn.com.talletia.android.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import cn.com.talletia.android.appupdate.config.UpdateServerConfig;
import cn.com.talletia.android.appupdate.http.LatestVersionHttpRequest;
import cn.com.talletia.android.appupdate.http.LatestVersionHttpResponseHandler;
import cn.com.talletia.android.common.http.IPPort;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.emm.config.EMMConfigManager;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponse;
import cn.com.talletia.android.emm.config.http.EMMConfigHttpResponseHandler;
import cn.com.talletia.android.emm.config.vo.EMMConfigData;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.manager.SSOAuthManager;
import cn.com.talletia.android.securityauth.model.UserInfo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Map;

/**
 * 应用管理类
 */
public class AppUpdateManager {

    /**
     * 日志标签
     */
    private static final String TAG = AppUpdateManager.class.getSimpleName();

    /**
     * 上下文
     */
    private Activity context;

    /**
     * 资源获取工具类
     */
    private ResourceUtil resourceUtil;

    /**
     * 是否为测试环境
     */
    public static boolean IS_TEST_ENVIRONMENT = false;


    /**
     * 是否为外部用户（外部用户不从SSO获取Token）
     */
    private static boolean IS_EXTERNAL_USER = false;

    /**
     * 表： 默认包名
     */
    private String moaPackageName;

    /**
     * EMM 配置管理对象
     */
    private EMMConfigManager emmConfigManager;

    /**
     * 表： 服务器IP端口管理对象
     */
    private UpdateServerConfig updateServerConfig;

    /**
     * 构造方法
     *
     * @param parContext 上下文
     */
    public AppUpdateManager(Activity parContext) {
        // The Activity is kept for package lookups, posting HTTP requests and starting the
        // installer; the three helpers below are all bound to this same Activity.
        this.context = parContext;
        this.resourceUtil = new ResourceUtil(parContext);
        this.emmConfigManager = new EMMConfigManager(parContext);
        this.updateServerConfig = new UpdateServerConfig(parContext);
    }

    /**
     * 检测是否有新版本
     *
     * @param req         查询最新版本请求对象
     * @param respHandler 查询最新版本回应对象
     */
    public void checkNewVersion(final LatestVersionHttpRequest req, final LatestVersionHttpResponseHandler respHandler) {

        // With a missing request or handler the call does nothing and no callback ever fires.
        if (null == req || null == respHandler) {
            return;
        }

        // 设置请求对象到响应方法中
        respHandler.setLatestVersionHttpRequest(req);

        // 如果查询对象包名 为空, 则自动赋值
        if (StringUtil.isEmpty(req.getPackageName())) {
            // Fields are filled only when blank, so values the caller set are never overwritten.
            req.setPackageName(this.getAppPackageName());
        }

        // 如果查询对象当前版本号 为空, 则自动赋值
        if (StringUtil.isEmpty(req.getCurVer())) {
            // May set null here if the package lookup failed, because getAppCurrentVersion returns
            // null on error.
            req.setCurVer(this.getAppCurrentVersion());
        }

        // 如果Handler 中 获取的update 为空则自动赋值给它
        if (respHandler.getAppUpdateManager() == null) {
            // Gives the handler a way back to this manager unless the caller already supplied one.
            respHandler.setAppUpdateManager(this);
        }

        // SSO AuthToken
        if (StringUtil.isEmpty(req.getToken())) {
            // The token must be filled before checkEMMConfigData runs, because the EMM config
            // download sends req.getToken().
            String strToken = null;
            // 如果是 外部用户 则不从 SSO获取Token, 在此赋值为null
            if (!AppUpdateManager.IS_EXTERNAL_USER) {
                // When the external-user flag is set, the request is sent with a null token.
                strToken = this.getSSOToken(req.getAppId());
            }
            req.setToken(strToken);
        }

        // uid
        if (StringUtil.isEmpty(req.getUId())) {
            // Null when SSO has no user info or the lookup fails; getSSOUserID swallows errors.
            req.setUId(this.getSSOUserID(req.getAppId()));
        }


        // 配置下载Handler
        EMMConfigHttpResponseHandler downloadEMMConfigHttpResponseHandler =
                new EMMConfigHttpResponseHandler<EMMConfigHttpResponse>(false) {

                    // Success only logs; the version query waits for onFinish.
                    @Override
                    public void onSuccessTrans(EMMConfigHttpResponse responseModelVO) {
                        super.onSuccessTrans(responseModelVO);
                        Log.i(TAG, "downloadConfig Success");
                    }

                    // Failure also only logs, so a failed config download does not stop the
                    // version check.
                    @Override
                    public void onFailureTrans(EMMConfigHttpResponse responseModelVO) {
                        super.onFailureTrans(responseModelVO);
                        Log.w(TAG, "downloadConfig Failure");
                    }

                    // onFinish runs after both success and failure, which makes it the single
                    // place that sends the version query.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.w(TAG, "downloadConfig onFinish");
                        // 再发查询最新版本的请求
                        HttpManager.post(AppUpdateManager.this.context, req, respHandler);
                    }
                };

        // Logs the request after all auto-filled values are in place.
        Log.i(TAG, "App Update appid = " + req.getAppId() + " ver = " + req.getCurVer()
                + "CommadName = " + req.getCommandName() + " DT = " + req.getDT()
                + " LandId = " + req.getLangId());
        // 先下载EMMConfig 配置, 完成后再发查询最新版本的请求
        checkEMMConfigData(req, downloadEMMConfigHttpResponseHandler);
    }

    /**
     * 设置升级是否基于测试环境
     *
     * @param environmentFlag
     */
    public void setAppUpdateTestEnvironment(boolean environmentFlag) {
        // Static, so the flag applies to every AppUpdateManager, not only this one.
        AppUpdateManager.IS_TEST_ENVIRONMENT = environmentFlag;

    }

    /**
     * 设置升级是否基于外部用户
     *
     * @param isExternalUser true  不从SSO获取token
     */
    public void isExternalUsersAppUpdateEnvironment(boolean isExternalUser) {
        // Static; it is read in checkNewVersion when the token is blank.
        AppUpdateManager.IS_EXTERNAL_USER = isExternalUser;
    }

    /**
     * 下载EMM基础配置文件
     *
     * @param req         查询最新版本请求对象
     * @param respHandler 下载EMMConfig 配置 Handler
     */
    private void checkEMMConfigData(final LatestVersionHttpRequest req, EMMConfigHttpResponseHandler respHandler) {
        // 下载EMMConfig 配置
        this.emmConfigManager.downloadConfig(req.getToken(), req.isServerHttpsFlag(), this.updateServerConfig.getIp(), this.updateServerConfig.getPort(),
                respHandler);

        // The download goes to the IP and port that updateServerConfig currently resolves, so
        // inner/outer network settings must be made before this call.
        Log.i(TAG, "AppUpdate checkEMMConfigData CurrentUrl = " + this.updateServerConfig.getIp() + " CurrentPort = "
                + this.updateServerConfig.getPort());
    }

    /**
     * 取应用存储路径
     *
     * @return
     */
    public File getAppStorage() {
        // Prefers a hidden folder named "." plus the package name on external storage, falling
        // back to the internal files directory only when external storage is null.
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            File path = new File(dir, "." + this.context.getPackageName());
            // If the hidden folder neither exists nor can be created, dir stays at the external
            // storage root.
            if (path.isDirectory() || path.mkdir()) {
                dir = path;
            }
        } else {
            dir = this.context.getFilesDir();
        }
        // Creates any missing directories on the chosen path before it is returned.
        dir.mkdirs();
        return dir.getAbsoluteFile();
    }

    /**
     * 安装
     *
     * @param apkFile
     */
    public void installApk(File apkFile) {
        // Starts the installer from the Activity this manager holds.
        this.installApk(apkFile, this.context);
    }

    /**
     * 安装
     *
     * @param apkFile APK File
     * @param act     Activity
     */
    public void installApk(File apkFile, Activity act) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task, apart from the caller's activity
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Points the view intent at the file with the APK MIME type so the package installer
        // handles it.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        act.startActivity(intent);
    }

    /**
     * 获取应用当前版本
     *
     * @return
     */
    public String getAppCurrentVersion() {
        // Returns null instead of throwing when the package info cannot be read.
        String appVersionName = null;
        try {
            PackageManager pm = this.context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
            appVersionName = pi.versionName;
        } catch (Exception e) {
            Log.e(TAG, "getAppCurrentVersion error");
        }
        return appVersionName;
    }

    /**
     * 获取应用包名
     *
     * @return
     */
    public String getAppPackageName() {
        return this.context.getPackageName();
    }

    /**
     * 根据资源ID 获取相应的描述
     *
     * @param resID 资源id
     * @return
     */
    public String getResourceString(int resID) {
        // Looks the text up through the ResourceUtil, which can be swapped with setResourceUtil.
        return this.resourceUtil.getResourceString(resID);
    }

    /**
     * 设置连接的网络类型
     *
     * @param isInnerNet 是否内网
     */
    public void configConnectionType(boolean isInnerNet) {
        // Changes static UpdateServerConfig state, so every manager sees the new network type.
        UpdateServerConfig.configConnectionType(isInnerNet);

    }

    /**
     * 配置连接内网环境
     */
    public void configToInnerNet() {
        UpdateServerConfig.setInnerNet(true);
    }

    /**
     * 配置连接外网环境
     */
    public void configToOuterNet() {
        UpdateServerConfig.setInnerNet(false);
    }

    /**
     * 获取APK的完整下载URL
     *
     * @param strAppDL APK相对地址
     * @return 返回APK的完整下载URL
     */
    public String getFullApkDownloadUrl(String strAppDL) {

        // Reads the EMM config stored for the current server IP and port; when none exists, the
        // URL is built from the server settings instead.
        EMMConfigData objEMMConfigData = this.emmConfigManager.readEMMConfigDataFromFile(this.updateServerConfig.getIp(), this.updateServerConfig.getPort());
        Log.i(TAG, "AppUpdate getFullApkDownloadUrl CurrentUrl = " + this.updateServerConfig.getIp() + "CurrentPort = "
                + this.updateServerConfig.getPort());
        StringBuffer sbf = new StringBuffer();
        if (null == objEMMConfigData) {
            // 如果EMM Config Data文件中无配置文件内容 则用预定义地址

            Log.i(TAG, "EMMConfigData is null");
            if (UpdateServerConfig.getServerHttpsFlag()) {
                sbf.append("https://");
            } else {
                sbf.append("http://");
            }
            sbf.append(this.updateServerConfig.getIp());
            sbf.append(":");
            sbf.append(this.updateServerConfig.getPort());
            Log.i(TAG, "AppUpdate getFullApkDownloadUrl CurrentUrl = " + this.updateServerConfig.getIp() + "CurrentPort = "
                    + this.updateServerConfig.getPort());
            if (!strAppDL.startsWith("/")) {
                sbf.append("/");
            }
            sbf.append(strAppDL);
        } else {
            try {
                // The JSON dump is wrapped in a catch so a serialization failure only changes how
                // the value is logged.
                Log.i(TAG, "EMMConfigData:" + JSON.toJSONString(objEMMConfigData));
            } catch (Throwable e) {
                Log.i(TAG, "EMMConfigData:" + objEMMConfigData);
            }

            // The base path is picked by the current inner/outer network setting.
            String strPackagePath = objEMMConfigData.getPackagePath(UpdateServerConfig.isInnerNet());
            sbf.append(strPackagePath);
            // A slash is added only when neither side has one, so "base" or "base/" with "x.apk"
            // both become "base/x.apk".
            if (!strAppDL.startsWith("/") && !strPackagePath.endsWith("/")) {
                sbf.append("/");
            }
            sbf.append(strAppDL);
        }
        return sbf.toString();
    }

    /**
     * 根据配置文件设置https标志及内外网的IP、端口
     *
     * @param configXmlResId 配置文件资源ID
     */
    public void config(int configXmlResId) {
        try {
            // Reads the key/value pairs from the given XML resource; an empty or missing map
            // leaves the configuration unchanged.
            Map<String, String> configMap = this.resourceUtil.getResourceHashMap(configXmlResId);
            if (StringUtil.isEmptyObj(configMap)) {
                Log.w(TAG, "config Map is  null");
                return;
            }

            // 设置配置
            UpdateServerConfig.setConfigMap(configMap);

            // 更新服务器的https标志及内外网IP、端口
            String apiServerHttpsFlag = configMap.get("update_server_server_https_flag");
            String apiServerIpOuter = configMap.get("update_server_server_ip_outer");
            String apiServerIpInner = configMap.get("update_server_server_ip_inner");
            String apiServerPortOuter = configMap.get("update_server_server_port_outer");
            String apiServerPortInner = configMap.get("update_server_server_port_inner");
            // All five keys must be present; if any is blank, the IP/port setup is skipped and the
            // earlier server settings stay in force.
            if (StringUtil.isEmpty(apiServerHttpsFlag)) {
                Log.w(TAG, "update_server_server_https_flag is  null  , please config it");
                return;
            }

            if (StringUtil.isEmpty(apiServerIpOuter)) {
                Log.w(TAG, "update_server_server_ip_outer is  null  , please config it");
                return;
            }
            if (StringUtil.isEmpty(apiServerIpInner)) {
                Log.w(TAG, "update_server_server_ip_inner is  null  , please config it");
                return;
            }
            if (StringUtil.isEmpty(apiServerPortOuter)) {
                Log.w(TAG, "update_server_server_port_outer is  null  , please config it");
                return;
            }
            if (StringUtil.isEmpty(apiServerPortInner)) {
                Log.w(TAG, "update_server_server_port_inner is  null  , please config it");
                return;
            }


            IPPort apiServerIpPort = new IPPort(apiServerIpOuter, apiServerIpInner,
                    apiServerPortOuter, apiServerPortInner);
            // Boolean.valueOf is true only for "true", ignoring case; any other text turns HTTPS
            // off.
            boolean apiServerHttpsFlagBoolean = Boolean.valueOf(apiServerHttpsFlag);

            // Applies HTTPS and both inner and outer addresses together as one static setting.
            UpdateServerConfig.configIpPort(apiServerHttpsFlagBoolean, apiServerIpPort);
        } catch (Exception e) {
            // Any error while parsing or applying the config is logged and not rethrown.
            Log.w(TAG, "config error", e);
        }
    }

    /**
     * 获取上下文对象
     *
     * @return
     */
    public Activity getContext() {
        return context;
    }

    /**
     * 设置上下文对象
     *
     * @param context
     */
    public void setContext(Activity context) {
        // Replacing the context does not rebuild the helpers made in the constructor, which stay
        // bound to the old Activity.
        this.context = context;
    }

    /**
     * 获取资源util
     *
     * @return
     */
    public ResourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * 设置资源util
     *
     * @param resourceUtil
     */
    public void setResourceUtil(ResourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
    }

    /**
     * 表： 获取SSO包名
     *
     * @return
     */
    public String getMoaPackageName() {
        // Order of preference: a name set through setMoaPackageName, then the SSO config XML, then
        // SSOAuthConfig.DEFAULT_MOA_PACKAGE_NAME.
        if (StringUtil.isNotEmpty(moaPackageName)) {
            return moaPackageName;
        }
        String strMoaPackageName = SSOAuthManager.getMoaPackageNameFromSSOConfigXml(this.context);
        if (StringUtil.isNotEmpty(strMoaPackageName)) {
            return strMoaPackageName;
        }
        return SSOAuthConfig.DEFAULT_MOA_PACKAGE_NAME;
    }

    /**
     * 表： 设置SSO包名
     *
     * @param moaPackageName 包名
     */
    public void setMoaPackageName(String moaPackageName) {
        this.moaPackageName = moaPackageName;
    }

    /**
     * 获取SSO获取Token
     *
     * @param appID appID
     * @return Token
     */
    public String getSSOToken(String appID) {
        String strToken = null;
        try {
            // Builds a fresh SSOAuthManager on every call; any exception gives a null token.
            strToken = this.getSSOAuthManager(appID).getToken();
        } catch (Exception e) {
            Log.w(TAG, "getSSOToken error", e);
        }
        return strToken;
    }

    /**
     * 获取SSO用户信息
     *
     * @param appID
     * @return
     */
    public UserInfo getSSOUserInfo(String appID) {
        UserInfo objUserInfo = null;
        try {
            // Null when SSO lookup throws, which getSSOUserID then treats as "no user".
            objUserInfo = this.getSSOAuthManager(appID).getUserInfo();
        } catch (Exception e) {
            Log.w(TAG, "getSSOUserInfo error", e);
        }
        return objUserInfo;
    }

    /**
     * 表： 获取SSO用户ID
     *
     * @param appID
     * @return
     */
    public String getSSOUserID(String appID) {
        String strUserID = null;
        try {
            // getSSOUserInfo already catches its own errors; this catch also covers a failing
            // getUID.
            UserInfo objUserInfo = this.getSSOUserInfo(appID);
            if (null != objUserInfo) {
                strUserID = objUserInfo.getUID();
            }
        } catch (Exception e) {
            Log.w(TAG, "getSSOUserID error", e);
        }
        return strUserID;
    }

    /**
     * 获SSO鉴权对象
     *
     * @param appID
     * @return
     */
    public SSOAuthManager getSSOAuthManager(String appID) {
        // A new manager is made for every call, with false passed as its third argument.
        SSOAuthManager objSSOAuthManager = new SSOAuthManager(this.getContext(), appID, false);
        String strMoaPackageName = this.getMoaPackageName();
        if (StringUtil.isNotEmpty(strMoaPackageName)) {
            // The package name goes through a static setter on SSOAuthManager, called after the
            // manager is built, so it is not stored in this instance alone.
            SSOAuthManager.setMoaPackageName(strMoaPackageName);
        }
        return objSSOAuthManager;
    }
}
