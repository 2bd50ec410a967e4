/*
 * Sets up an app-process Watcher once and passes it the current user's serial number where the
 * platform has multiple users. Callers get the singleton with getInstance and then call init with
 * a Context. getUserSerial reads the serial by calling Process and the user system service through
 * reflection.
 */
package cn.com.talletia.android.pushclient.service.grardservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.com.talletia.android.common.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GuardServiceSdk {

    private static final String TAG = "GuardServiceSdk";

    /**
     * Created lazily by getInstance and never reset.
     */
    private static GuardServiceSdk sInstance;

    private Watcher mWatcher;

    public static GuardServiceSdk getInstance() {
        if (sInstance == null) {
            sInstance = new GuardServiceSdk();
        }
        return sInstance;
    }

    public void init(Context context) {
        if (sInstance == null)
            throw new IllegalArgumentException("you must call getInstance() first");
        sInstance.createWatcher(context);
    }

    private void createWatcher(Context context) {
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            // The result is unused; the call only checks that the app's own package can be found,
            // and if it throws NameNotFoundException no Watcher is created.
            pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            String userSerial = null;
            // 根据API版本判断是否需要获取userSerial
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userSerial = getUserSerial(context);
            }
            // 创建一个Watcher对象
            if (mWatcher == null) {
                // The null check means repeated init calls create and start at most one Watcher
                // for this instance.
                mWatcher = new Watcher(context);
                // 创建一个app进程的观察者
                mWatcher.createAppMonitor(userSerial);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static String getUserSerial(Context context) {
        String userSerial = null;
        // "user" is the name of the user manager system service.
        Object userManager = context.getSystemService("user");
        if (userManager == null) {
            Log.e(TAG, "userManager not exsit !!!");
            return null;
        }
        try {
            // Looked up by reflection; myUserHandle is static, so the target object given to
            // invoke is ignored.
            Method myUserHandleMethod = android.os.Process.class.getMethod(
                    "myUserHandle", new Class[0]);
            Object myUserHandle = myUserHandleMethod.invoke(
                    android.os.Process.class, new Object[0]);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser",
                            new Class[] { myUserHandle.getClass() });
            // The reflected call returns a boxed long, which is unboxed and turned into text; for
            // example, 0 becomes "0".
            long userSerialL = ((Long) getSerialNumberForUser.invoke(
                    userManager, new Object[] { myUserHandle })).longValue();
            userSerial = String.valueOf(userSerialL);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
        }
        // Null when the user service is missing or one of the caught reflection errors occurs.
        return userSerial;
    }

}
