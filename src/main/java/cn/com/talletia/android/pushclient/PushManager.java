/*
 * Keeps one shared instance per process that loads push server settings from an XML resource into
 * PushConfig, starts and stops the push service through an intent tagged with the configured
 * environment, and keeps app registrations (user id, app id, package name) in an encrypted JSON
 * file. Each registration change reads the whole list from the file, edits it, writes it back and
 * then reloads the static cache pushAppRegList. checkPushMessage uses that cache to match an
 * incoming message to a registered, installed app. The file name is built from the master app id
 * and environment in PushConfig, so config must have stored them before reads and writes reach the
 * intended file. Two background tasks drop registrations whose package is no longer installed and
 * mark registrations as synced from server feedback.
 */
package cn.com.talletia.android.pushclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import cn.com.talletia.android.common.asynctask.AsyncTaskManager;
import cn.com.talletia.android.common.asynctask.BaseAsyncTask;
import cn.com.talletia.android.common.asynctask.BaseAsyncTaskResult;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.DateUtil;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.pushclient.biz.appreg.resp.RegAppFeedbackContent;
import cn.com.talletia.android.pushclient.config.PushConfig;
import cn.com.talletia.android.pushclient.constants.PushConstants;
import cn.com.talletia.android.pushclient.model.CheckPushMessageResult;
import cn.com.talletia.android.pushclient.model.PushAppReg;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.resource.util.ResourceUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();
    /**
     * Set by the constructors to the application context; setContext can later replace it with an
     * Activity, and every file, service and package lookup here uses whichever is current.
     */
    private Context mContext;
    private ResourceUtil resourceUtil;
    /**
     * Resource id of the push server XML, either looked up by name in the one-argument constructor
     * or passed in; changing it later does not re-run config.
     */
    private int pushServerConfXmlId;

    /**
     * Directory passed to FileStorageManager; the file inside it is named by getRegConfigFileName.
     */
    private static final String CONFIG_DATA_FILE_DIR = ".cn.com.talletia.emm.push.config";
    private static final String CONFIG_DATA_FILE_NAME_SUFFIX = "push.cfg";

    /**
     * Created lazily by the first getInstance call and reused for the rest of the process.
     */
    private static PushManager instance;
    /**
     * Static cache read by checkPushMessage. It stays null until refreshCacheRegList runs, and it
     * becomes null again whenever readAppRegData finds no usable data.
     */
    private static List<PushAppReg> pushAppRegList;

    // push channel's heart beat interval.
    private static long heartbeatInterval = 3 * 60 * 1000;

    /**
     * Only the first call creates the instance. Later calls return it whatever context is passed,
     * and the application context is stored so the singleton does not hold on to an Activity.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The XML id is used only when this call creates the instance; if getInstance(context) ran
     * first, the id given here is ignored and the default resource's settings stay in effect.
     */
    public static PushManager getInstance(Context context, int pushServerConfXmlId){
        if (instance == null) {
            instance = new PushManager(context.getApplicationContext(),pushServerConfXmlId);
        }
        return instance;
    }


    /**
     * Looks up the resource named map_push_server_config of type xml, then loads it through
     * config.
     */
    private PushManager(Context context) {
        mContext = context;
        resourceUtil = new ResourceUtil(context);
        pushServerConfXmlId = resourceUtil.getResourceIdResNameAndResType("map_push_server_config", // resource XML name
                "xml"); // resource XML file ext.

        config(pushServerConfXmlId);
    }

    /**
     * Same as the other constructor, except that the caller chooses the XML resource.
     */
    private PushManager(Context context,int pushServerConfXmlId) {
        mContext = context;
        resourceUtil = new ResourceUtil(context);
        this.pushServerConfXmlId = pushServerConfXmlId;
        config(pushServerConfXmlId);
    }


    /**
     * Stop and start build the same intent, so the stop targets the service that the following
     * start launches again.
     */
    public void restartPushService() {
        Log.d(TAG, "restartPushService");
        stopPushService();
        startPushService();
    }

    /**
     * start push server
     */
    public void startPushService(){
        // The service is addressed by action string only, with the environment added as an intent
        // category when it is non-empty.
        Log.d(TAG, "startPushService");
        // every push service instance could be pass a  push env flag to connect to specify server.
        Intent pushServiceIntent=new Intent("cn.com.talletia.emm.push.service.action.PUSH_SERVICE");
        // Reads the environment stored by config; if config returned early, this is whatever
        // PushConfig held before.
        String strEnv = getPushEnv();
        if(StringUtil.isNotEmpty(strEnv)){
            pushServiceIntent.addCategory(strEnv);
        }

        mContext.startService(pushServiceIntent);
    }

    /**
     * stop push server
     */
    public void stopPushService(){
        // Builds the same action and category as startPushService so that stopService matches the
        // started service.
        Log.d(TAG, "stopPushService");
        // every push service instance could be pass a  push env flag to connect to specify server.
        Intent pushServiceIntent=new Intent("cn.com.talletia.emm.push.service.action.PUSH_SERVICE");
        String strEnv = getPushEnv();
        if(StringUtil.isNotEmpty(strEnv)){
            pushServiceIntent.addCategory(strEnv);
        }

        mContext.stopService(pushServiceIntent);
    }


    /**
     * These getters read PushConfig's static state, so every caller sees the values from the last
     * successful config.
     */
    public String getPushServerUrl(){
        return PushConfig.getPushServerUrl();
    }

    public String getPushServerInnerNetUrl(){
        return PushConfig.getPushServerInnerNetUrl();
    }
    public String getPushServerOuterNetUrl(){
        return PushConfig.getPushServerOuterNetUrl();
    }

    public String getPushEnv(){
        return PushConfig.getPushEnv();
    }

    public String getPushMasterAppId(){
        return PushConfig.getPushMasterAppId();
    }

    public String getPushReceiveAppId(){
        return PushConfig.getPushReceiveAppId();
    }




    /**
     * Delegates to PushConfig, which records whether the inner or outer network is in use;
     * configToInnerNet and configToOuterNet set that flag directly.
     */
    public void configConnectionType(boolean boolIfInnerNet){
        PushConfig.configConnectionType(boolIfInnerNet);
    }

    public void configToInnerNet(){
        PushConfig.setInnerNet(true);
    }
    public void configToOuterNet(){
        PushConfig.setInnerNet(false);
    }

    /**
     * config push server connection settings.
     * @param configXmlResId config Xml resource id
     */
    public void config(int configXmlResId){
        try{

            Log.d(TAG, "config start...");

			/*
			 * read resource xml file from
			 * res/xml/map_push_server_config.xml
			 */
            Map<String,String> configMap = resourceUtil.getResourceHashMap(configXmlResId);

            Log.d(TAG, "config configMap:" + JsonUtil.toJson(configMap));

            // An empty or missing map stops here, before anything is stored in PushConfig.
            if(StringUtil.isEmptyObj(configMap)){
                Log.w(TAG,"config Map is  null");
                return;
            }
            // The raw map is stored before the required keys are checked, so PushConfig keeps it
            // even when a later check returns early.
            PushConfig.setConfigMap(configMap);

            String  pushServerUrlOuter = configMap.get("push_server_url_outer");
            String pushServerUrlInner = configMap.get("push_server_url_inner");
            String pushEnv = configMap.get("push_env");
            String pushReceiveAppId = configMap.get("push_receive_app_id");

            String pushMasterAppId = configMap.get("push_master_app_id");

            // The five required keys are checked in order, and the first empty one logs a warning
            // and returns. For example, push_env set but push_master_app_id empty leaves all five
            // PushConfig values unchanged.
            if(StringUtil.isEmpty(pushEnv)){
                Log.w(TAG,"push_env is  null , please config it");
                return;
            }
            if(StringUtil.isEmpty(pushServerUrlOuter)){
                Log.w(TAG,"push_server_url_outer is null , please config it");
                return;
            }
            if(StringUtil.isEmpty(pushServerUrlInner)){
                Log.w(TAG,"push_server_url_inner is null , please config it");
                return;
            }
            if(StringUtil.isEmpty(pushReceiveAppId)){
                Log.w(TAG,"push_receive_app_id is  null , please config it");
                return;
            }

            if(StringUtil.isEmpty(pushMasterAppId)){
                Log.w(TAG,"push_master_app_id is  null , please config it");
                return;
            }

            // These values are stored only after all five keys have passed the checks.
            PushConfig.setPushEnv(pushEnv);
            PushConfig.setPushServerOuterNetUrl(pushServerUrlOuter);
            PushConfig.setPushServerInnerNetUrl(pushServerUrlInner);
            PushConfig.setPushReceiveAppId(pushReceiveAppId);
            PushConfig.setPushMasterAppId(pushMasterAppId);

            Log.d(TAG, "config finish...");
        }catch (Exception e) {
            // Every exception is logged and swallowed, so a bad config never makes the
            // constructors throw.
            Log.w(TAG, "config error",e);
        }
    }



    /**
     * register push push application.
     * @param con applicatio context
     * @param userId 	current user id (not device id)
     * @return
     * 	true is success ,else false.
     */
    public synchronized boolean register(Context con ,String userId){
        // The app id comes from push_receive_app_id in the config, and the package name comes from
        // the given context.
        String appId = getPushReceiveAppId();// read from config file
        String packageName = con.getPackageName();
        return register(userId,appId,packageName);
    }



    public synchronized boolean unregister(Context con ,String userId){
        String appId = getPushReceiveAppId();// read from config file
        String packageName = con.getPackageName();
        return unregister(userId,appId,packageName);

    }

    /**
     * register a push application (default :current application)
     * @param userId 	current user id (not device id)
     */
    public synchronized boolean register(String userId){
        // Uses the stored context's package. The service is started on every true result,
        // including when the registration already existed and nothing was written.
        boolean isRegisterSucc = register(mContext,userId);
        if (isRegisterSucc) {
            Log.i(TAG, "new app isRegisterSucc...");
            startPushService();
        }

        return isRegisterSucc;
    }

    /**
     * cancel register a push application (default :current application)
     * @param userId 	current user id (not device id)
     */
    public synchronized boolean unregister(String userId){
        return unregister(mContext,userId);
    }



    /**
     * Needs a non-empty user id, app id and package name; an exact match already on file returns
     * true without writing anything.
     */
    public synchronized boolean register(String userId ,String appId ,String packageName) {
        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(appId) || StringUtil.isEmpty(packageName)){
            Log.d(TAG,"register app null error : "
                    +"userId = "+userId
                    +" appId = "+appId
                    +" packageName = "+packageName);
            return false;
        }
        List<PushAppReg> lstReg = readAppRegData();
        // A stored file that can't be read is not overwritten, so its other registrations stay.
        if(lstReg == null && FileStorageManager.getFile(CONFIG_DATA_FILE_DIR, getRegConfigFileName()).exists()){
            Log.d(TAG,"register app read error, packageName = "+packageName);
            return false;
        }
        // Covers both a null result with no file on disk and an empty stored list.
        if(StringUtil.isEmptyObj(lstReg)){
            lstReg = new ArrayList<PushAppReg>();
        }

        boolean hasRegister = hasRegister(userId,appId, packageName, lstReg);
        Log.d(TAG,"appId = "+appId
                +"userId = "+userId
                +"packageName = "+packageName
                + "hasRegister = "+hasRegister);
        if(hasRegister == true){
            Log.d(TAG,"register hasRegister"
                    +" app appId = "+appId
                    +" packageName = "+packageName
                    + " result = "+true);
            return true;
        }

        // Before the new entry is added, every entry with the same package is removed, whatever
        // its user or app id. For example, [(u1,A,p)] followed by register(u2,A,p) leaves
        // [(u2,A,p)], so the list ends with exactly one entry for the package.
        if(hasRegister == false && lstReg != null && lstReg.isEmpty() == false){
            // remove old app registration.
            Iterator<PushAppReg> iterator = lstReg.iterator();
            while(iterator.hasNext()) {
                PushAppReg item  = iterator.next();
                if(packageName.equals(item.getPackageName())){
                    iterator.remove();
                }
            }
        }

        PushAppReg addObj = new PushAppReg();
        addObj.setAppId(appId);
        addObj.setPackageName(packageName);
        addObj.setUserId(userId);

        lstReg.add(addObj);

        // Writes the whole list, not just the new entry. The cache is then reloaded from the file,
        // so after a failed save it reflects what is actually stored.
        boolean result = saveAppRegData(lstReg);
        Log.d(TAG,"register app"
                +" appId = "+appId
                +" packageName = "+packageName
                + " result = "+result);
        refreshCacheRegList();
        return result;
    }


    /**
     * Returns true without writing when nothing is stored or when no entry matches all three
     * values.
     */
    public synchronized boolean unregister(String userId ,String appId ,String packageName) {
        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(appId) || StringUtil.isEmpty(packageName)){
            Log.d(TAG,"unregister app null error : "
                    +"userId = "+userId
                    +" appId = "+appId
                    +" packageName = "+packageName);
            return false;
        }


        ArrayList<PushAppReg> lstReg = readAppRegData();
        if (StringUtil.isEmptyObj(lstReg) == true) {
            Log.d(TAG,"unregister app lstReg null, "
                    +" appId = "+appId
                    +" packageName = "+packageName
                    + " result = "+true);
            return true;
        }

        boolean hasRegister = hasRegister(userId, appId, packageName, lstReg);
        if(hasRegister == false){
            Log.d(TAG,"hasRegister = false, skip unregister . "
                    +" app appId = "+appId
                    +" packageName = "+packageName);
            return true;
        }

        // remove old app registration.
        Iterator<PushAppReg> iteration = lstReg.iterator();
        // Removal matches on app id and package only, so entries of other users for the same app
        // and package are removed too. For example, [(u1,A,p),(u2,A,p)] with unregister(u1,A,p)
        // leaves an empty list.
        while(iteration.hasNext()) {
            PushAppReg item  = iteration.next();
            if(appId.equals(item.getAppId())){
                if(packageName.equals(item.getPackageName())){
                    iteration.remove();
                }
            }
        }


        boolean result = saveAppRegData(lstReg);
        Log.d(TAG,"unregister app"
                +" appId = "+appId
                +" packageName = "+packageName
                + " result = "+result);
        refreshCacheRegList();
        return result;
    }

    /**
     * cancel register application.
     * @param packageName
     * @param userId
     * @return
     * true is succe ,else false
     */
    public synchronized boolean unregister(String userId ,String packageName){

        // The user id must be non-empty but is never compared; every entry for the package is
        // removed, as in unregisterByPackageName.
        if(StringUtil.isEmpty(packageName) || StringUtil.isEmpty(userId)){
            Log.d(TAG,"unregister app null error : "
                    +"packageName = "+packageName
                    +" userId = "+userId);
            return false;
        }

        ArrayList<PushAppReg> lstReg = readAppRegData();
        if (StringUtil.isEmptyObj(lstReg) == true) {
            Log.d(TAG,"unregister app lstReg null, "
                    +" packageName = "+packageName
                    + " result = "+true);
            return true;
        }

        Iterator<PushAppReg> iteration = lstReg.iterator();
        while(iteration.hasNext()) {
            PushAppReg item  = iteration.next();
            if(packageName.equals(item.getPackageName())){
                iteration.remove();
            }
        }


        // Saves and refreshes the cache even when no entry matched.
        boolean result = saveAppRegData(lstReg);
        Log.d(TAG,"unregister app"
                +" appId = "+packageName
                + " result = "+result);
        refreshCacheRegList();
        return result;
    }


    /**
     * Reads from the file rather than from the static cache.
     */
    public synchronized boolean hasRegister(String userId ,String appId ,String packageName){

        List<PushAppReg> regApps = readAppRegData();
        return hasRegister(userId,appId,packageName,regApps);
    }

    public synchronized boolean hasRegister(String userId ,String appId ,String packageName,List<PushAppReg> regApps){


        // An empty or missing list returns false before the arguments are validated.
        if(StringUtil.isEmptyObj(regApps)){
            return false;
        }

        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(appId) || StringUtil.isEmpty(packageName)){
            Log.d(TAG,"hasRegister app null error : "
                    +"userId = "+userId
                    +" appId"+appId
                    +" packageName = "+packageName);
            return false;
        }


        boolean result = false;
        // Needs all three fields to match, unlike checkPushMessage, which ignores the package
        // name.
        for (PushAppReg item: regApps) {
            if(userId.equals(item.getUserId()) && appId.equals(item.getAppId())
                    && packageName.equals(item.getPackageName())){
                result = true;
                break;
            }
        }
        return result;
    }




    /**
     * cancel register application by package name.
     *
     * @param packageName
     * @return
     * true is succe ,else false
     */
    public synchronized boolean unregisterByPackageName(String packageName){

        // Removes every entry for the package, whatever its user or app id.
        if(StringUtil.isEmpty(packageName)){
            Log.d(TAG,"unregisterByPackageName app null error : "
                    +"packageName = "+packageName);
            return false;
        }

        ArrayList<PushAppReg> lstReg = readAppRegData();
        // Nothing stored counts as success, and no file is written.
        if (StringUtil.isEmptyObj(lstReg) == true) {
            Log.d(TAG,"unregisterByPackageName app lstReg null "
                    +" packageName = "+packageName
                    + " result = "+true);
            return true;
        }

        Iterator<PushAppReg> iteration = lstReg.iterator();
        while(iteration.hasNext()) {
            PushAppReg item  = iteration.next();
            if(packageName.equals(item.getPackageName())){
                iteration.remove();
            }
        }


        boolean result = saveAppRegData(lstReg);
        Log.d(TAG,"unregisterByPackageName app "
                +" packageName = "+packageName
                + " result = "+result);
        refreshCacheRegList();
        return result;
    }


    /**
     * refresh received push message check cache list.
     */
    public void refreshCacheRegList(){
        // Replaces the static cache with a fresh read of the file; afterwards it is null if the
        // file is missing, empty or unreadable.
        Log.d(TAG,"refreshCacheRegList start...");
        pushAppRegList = readAppRegData();
        Log.d(TAG,"refreshCacheRegList: " + JsonUtil.toJson(pushAppRegList));
    }


    /**
     * Builds the name as masterAppId_env_push.cfg, for example m1_test_push.cfg. A null value
     * appears as the text null, because StringBuilder appends null that way.
     */
    public String getRegConfigFileName(){
        return new StringBuilder().append(getPushMasterAppId()).append("_")
                .append(getPushEnv()).append("_").append(CONFIG_DATA_FILE_NAME_SUFFIX).toString();
    }

    /**
     * Serializes the whole list to JSON and hands it to FileStorageManager for encrypted storage.
     * Returns false when an exception is thrown, otherwise whatever encryptStringToFile reports.
     */
    public synchronized boolean saveAppRegData(List<PushAppReg> data){
        boolean result = false;
        try{
            Log.d(TAG,"saveAppRegData start");
            String strDir = CONFIG_DATA_FILE_DIR;
            String strFileName = getRegConfigFileName();
            String strJson = JsonUtil.toJson(data);
            FileStorageManager fm = new FileStorageManager(mContext);
            result = fm.encryptStringToFile(strDir, strFileName, strJson);
            Log.d(TAG,"saveAppRegData finish");
        }catch (Exception e) {
            Log.e(TAG,"saveAppRegData error",e);
        }
        return result;
    }



    public ArrayList<PushAppReg> readAppRegData(){
        String strJson = null;
        try{
            String strDir = CONFIG_DATA_FILE_DIR;
            String strFileName = getRegConfigFileName();

            FileStorageManager fm = new FileStorageManager(mContext);
            // Any exception leaves strJson null and is treated below like an absent file.
            strJson = fm.decryptStringFromFile(strDir,strFileName);
        }catch(Exception e){
            Log.e(TAG,"readAppRegData  error", e);
        }
        // Null means no file, an empty file, or a read or decrypt failure. Callers treat null
        // the same as an empty list, but register writes nothing while the file exists.
        if(StringUtil.isEmpty(strJson) == true){
            return null;
        }else{
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PushAppReg objects rather than maps.
            @SuppressWarnings({ "serial", "unchecked", "rawtypes" })
            TypeToken<ArrayList<PushAppReg>> typeToken = new TypeToken<ArrayList<PushAppReg>>() {};
            return JsonUtil.fromJson(strJson, typeToken);
        }
    }

    /**
     * Returns null when nothing is stored, but an empty list when every stored entry is already
     * synced.
     */
    public ArrayList<PushAppReg> readUnSyncAppRegData(){
        ArrayList<PushAppReg> lstResult = readAppRegData();
        if(StringUtil.isEmptyObj(lstResult)){
            return null;
        }
        ArrayList<PushAppReg> lstUnSync = new ArrayList<PushAppReg>();
        for(PushAppReg item : lstResult){
            if(item.hasSyncWithServer() == false){
                lstUnSync.add(item);
            }
        }
        return lstUnSync;
    }



    /**
     * load all  local installed application(s) except system application(s).
     *         then remove the uninstalled application(s) from registered list.
     *
     * use the below API and context to list local installed third-party application(s).
     * PackageManager packageManager = context.getApplicationContext().getPackageManager();
     * List<PackageInfo> packages = packageManager.getInstalledPackages(0);
     * the criteria is:(PackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 0
     */
    public void clearUninstalledRegApps(Context con){
        BaseAsyncTask<Object, Object, Object> ast = new BaseAsyncTask<Object, Object, Object>(
                mContext, false) {

            @Override
            protected BaseAsyncTaskResult<Object> doInBackgroundInner(Object... params) throws Throwable {
                Log.d(TAG,"clearUninstalledRegApps start");
                BaseAsyncTaskResult<Object> result = new BaseAsyncTaskResult<Object>();

                try{
                    // Only non-system packages are listed, so a registration whose package is a
                    // system app is also treated as uninstalled and removed.
                    List<PackageInfo> lstLocalApps= loadAllLocalInstalledApps();
                    // When no packages are listed at all, nothing is removed.
                    if(StringUtil.isNotEmptyObj(lstLocalApps)){
                        ArrayList<PushAppReg> lstRegApps = readAppRegData();
                        if(StringUtil.isNotEmptyObj(lstRegApps)){
                            // Iterates a list read once. Each unregisterByPackageName call
                            // re-reads and rewrites the file itself, so this loop's list is never
                            // modified while it is being iterated.
                            for(PushAppReg item : lstRegApps){
                                boolean ifExist = false;
                                for (PackageInfo localItem : lstLocalApps) {
                                    if(item.getPackageName().equals(localItem.packageName)){
                                        String currentDate = DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                                        // For each registration whose package is still installed,
                                        // appends a timestamped line through
                                        // FileStorageManager.writeFileToDisk.
                                        FileStorageManager.writeFileToDisk(currentDate + " clearUninstalledRegApps start pakcagename = "+ item.getPackageName());
                                        ifExist = true;
                                        break;
                                    }
                                }

                                if(ifExist == false){
                                    unregisterByPackageName(item.getPackageName());
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    // Errors are logged and an empty result is still returned, so the task never
                    // reports failure.
                    Log.e(TAG,"clearUninstalledRegApps error", e);
                }


                return result;
            }

            @Override
            protected void onPostExecuteSuccess(
                    BaseAsyncTaskResult<Object> result) {
                Log.d(TAG,"clearUninstalledRegApps finish");

            }
        };

        AsyncTaskManager.execute(ast);


    }

    /**
     * load all local installed application(s) except system application(s).
     * use the below API and context to list local installed third-party application(s).
     *
     * PackageManager packageManager = context.getApplicationContext().getPackageManager();
     * List<PackageInfo> packages = packageManager.getInstalledPackages(0);
     * the criteria is:(PackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) == 0
     * @return
     */
    protected List<PackageInfo> loadAllLocalInstalledApps() {

        // Runs on the background thread of clearUninstalledRegApps.
        PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
        List<PackageInfo> lstPackageInfo = packageManager
                .getInstalledPackages(0);
        List<PackageInfo> lstLocalApps = new ArrayList<PackageInfo>();
        // A null package list gives an empty result rather than null.
        if (lstPackageInfo != null) {
            for (PackageInfo packageInfo : lstPackageInfo) {
                // 安装的第三方APP, 非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                    lstLocalApps.add(packageInfo);
                }
            }
            return lstLocalApps;
        }
        return lstLocalApps;
    }

    public CheckPushMessageResult checkPushMessage(PushMessage msg){

        String userId = null;
        String targetAppId = null;

        // Without a header, both ids stay null and the message is rejected with code 0002 below.
        if (msg.getMsgHeader() != null) {
            userId = msg.getMsgHeader().getUID();
            targetAppId = msg.getMsgHeader().getFMAID();
        }

        boolean result = false;

        CheckPushMessageResult checkResult = null;


        if(StringUtil.isEmpty(userId) || StringUtil.isEmpty(targetAppId)){
            Log.d(TAG,"onWSMessage userId is null "+" or targetAppId is null");
            // USER_APP_ERROR_CODE: USER_APP_ERROR_MESSAGE
            checkResult = new CheckPushMessageResult("0002",
                    resourceUtil.getResourceString("push_error_invalid_user_app"));
            return checkResult;
        }


        // The cache is filled only by refreshCacheRegList, which the constructors never call.
        // Until a register, unregister or status update runs in this process, every message is
        // rejected here.
        if(pushAppRegList == null){
            Log.d(TAG,"pushAppRegList is null ");
            // USER_APP_ERROR_CODE: USER_APP_ERROR_MESSAGE
            checkResult = new CheckPushMessageResult("0002",
                    resourceUtil.getResourceString("push_error_invalid_user_app"));
            return checkResult;
        }

        Log.d(TAG,"userId is "+JsonUtil.toJson(userId));
        Log.d(TAG,"targetAppId is "+JsonUtil.toJson(targetAppId));
        Log.d(TAG,"pushAppRegList is "+ JsonUtil.toJson(pushAppRegList));

        PushAppReg targetItem = null;
        // Matches on app id and user id only, and the first match wins; the package name of the
        // matched entry decides the install check below.
        for (PushAppReg item : pushAppRegList) {
            if(targetAppId.equals(item.getAppId()) && userId.equals(item.getUserId())){
                result = true;
                targetItem = item;
                break;
            }else{
                result = false;
            }
        }

        if(result == false){
            Log.d(TAG,"check targetAppId and userId is false ");
            // USER_APP_ERROR_CODE: USER_APP_ERROR_MESSAGE
            checkResult = new CheckPushMessageResult("0002",
                    resourceUtil.getResourceString("push_error_invalid_user_app"));
            return checkResult;
        }


        // A registration whose package is no longer installed gives code 0001, while success
        // carries the matched registration.
        result = checkApkExist(mContext,targetItem.getPackageName());
        if(result == false){
            Log.d(TAG,"checkApkExist is false ");
            // target application is not installed
            checkResult = new CheckPushMessageResult("0001",
                    resourceUtil.getResourceString("push_error_need_install_app"));
        }else{
            checkResult = new CheckPushMessageResult(PushConstants.RC_CODE_SUCCESS,
                    resourceUtil.getResourceString("push_success_msg"),targetItem);
        }
        return checkResult;
    }





    /**
     * Runs in the background and returns at once; messages that report no success, or that carry
     * no data, are dropped without any change.
     */
    public void onRegAppFromServerFeedback(final PushMessage objMessage){
        BaseAsyncTask<Object, Object, Object> ast = new BaseAsyncTask<Object, Object, Object>(
                mContext, false) {

            @Override
            protected BaseAsyncTaskResult<Object> doInBackgroundInner(Object... params) throws Throwable {
                Log.d(TAG,"clearUninstalledRegApps start");
                BaseAsyncTaskResult<Object> result = new BaseAsyncTaskResult<Object>();
                try{
                    if(objMessage.isSuccess() == false){
                        return result;
                    }
                    if(objMessage.getData() == null){
                        Log.d(TAG,"onRegAppFromServerFeedback objMessage.getData() is null, skip");
                        return result;
                    }


                    // MCT holds a JSON text whose CLIST lists the registrations the server has
                    // accepted.
                    String mct = objMessage.getData().getMCT();
                    // MCT: {"CLIST":[{"APPID":"...","PKGNAME":"...","STATUS":"success","DES":"","UID":"...","PID":""}]}
                    RegAppFeedbackContent objFeedback = JsonUtil.fromJson(mct, RegAppFeedbackContent.class);
                    if(objFeedback != null){
                        List<RegAppFeedbackContent.RegAppItem> lstItem = objFeedback.getCLIST();
                        updateRegAppsStatus(lstItem);
                    }else{
                        Log.d(TAG,"onRegAppFromServerFeedback objFeedback is null, skip");
                    }

                }catch (Exception e){
                    Log.e(TAG,"onRegAppFromServerFeedback error",e );
                }

                return result;
            }

            @Override
            protected void onPostExecuteSuccess(
                    BaseAsyncTaskResult<Object> result) {
                Log.d(TAG,"clearUninstalledRegApps finish");

            }
        };

        AsyncTaskManager.execute(ast);
    }

    /**
     * Marks each stored entry as synced when its app id and user id match any feedback item. The
     * item's STATUS and package are not compared; for example, an item (APPID A, UID u1) marks
     * stored (u1,A,p) whatever p is.
     */
    public synchronized void updateRegAppsStatus(List<RegAppFeedbackContent.RegAppItem> lstItem) {
        if(StringUtil.isEmptyObj(lstItem)){
            Log.d(TAG,"updateRegAppsStatus lstItem is null, skip");
            return;
        }


        List<PushAppReg> lstCache = readAppRegData();

        // With nothing stored, nothing is written and the cache is left as it is.
        if(StringUtil.isNotEmptyObj(lstCache)){
            for(PushAppReg item : lstCache){
                for(RegAppFeedbackContent.RegAppItem upItem : lstItem){
                    if(item.getAppId().equals(upItem.getAPPID())
                            && item.getUserId().equals(upItem.getUID())){
                        item.setHasSyncWithServer();
                        break;
                    }
                }
            }

            Log.d(TAG,"updateRegAppsStatus new lst Reg Items : "+ lstCache);

            // Writes the updated list and reloads the cache, so later checkPushMessage calls see
            // the synced flags.
            saveAppRegData(lstCache);
            refreshCacheRegList();
        }
    }



    /**
     * An empty package name is treated as not installed. GET_UNINSTALLED_PACKAGES also finds
     * packages removed while keeping their data, and those count as installed here.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (StringUtil.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the stored context for all later file, service and package-manager calls.
     */
    public void setContext(Activity context) {
        this.mContext = context;
    }


    public ResourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * Used by config and by checkPushMessage to read resource strings.
     */
    public void setResourceUtil(ResourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
    }

    public int getPushServerConfXmlId() {
        return pushServerConfXmlId;
    }

    public void setPushServerConfXmlId(int pushServerConfXmlId) {
        this.pushServerConfXmlId = pushServerConfXmlId;
    }


    /**
     * Static, so it is shared across instances; it defaults to 3 * 60 * 1000 = 180000.
     */
    public static long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public static void setHeartbeatInterval(long heartbeatInterval) {
        PushManager.heartbeatInterval = heartbeatInterval;
    }
}
