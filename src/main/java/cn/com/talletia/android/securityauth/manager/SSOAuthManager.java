/*
 * Holds an app's SSO state. The auth data is read and saved through SSOAuthDataFileManager, the
 * gesture lock flag lives in the SSO shared file, and the domain list and current domain live in
 * two SharedPreferences files. The domain flow runs like this: initLocalRegionalList loads the
 * saved list into memory, matchCurrentRegionalAccessURL stores as the current domain the SI and
 * port of the entry whose MC equals the access code, and requestDomainList fetches a newer list,
 * saves it, and matches again from storage.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.http.handler.BaseAsyncHttpResponseHandler;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.securityauth.appservice.SSOAppService;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.http.DomainHttpResponse;
import cn.com.talletia.android.securityauth.http.SSOLoginHttpResponse;
import cn.com.talletia.android.securityauth.model.GlobalConfigEntity;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;
import cn.com.talletia.android.securityauth.model.UserInfo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SSO认证管理基类：认证数据、MOA安装检查及全网云域名（接入码对应的认证服务器）管理。
 * 当前域名保存在 currentDomainSPSI（currentDomainSI、currentDomainPort），
 * 域名列表及其更新时间保存在 domainAP（domainList、lastUpdateTime）。
 */
public class SSOAuthManager {
    private static final String TAG = SSOAuthManager.class.getSimpleName();

    private static final String CURRENT_DOMAIN_SP = "currentDomainSPSI";
    private static final String CURRENT_DOMAIN_SI = "currentDomainSI";
    private static final String CURRENT_DOMAIN_PORT = "currentDomainPort";
    private static final String DOMAIN_SP = "domainAP";
    private static final String DOMAIN_LIST = "domainList";
    private static final String DOMAIN_LAST_UPDATE_TIME = "lastUpdateTime";

    protected Context context;

    /**
     * This is null with the one-argument constructor, which makes the gesture lock key
     * "UseGestureLock_null".
     */
    protected String appId;

    /**
     * Defaults to true; only the three-argument constructor changes it.
     */
    protected boolean isShowDialogFlag = true;

    protected SharedPreferencesUtil sharedUtil;

    protected ResourceUtil resourceUtil;

    /** 本地域名列表，由 initLocalRegionalList 读入 */
    private List<GlobalConfigEntity> regionalList = new ArrayList<GlobalConfigEntity>();

    public SSOAuthManager(Context context) {
        this.context = context;
        sharedUtil = SharedPreferencesUtil.getInstance(context);
        resourceUtil = new ResourceUtil(context);
    }

    public SSOAuthManager(Context context, String appId, boolean isShowDialogFlag) {
        this(context);
        this.appId = appId;
        this.isShowDialogFlag = isShowDialogFlag;
    }

