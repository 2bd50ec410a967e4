/*
 * Supplies the storage root, app identity and build properties that LogManager uses for log files
 * and their headers.
 */
package cn.com.talletia.android.logmgr;

import java.io.File;
import java.util.Properties;

public interface LogContentInterface {
	
	public File getAppStorage();
	
	public String getAppName();
	
	public String getAppPackage();
	
	public String getAppVersionName();
	
	public Properties getBuildProps();
}
