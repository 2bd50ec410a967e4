/*
 * Process-wide holder for one NaviMDMIPPort, set by initNaviMdmIPConfig or the setter and read
 * back by getIp and getPort; it must be set before those getters run, since they call straight
 * through whatever getNaviMdmServerIPPort returns.
 */
package cn.com.talletia.android.logmanager;

import android.content.Context;

import cn.com.talletia.android.common.log.Log;

public class NaviMDMIPPortConfig {
    private static final String TAG = NaviMDMIPPortConfig.class.getSimpleName();
    protected static Context mContext;

    private static NaviMDMIPPort mdmServerIPPort;

    public static void initNaviMdmIPConfig(NaviMDMIPPort mdmIPPort) {
        setNaviMdmServerIPPort(mdmIPPort);
    }

    public static String getIp() {
        return getNaviMdmServerIPPort().getMdmServerIp();
    }
    
    public static String getPort() {
        return getNaviMdmServerIPPort().getMdmServerPort();
    }
    
    public static NaviMDMIPPort getNaviMdmServerIPPort() {
        // Returns null, after logging a warning, while nothing has been configured.
        if (mdmServerIPPort == null) {
            Log.w(TAG, "please configIpUrl");
            return null;
        }
        return mdmServerIPPort;
    }

    public static void setNaviMdmServerIPPort(NaviMDMIPPort mdmServerIPPort) {
        NaviMDMIPPortConfig.mdmServerIPPort = mdmServerIPPort;
    }
}