    /**
     * MOA是否已安装
     */
    public boolean hasMOAInstalled() {
        String moaPackageName = SSOAuthConfig.getMoaPackageName();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the return means it is installed.
            context.getPackageManager().getPackageInfo(moaPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "MOA not installed: " + moaPackageName);
            return false;
        }
    }

    /**
     * 读取本地认证数据，没有时返回null
     */
    public SSOAuthResultData readAuthData() {
        // A new SSOAuthDataFileManager is built on each call, so every read goes back to storage;
        // getToken and getUserInfo each do a full read.
        return new SSOAuthDataFileManager(context).readAuthDataFromFile();
    }

    /**
     * 保存登录结果到本地认证数据文件
     */
    public void saveSSOAuthResultData(String userId, SSOLoginHttpResponse loginHttpResponse) {
        SSOAuthResultData authResultData = new SSOAuthResultData();
        authResultData.setUserId(userId);
        authResultData.setToken(loginHttpResponse.getToken());
        authResultData.setCryptoPassword(loginHttpResponse.getCryPass());
        authResultData.setTimestamp(loginHttpResponse.getTS());
        authResultData.setUserInfo(loginHttpResponse.getUIF());
        // A failed save is only logged, so callers of this method cannot tell that it failed.
        if (!new SSOAuthDataFileManager(context).saveAuthDataToFile(authResultData)) {
            Log.w(TAG, "saveSSOAuthResultData fail");
        }
    }

    public String getToken() {
        SSOAuthResultData authResultData = readAuthData();
        return authResultData == null ? null : authResultData.getToken();
    }

    public UserInfo getUserInfo() {
        SSOAuthResultData authResultData = readAuthData();
        return authResultData == null ? null : authResultData.getUserInfo();
    }

    /**
     * 是否使用手势锁（见 SSOAuthConfig.setUseGestureLock）
     */
    public boolean ifUseGestureLock() {
        // The flag is stored per app as an int; 1 means on, and any other value, including the
        // default 0 when nothing is saved, means off.
        return sharedUtil.getInt(SSOAuthConfig.getSsoShareFileName(), "UseGestureLock_" + appId, 0) == 1;
    }

    /**
     * 读入本地保存的域名列表
     */
    public void initLocalRegionalList() {
        // Replaces the in-memory list. Until this runs, the list is empty, so
        // matchCurrentRegionalAccessURL finds no entry and returns the saved current domain.
        regionalList = readLocalRegionalList();
    }

    /**
     * 按接入码从本地域名列表中匹配当前域名并保存，返回请求域名列表所用的地址
     */
    public String matchCurrentRegionalAccessURL(String accessCode, String lastUpdateTime) {
        Log.i(TAG, "matchCurrentRegionalAccessURL accessCode = " + accessCode + " lastUpdateTime = " + lastUpdateTime);
        // lastUpdateTime is only logged. Matching uses the in-memory list, so a list that
        // requestDomainList saves later is not seen here until initLocalRegionalList runs again.
        return matchRegionalAccessURL(accessCode, regionalList);
    }

    /**
     * 按接入码从保存的域名列表中匹配当前域名并保存，不刷新列表
     */
    public String getLocalMatchCurrentRegionalAccessURL(String accessCode) {
        // Reads the stored list afresh instead of using the in-memory copy, which stays unchanged.
        return matchRegionalAccessURL(accessCode, readLocalRegionalList());
    }

    /**
     * 向服务器请求域名列表，成功后保存列表及更新时间，并按接入码重新匹配当前域名
     */
    public void requestDomainList(final String accessCode, String requestDomainUrl, String lastUpdateTime) {
        SSOAppService ssoAppService = new SSOAppService(context);
        // The call is asynchronous: this method returns at once, and the stored list and current
        // domain change later in the callback.
        ssoAppService.getDomainList(requestDomainUrl, lastUpdateTime,
                new BaseAsyncHttpResponseHandler<DomainHttpResponse>(false) {
                    @Override
                    public void onSuccessTrans(DomainHttpResponse responseModelVO) {
                        super.onSuccessTrans(responseModelVO);
                        Log.i(TAG, "requestDomainList onSuccessTrans LUT = " + responseModelVO.getLUT());
                        // Each part is saved only when the response carries it. A response without
                        // AUL keeps the old list even if its LUT updates the time.
                        if (responseModelVO.getAUL() != null) {
                            sharedUtil.addOrModify(DOMAIN_SP, DOMAIN_LIST, JsonUtil.toJson(responseModelVO.getAUL()));
                        }
                        if (responseModelVO.getLUT() != null) {
                            sharedUtil.addOrModify(DOMAIN_SP, DOMAIN_LAST_UPDATE_TIME, responseModelVO.getLUT());
                        }
                        // Matching again from storage updates the saved current domain but not the
                        // in-memory regionalList, and the returned URL is dropped.
                        matchRegionalAccessURL(accessCode, readLocalRegionalList());
                    }

                    @Override
                    public void onFailureTrans(DomainHttpResponse responseModelVO) {
                        super.onFailureTrans(responseModelVO);
                        // On failure the stored list, update time and current domain are left as
                        // they were.
                        Log.w(TAG, "requestDomainList onFailureTrans...");
                    }
                });
    }

    /**
     * 当前域名，未保存时为""
     */
    public String getCurrentUrl() {
        return sharedUtil.getString(CURRENT_DOMAIN_SP, CURRENT_DOMAIN_SI, "");
    }

    /**
     * 当前域名的端口，未保存时为""
     */
    public String getCurrentPort() {
        return sharedUtil.getString(CURRENT_DOMAIN_SP, CURRENT_DOMAIN_PORT, "");
    }

    /**
     * xml/map_sso_config 中配置的MOA包名，没有该配置时返回null
     */
    public static String getMoaPackageNameFromSSOConfigXml(Context context) {
        ResourceUtil objResourceUtil = new ResourceUtil(context);
        // getIdentifier gives 0 when the app has no map_sso_config XML resource, so null is
        // returned without parsing. A file without the sso_moa_package_name entry also gives null.
        int xmlResourceId = objResourceUtil.getResourceIdResNameAndResType("map_sso_config", "xml");
        if (xmlResourceId == 0) {
            return null;
        }
        return objResourceUtil.getResourceHashMap(xmlResourceId).get("sso_moa_package_name");
    }

    public static void setMoaPackageName(String moaPackageName) {
        SSOAuthConfig.setMoaPackageName(moaPackageName);
    }

    private List<GlobalConfigEntity> readLocalRegionalList() {
        // With nothing saved, the default "[]" parses to an empty list. A null result from
        // JsonUtil.fromJson is replaced as well, so callers never get null.
        List<GlobalConfigEntity> list = JsonUtil.fromJson(sharedUtil.getString(DOMAIN_SP, DOMAIN_LIST, "[]"),
                new TypeToken<List<GlobalConfigEntity>>() {
                });
        return list == null ? new ArrayList<GlobalConfigEntity>() : list;
    }

    /**
     * 接入码对应机房标识MC；匹配到时保存其地址SI与端口PN为当前域名，否则保留当前域名
     */
    private String matchRegionalAccessURL(String accessCode, List<GlobalConfigEntity> list) {
        for (GlobalConfigEntity entity : list) {
            // The first entry whose MC equals the access code wins, and entries with a null MC are
            // skipped. For example, with entries whose MC is "A" and "B", access code "B" saves
            // the second entry's SI and port and returns that SI.
            if (entity.getMC() != null && entity.getMC().equals(accessCode)) {
                sharedUtil.addOrModify(CURRENT_DOMAIN_SP, CURRENT_DOMAIN_SI, entity.getSI());
                sharedUtil.addOrModify(CURRENT_DOMAIN_SP, CURRENT_DOMAIN_PORT, entity.getPort());
                return entity.getSI();
            }
        }
        Log.i(TAG, "no domain for accessCode " + accessCode + ", keep " + getCurrentUrl());
        // With no match, including an empty list, storage is left unchanged and the saved current
        // domain or its empty default is returned.
        return getCurrentUrl();
    }
}
