/*
 * Hosts a plugin's screens inside one Android activity. init takes an activity that implements
 * AppPluginInterface plus a ViewGroup and keeps both only through weak references. onCreate then
 * builds the shared services in a fixed order: resources, device and package info, database, HTTP,
 * cache, encrypted file storage, SSO data files, logging, and finally the screen stack. Screens
 * are BaseMockActivity objects whose root views startMockActivity and finishMockActivity swap into
 * that ViewGroup, while currentMockActivity tracks the one on show and receives forwarded onResume
 * and onBackPressed calls. The remaining methods delegate to resources, databases, file
 * encryption, the event bus and APK install or removal, and most of them need onCreate to have run
 * first.
 */
package cn.com.talletia.android.appplugin.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import cn.com.talletia.android.appplugin.activity.BaseMockActivity;
import cn.com.talletia.android.appplugin.activity.BaseMockActivityManager;
import cn.com.talletia.android.appplugin.interfaces.AppPluginInterface;
import cn.com.talletia.android.cache.CacheManager;
import cn.com.talletia.android.common.android.AndroidVersion;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.eventbus.ZteEventBus;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.http.HttpManager;

import cn.com.talletia.android.logmgr.LogContentInterface;
import cn.com.talletia.android.logmgr.LogManager;
import cn.com.talletia.android.orm.DBManager;
import cn.com.talletia.android.orm.helper.DBHelper;
import cn.com.talletia.android.resource.BaseResource;
import cn.com.talletia.android.resource.ResourceManager;
import cn.com.talletia.android.resource.SkinResource;
import cn.com.talletia.android.securityauth.manager.SSOAuthDataFileManager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BaseMockApplication implements LogContentInterface
{
    private static final String TAG = BaseMockApplication.class.getSimpleName();

    /**
     *  密钥，用于FileStorageManager加解密文件
     */
    protected static String SECRET_KEY = "<secret-key>";

    /**
     * Taken from the host activity's Application in init and passed to the managers built in
     * onCreate. setAppContext only reaches init steps that run after it.
     */
    protected Application appContext;

    /**
     * Null until initActivityManager, the last step of onCreate. Until then finishAllMockActivity
     * does nothing and finishMockActivity cannot look up the next screen.
     */
    protected BaseMockActivityManager mockActivityManager = null;

    /**
     * Weak references, so this object does not keep the host activity, its container or its plugin
     * interface alive. Each getter returns null once the referent is collected or after onDestroy
     * clears the reference.
     */
    protected WeakReference<Activity> pluginActivityRef = null;
    protected WeakReference<ViewGroup> pluginViewGroupRef = null;
    protected WeakReference<AppPluginInterface> appPluginInterfaceRef;

    /**
     * Strong reference to the screen whose root view is shown. startMockActivity and
     * finishMockActivity set it, and finishMockActivity sets it to null when the manager reports
     * no current screen.
     */
    protected BaseMockActivity currentMockActivity = null;

    /**The resource interface.*/
    protected ResourceManager resourceManager;

    /**The log interface.*/
    protected LogManager logManager;

    /**The data interface.*/
    protected DBManager dbManager;

    /**the cache interface   **/
    protected CacheManager cacheManager;

    /**the FileStorageManager   **/
    protected FileStorageManager fileStorageManager;

    /**SSO认证数据文件管理类*/
    protected SSOAuthDataFileManager ssoAuthDataFileManager;

    /**
     * Filled by initBase. A field stays null, and a number stays zero, if initBase fails before
     * reaching it.
     */
    private File extStorage;
    private File appStorage;
    private String appName;
    private String appPackage;
    private Integer appVersionCode;
    private String appVersionName;
    private Properties buildProps;
    private Locale defaultLocale;
    private float density;
    private int widthPixels;
    private int heightPixels;

    /**
     * init
     */
    public void init(AppPluginInterface pluginActivity, ViewGroup pluginViewGroup)
    {
        // Only an Activity can supply the Application and host the views, so any other
        // implementation is logged and rejected before any state is set.
        if (!(pluginActivity instanceof Activity))
        {
            Log.i(TAG, "plese implements AppPluginInterface on Activity");
            throw new RuntimeException("plese implements AppPluginInterface on Activity");
        }

        Activity act = (Activity) pluginActivity;

        this.appContext = act.getApplication();

        this.pluginActivityRef = new WeakReference<Activity>(act);
        this.pluginViewGroupRef = new WeakReference<ViewGroup>(pluginViewGroup);
        this.appPluginInterfaceRef = new WeakReference<AppPluginInterface>(pluginActivity);

        // Services are built only after the references are in place, because initBase and the
        // managers read appContext.
        this.onCreate();
    }

    /**
     * onCreate
     */
    public void onCreate()
    {
        // Order matters here. initBase reads display metrics through getResources, so the resource
        // manager must exist first. initSharedDBHelper runs right after the initDBManager hook, so
        // a dbManager set there, or by setDBManager before init, gets its shared helper; while
        // dbManager is null that step does nothing.
        this.initResourceManager();
        this.initBase();
        this.initDBManager();
        this.initSharedDBHelper();
        this.initHttpManager();
        this.initWebServiceManager();
        this.initCacheManager();
        this.initFileStorageManager();
        this.initSSOAuthDataFileManager();
        // The log manager receives this object as its LogContentInterface.
        this.initLogManager();
        this.initActivityManager();
    }

    public void onResume()
    {
        // Forwards the host's resume to whichever screen is currently shown, if there is one.
        BaseMockActivity currentMockAct = this.getCurrentMockActivity();
        if (currentMockAct != null)
        {
            currentMockAct.onResume();
        }
    }

    public boolean onBackPressed()
    {
        boolean isExitCurrentMockActivity = false;

        // Reads the singleton directly rather than the mockActivityManager field, so this works
        // even if initActivityManager has not run.
        BaseMockActivityManager mockActivityManager = BaseMockActivityManager.getInstance();

        Stack<BaseMockActivity> activityStack = mockActivityManager.getActivityStack();
        if (activityStack != null)
        {
            // Measured before the back press is forwarded. A stack of size 2 gives false and size
            // 1 or 0 gives true; a null stack gives false.
            if (activityStack.size() <= 1)
            {
                isExitCurrentMockActivity = true;
            }
        }

        BaseMockActivity currentMockAct = this.getCurrentMockActivity();
        if (currentMockAct != null)
        {
            currentMockAct.onBackPressed();
        }

        // True tells the caller that the screen handling this back press was the only one on the
        // stack.
        return isExitCurrentMockActivity;
    }

    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");

        // Screens are finished before the references are dropped. After this the getters return
        // null and restartMainMockActivity returns at once.
        this.finishAllMockActivity();

        this.pluginActivityRef = null;
        this.pluginViewGroupRef = null;
        this.appPluginInterfaceRef = null;
    }

    /**
     * 结束所有界面并重新启动入口界面
     */
    public void restartMainMockActivity()
    {
        // 未初始化
        if (this.pluginActivityRef == null)
        {
            // Covers both the time before init and the time after onDestroy.
            return;
        }

        this.finishAllMockActivity();

        // startMain is a hook with no body here, so nothing is shown again unless a subclass
        // overrides it.
        this.startMain();
    }

    /**
     * 启动当前模块入口界面
     */
    public void startMain()
    {
    }

    /**
     * @param mockActivity
     */
    public boolean isMainMockActivity(BaseMockActivity mockActivity)
    {
        // The base version treats no screen as the entry screen; subclasses override it.
        return false;
    }

    /**
     * The container must still be reachable through its weak reference, because the view group is
     * used below without a null check.
     */
    public void startMockActivity(BaseMockActivity mockActivity)
    {
        if (mockActivity == null)
        {
            return;
        }

        // 此处必须先调用BaseMockActivity的onCreate方法,
        // 以初始化UI对象
        mockActivity.onCreate();
        // The screen is resumed before its view is attached.
        mockActivity.onResume();
        // Clears the container so that only the new root view is shown. The previous screen is
        // detached here but not finished.
        this.getPluginViewGroup().removeAllViews();
        View rootView = mockActivity.getRootView();
        this.getPluginViewGroup().addView(rootView);

        this.setCurrentMockActivity(mockActivity);
    }

    /**
     * Needs the mock activity manager from onCreate. After the finish call, whatever screen the
     * manager reports as current is resumed and its root view swapped in.
     */
    public void finishMockActivity(BaseMockActivity mockActivity)
    {
        if (mockActivity == null)
        {
            return;
        }

        mockActivity.finish();

        BaseMockActivity newAct = this.getMockActivityManager().currentActivity();
        if (newAct != null)
        {
            // Views are replaced only when a screen remains. With none left, the container keeps
            // its old contents and currentMockActivity becomes null.
            this.getPluginViewGroup().removeAllViews();

            newAct.onResume();
            View newView = newAct.getRootView();
            this.getPluginViewGroup().addView(newView);
        }
        this.setCurrentMockActivity(newAct);
    }

    public void finishAllMockActivity()
    {
        if (this.mockActivityManager != null)
        {
            mockActivityManager.finishAllActivity();
        }
    }

    /**
     * This and the other header and footer bar methods forward to the host only while its plugin
     * interface is still reachable, and are skipped otherwise.
     */
    public void showHeaderMenuBar()
    {
        if (this.getAppPluginInterface() != null)
        {
            this.getAppPluginInterface().showHeaderMenuBar();
        }
    }

    public void hideHeaderMenuBar()
    {
        if (this.getAppPluginInterface() != null)
        {
            this.getAppPluginInterface().hideHeaderMenuBar();
        }
    }

    public void showFooterMenuBar()
    {
        if (this.getAppPluginInterface() != null)
        {
            this.getAppPluginInterface().showFooterMenuBar();
        }
    }

    public void hideFooterMenuBar()
    {
        if (this.getAppPluginInterface() != null)
        {
            this.getAppPluginInterface().hideFooterMenuBar();
        }
    }

    /**
     * Hook with no body. A subclass can create dbManager here so that the next step in onCreate
     * opens the shared helper.
     */
    protected void initDBManager()
    {
    }

    /**
     * 初始化HTTP代理及默认的SSLSocketFactory
     */
    protected void initHttpManager()
    {
        try
        {
            // If initProxy throws, the default SSL socket factory is not set either. The error is
            // only logged and onCreate carries on.
            HttpManager.initProxy(this.appContext);

            HttpManager.setDefaultSSLSocketFactory();
        }
        catch (Exception e)
        {
            Log.e(TAG, "initHttpManager error", e);
        }
    }

    /**
     * Hook with no body; subclasses can override it.
     */
    protected void initWebServiceManager()
    {
        // WebService的SSL连接使用系统默认的证书校验。
    }

    /**
     * 初始化资源管理器
     */
    protected void initResourceManager()
    {
        // The null check lets a subclass or an earlier call supply its own manager. The log,
        // cache, file storage and SSO steps follow the same pattern.
        if (this.resourceManager == null)
        {
            this.resourceManager = new ResourceManager(this.appContext);
        }
    }

    /**
     * 初始化日志管理器
     */
    protected void initLogManager()
    {
        if (this.logManager == null)
        {
            this.logManager = new LogManager(this.appContext, this);
        }
    }

    /**
     * Public, so it can be called again. The AQuery socket factory is replaced on every call, even
     * when a cache manager already exists.
     */
    public void initCacheManager()
    {
        if (this.cacheManager == null)
        {
            // 初始化缓存管理类
            this.cacheManager = new CacheManager(this.appContext);
        }
        this.initImageLoaderSSLSocketFactory();
    }

    /**
     * 用于替换aquery默认的sslSocketFactory.
     */
    protected void initImageLoaderSSLSocketFactory()
    {
        try
        {
            // 使用校验证书的默认sslSocketFactory
            // Replaces the factory AQuery uses for its requests. If this throws, AQuery keeps
            // whatever factory it had before.
            AjaxCallback.setSSF(SSLSocketFactory.getSocketFactory());
        }
        catch (Exception e)
        {
            Log.e(TAG, "initImageLoaderSSLSocketFactory error", e);
        }
    }

    protected void initFileStorageManager()
    {
        if (this.fileStorageManager == null)
        {
            // SECRET_KEY is read here at construction. A later setSECRET_KEY repoints the static
            // field but does not change the string already handed to this manager.
            this.fileStorageManager = new FileStorageManager(this.appContext, SECRET_KEY);
        }
    }

    /**
     * Private, so unlike the other init steps subclasses cannot replace it.
     */
    private void initSSOAuthDataFileManager()
    {
        if (this.ssoAuthDataFileManager == null)
        {
            this.ssoAuthDataFileManager = new SSOAuthDataFileManager(this.appContext);
        }
    }

    protected void initActivityManager()
    {
        // The same singleton that onBackPressed reads directly.
        this.mockActivityManager = BaseMockActivityManager.getInstance();
    }

    /**
     * 初始化 SharedDBHelper
     */
    protected void initSharedDBHelper()
    {
        // Does nothing unless dbManager was set before this step of onCreate.
        if (this.dbManager != null)
        {
            this.dbManager.initSharedDBHelper();
        }
    }

    /**
     * initUserScopeDBHelper 初始化 UserScopeDBHelper
     */
    public void initUserScopeDBHelper(String strUserAccount)
    {
        if (this.dbManager != null)
        {
            // The account string is passed through unchanged; without a dbManager the call does
            // nothing.
            this.dbManager.initUserScopeDBHelper(strUserAccount);
        }
    }

    /**
     * 清空图像缓存并关闭数据库
     */
    public void exit()
    {
        // 清空用于显示图像所用的缓存。
        BitmapAjaxCallback.clearCache();

        // 清空AQuery的缓存。
        AQUtility.cleanCacheAsync(this.appContext);

        // 关闭数据库
        if (this.dbManager != null)
        {
            // Closing the database is the last step. exit neither finishes screens nor clears the
            // plugin references, and the AQuery cache cleanup started above runs asynchronously.
            this.dbManager.closeDBHelper();
        }
    }

    /*********** 本地化资源处理接口 start *********/
    /**
     * 获取当前context的资源。
     */
    public BaseResource getResources()
    {
        // Needs initResourceManager to have run. Each resource getter below goes through the same
        // manager.
        return this.resourceManager.getBaseResource();
    }
    /**
     * 获取本地资源文件中的String
     *
     * @param resID R.string.xxx的Id值.
     */
    public String getResourceString(int resID)
    {
        // The getters from here to the hash map variants all delegate to the manager's resource
        // utility with the given id.
        return this.getResourceManager().getResourceUtil().getResourceString(resID);
    }

    /**
     * 获取本地资源文件中的Integer
     *
     * @param resID R.integer.xxx的Id值.
     */
    public int getResourceInteger(int resID)
    {
        return this.getResourceManager().getResourceUtil().getResourceInteger(resID);
    }

    /**
     * 获取color资源值
     *
     * @param resID R.color.xxx的Id值.
     */
    public int getResourceColor(int resID)
    {
        return this.getResourceManager().getResourceUtil().getResourceColor(resID);
    }

    /**
     * 获取本地资源文件中的String数组
     *
     * @param resID R.array.xxx的Id值.
     */
    public String[] getResourceStringArray(int resID)
    {
        return this.getResourceManager().getResourceUtil().getResourceStringArray(resID);
    }

    /**
     * 获取本地资源文件中的Integer数组
     *
     * @param resID R.array.xxx的Id值.
     */
    public int[] getResourceIntArray(int resID)
    {
        return this.getResourceManager().getResourceUtil().getResourceIntArray(resID);
    }

    public Drawable getResourceDrawable(int resID)
    {
        return this.getResourceManager().getResourceUtil().getResourceDrawable(resID);
    }

    public Map<String, String> getResourceHashMap(int hashMapResId)
    {
        return this.getResourceManager().getResourceUtil().getResourceHashMap(hashMapResId);
    }

    /**
     * 获取Integer类型键值对
     *
     * @param hashMapResId
     * @return Map<Integer,String>
     */
    public Map<Integer, String> getResourceIntegerHashMap(int hashMapResId)
    {
        return this.getResourceManager().getResourceUtil().getResourceIntegerHashMap(hashMapResId);
    }

    /**
     * 清空用户数据
     */
    public void clearAllUserDBData()
    {
        // No null check here, so dbManager must be set, unlike initUserScopeDBHelper, which skips
        // a missing one.
        this.dbManager.clearAllUserDBData();
    }

    /**
     * 清空共享数据
     */
    public void clearAllSharedDBData()
    {
        // Same precondition as clearAllUserDBData.
        this.dbManager.clearAllSharedDBData();
    }

    /**
     * install apk
     *
     * @param downloadFile
     */
    public void installApk(File downloadFile)
    {
        // Starts the intent from the host activity, so its weak reference must still hold.
        installApk(downloadFile, this.getPluginActivity());
    }

    /**
     * install apk
     *
     * @param downloadFile
     */
    public void installApk(File downloadFile, Activity act)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 在新任务中启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Typing the file URI with the APK MIME type routes the view intent to the system package
        // installer.
        intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
        act.startActivity(intent);
    }

    /**
     * 删除APK
     *
     * @param packageName
     */
    public void uninstallAPK(String packageName)
    {
        // For example, package name com.example.app gives the URI package:com.example.app, which
        // ACTION_DELETE passes to the system uninstall screen.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        this.getPluginActivity().startActivity(uninstallIntent);
    }

    /**
     * 删除APK
     *
     * @param packageName
     * @param context
     */
    public void uninstallAPK(String packageName, Context context)
    {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        // Same as the one-argument form, but started from the given context instead of the host
        // activity.
        context.startActivity(uninstallIntent);
    }

    public void registerEventBus(Object obj)
    {
        if (obj == null)
        {
            return;
        }

        // The isRegistered check turns a repeated registration into a no-op, and a null object is
        // ignored.
        if (!ZteEventBus.isRegistered(obj))
        {
            Log.i(TAG, obj.getClass().getSimpleName() + " register EventBus...");
            ZteEventBus.register(obj);
        }
    }

    public void unregisterEventBus(Object obj)
    {
        if (obj == null)
        {
            return;
        }

        // Unregistering an object that was never registered does nothing.
        if (ZteEventBus.isRegistered(obj))
        {
            Log.i(TAG, obj.getClass().getSimpleName() + " unregister EventBus...");
            ZteEventBus.unregister(obj);
        }
    }

    public void postEvent(Object event)
    {
        // Unlike register and unregister, there is no null check; the event goes straight to the
        // bus.
        ZteEventBus.postEvent(event);
    }

    protected void initBase()
    {
        FileInputStream fileInputStream = null;
        try
        {
            // The locale comes from appContext's configuration, while density and pixel sizes come
            // from the BaseResource returned by getResources.
            Configuration config = this.appContext.getResources().getConfiguration();

            this.density = this.getResources().getDisplayMetrics().density;
            this.widthPixels = this.getResources().getDisplayMetrics().widthPixels;
            this.heightPixels = this.getResources().getDisplayMetrics().heightPixels;
            this.defaultLocale = config.locale;

            buildProps = new Properties();
            // A build.prop that cannot be read leaves buildProps empty and the package fields are
            // still read. If a later step fails, every field after it stays null or zero, and
            // onCreate carries on.
            try
            {
                fileInputStream = new FileInputStream("/system/build.prop");
                buildProps.load(fileInputStream);
            }
            catch (Exception e)
            {
                Log.w(TAG, "build.prop read error", e);
            }

            PackageManager pm = this.appContext.getPackageManager();
            // Flag 0 asks for no extra package details. A missing package raises
            // NameNotFoundException, which the outer catch handles.
            PackageInfo pi = pm.getPackageInfo(this.appContext.getPackageName(), 0);
            // If labelRes does not resolve to a string, getString throws and the fields assigned
            // below stay unset.
            this.appName = this.appContext.getString(pi.applicationInfo.labelRes);
            this.appVersionCode = pi.versionCode;
            // A null or empty versionName falls back to 1.0.
            this.appVersionName = StringUtil.isNotEmpty(pi.versionName) ? pi.versionName : "1.0";
            this.appPackage = pi.packageName;
            this.extStorage = Environment.getExternalStorageDirectory();
            // Must come after extStorage is assigned, because getAppStorage reads that field.
            this.appStorage = getAppStorage(this.appPackage);

            // These lines use the app name as their log tag.
            Log.i(appName, this.appName + " (" + this.appPackage + ")" + " " + this.appVersionName + "(" + this.appVersionCode + ")");
            Log.i(appName, "Root             dir: " + Environment.getRootDirectory());
            Log.i(appName, "Data             dir: " + Environment.getDataDirectory());
            Log.i(appName, "External storage dir: " + this.extStorage);
            Log.i(appName, "App      storage dir: " + this.appStorage);
            Log.i(appName, "Files            dir: " + (this.appContext.getFilesDir() == null ? "" : this.appContext.getFilesDir().getAbsoluteFile()));
            Log.i(appName, "Cache            dir: " + (this.appContext.getCacheDir() == null ? "" : this.appContext.getCacheDir().getAbsoluteFile()));

            Log.i(appName, "System locale       : " + defaultLocale);
            Log.i(appName, "VERSION             : " + AndroidVersion.VERSION);
            Log.i(appName, "BOARD               : " + Build.BOARD);
            Log.i(appName, "BRAND               : " + Build.BRAND);
            // Read from build.prop rather than Build, so these print null when the file could not
            // be read or lacks the key.
            Log.i(appName, "CPU_ABI             : " + buildProps.getProperty("ro.product.cpu.abi"));
            Log.i(appName, "CPU_ABI2            : " + buildProps.getProperty("ro.product.cpu.abi2"));
            Log.i(appName, "DEVICE              : " + Build.DEVICE);
            Log.i(appName, "DISPLAY             : " + Build.DISPLAY);
            Log.i(appName, "FINGERPRINT         : " + Build.FINGERPRINT);
            Log.i(appName, "ID                  : " + Build.ID);
            Log.i(appName, "MANUFACTURER        : " + buildProps.getProperty("ro.product.manufacturer"));
            Log.i(appName, "MODEL               : " + Build.MODEL);
            Log.i(appName, "PRODUCT             : " + Build.PRODUCT);
            Log.i(appName, "DENSITY             : " + density);
            Log.i(appName, "WIDTHPIXELS         : " + widthPixels);
            Log.i(appName, "HEIGHTPIXELS        : " + heightPixels);
        }
        catch (Exception e)
        {
            // Any exception from the steps above ends here and is only logged; onCreate continues
            // with the next init step.
            Log.w(TAG, "init NameNotFoundException", e);
        }
        finally
        {
            // Closes the stream even when loading or a later step threw.
            if (fileInputStream != null)
            {
                try
                {
                    fileInputStream.close();
                }
                catch (Exception e)
                {
                    Log.w(TAG, "fileInputStream close error", e);
                }
            }
        }
    }

    private File getAppStorage(String appPackage)
    {
        // Example: external storage /sdcard and package a.b give /sdcard/.a.b if it exists or can
        // be created, otherwise /sdcard itself. With no external storage, the app's files
        // directory is used.
        File appStorage = this.extStorage;
        if (appStorage != null)
        {
            // 优先使用外部存储下的隐藏应用目录，创建失败时退回外部存储根目录
            File appDir = new File(appStorage, "." + appPackage);
            if (appDir.isDirectory() || appDir.mkdir())
            {
                appStorage = appDir;
            }
        }
        else
        {
            appStorage = this.appContext.getFilesDir();
        }

        // The result of mkdirs is not checked, so the returned path is used whether or not
        // creation succeeded.
        appStorage.mkdirs();
        return appStorage.getAbsoluteFile();
    }

    /**
     * 加密文件（文件拷贝）
     *
     * @param srcFile  原文件
     * @param destFile 加密后的文件
     */
    public boolean encryptFile(File srcFile, File destFile)
    {
        // Needs the file storage manager built in onCreate. decryptFile has the same requirement.
        return this.getFileStorageManager().encryptFile(srcFile, destFile);
    }

    /**
     * 解密文件
     *
     * @param srcFile  原文件
     * @param destFile 解密后的文件
     */
    public boolean decryptFile(File srcFile, File destFile)
    {
        return this.getFileStorageManager().decryptFile(srcFile, destFile);
    }

    /**
     * getDBManager and getDbManager return the same field.
     */
    public DBManager getDBManager()
    {
        return dbManager;
    }

    public void setDBManager(DBManager dbManager)
    {
        this.dbManager = dbManager;
    }

    public DBHelper getSharedDBHelper()
    {
        // No null guard, so dbManager must be set. getUserScopeDBHelper needs the same.
        return this.dbManager.getSharedDBHelper();
    }

    public DBHelper getUserScopeDBHelper()
    {
        return this.dbManager.getUserScopeDBHelper();
    }

    public SkinResource getSkinResource()
    {
        return this.resourceManager.getSkinResource();
    }

    public ResourceManager getResourceManager()
    {
        return resourceManager;
    }

    /**
     * @return the pluginActivityRef
     */
    public Activity getPluginActivity()
    {
        // Returns null before init, after onDestroy, or once the activity has been collected.
        return pluginActivityRef == null ? null : pluginActivityRef.get();
    }

    /**
     * @param pluginActivity the pluginActivityRef to set
     */
    public void setPluginActivity(Activity pluginActivity)
    {
        // Replaces the weak reference. A null argument gives a reference whose get returns null.
        this.pluginActivityRef = new WeakReference<Activity>(pluginActivity);
    }


    public LogManager getLogManager()
    {
        return logManager;
    }


    public DBManager getDbManager()
    {
        return dbManager;
    }


    public CacheManager getCacheManager()
    {
        return cacheManager;
    }

    public File getExtStorage()
    {
        return extStorage;
    }

    public void setExtStorage(File extStorage)
    {
        this.extStorage = extStorage;
    }

    public File getAppStorage()
    {
        return appStorage;
    }

    public void setAppStorage(File appStorage)
    {
        this.appStorage = appStorage;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getAppPackage()
    {
        return appPackage;
    }

    public void setAppPackage(String appPackage)
    {
        this.appPackage = appPackage;
    }

    public Integer getAppVersionCode()
    {
        return appVersionCode;
    }

    public void setAppVersionCode(Integer appVersionCode)
    {
        this.appVersionCode = appVersionCode;
    }

    public String getAppVersionName()
    {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName)
    {
        this.appVersionName = appVersionName;
    }

    public Properties getBuildProps()
    {
        return buildProps;
    }

    public void setBuildProps(Properties buildProps)
    {
        this.buildProps = buildProps;
    }

    public Locale getDefaultLocale()
    {
        return defaultLocale;
    }

    public void setDefaultLocale(Locale defaultLocale)
    {
        this.defaultLocale = defaultLocale;
    }

    public float getDensity()
    {
        // Zero until initBase has read the display metrics; the same holds for the width and
        // height.
        return density;
    }

    public int getWidthPixels()
    {
        return widthPixels;
    }


    public int getHeightPixels()
    {
        return heightPixels;
    }

    /**
     * @return the mockActivityManager
     */
    public BaseMockActivityManager getMockActivityManager()
    {
        return mockActivityManager;
    }

    /**
     * @return the appContext
     */
    public Application getAppContext()
    {
        return appContext;
    }

    /**
     * @return the currentMockActivity
     */
    public BaseMockActivity getCurrentMockActivity()
    {
        return currentMockActivity;
    }

    /**
     * @param currentMockActivity the currentMockActivity to set
     */
    public void setCurrentMockActivity(BaseMockActivity currentMockActivity)
    {
        this.currentMockActivity = currentMockActivity;
    }

    /**
     * @param appContext the appContext to set
     */
    public void setAppContext(Application appContext)
    {
        this.appContext = appContext;
    }

    /**
     * @return the pluginViewGroup
     */
    public ViewGroup getPluginViewGroup()
    {
        // Null under the same conditions as getPluginActivity. startMockActivity and
        // finishMockActivity need it to be non-null.
        return pluginViewGroupRef == null ? null : pluginViewGroupRef.get();
    }

    /**
     * @param pluginViewGroup the pluginViewGroup to set
     */
    public void setPluginViewGroup(ViewGroup pluginViewGroup)
    {
        this.pluginViewGroupRef = new WeakReference<ViewGroup>(pluginViewGroup);
    }

    /**
     * @return the fileStorageManager
     */
    public FileStorageManager getFileStorageManager()
    {
        return fileStorageManager;
    }

    /**
     * @return the ssoAuthDataFileManager
     */
    public SSOAuthDataFileManager getSsoAuthDataFileManager()
    {
        return ssoAuthDataFileManager;
    }

    /**
     * @return the appPluginInterface
     */
    public AppPluginInterface getAppPluginInterface()
    {
        return appPluginInterfaceRef == null ? null : appPluginInterfaceRef.get();
    }

    /**
     * @param appPluginInterface the appPluginInterface to set
     */
    public void setAppPluginInterface(AppPluginInterface appPluginInterface)
    {
        this.appPluginInterfaceRef = new WeakReference<AppPluginInterface>(appPluginInterface);
    }

    /**
     * Static, so every instance shares one key. It must be set before onCreate to reach the file
     * storage manager.
     */
    public static String getSECRET_KEY()
    {
        return SECRET_KEY;
    }

    public static void setSECRET_KEY(String sECRET_KEY)
    {
        BaseMockApplication.SECRET_KEY = sECRET_KEY;
    }

}
