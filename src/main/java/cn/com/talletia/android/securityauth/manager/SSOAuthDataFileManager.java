/*
 * Stores one SSOAuthResultData record as an encrypted JSON file, with its directory and name taken
 * from SSOAuthConfig, and reads and deletes that file through FileStorageManager. Saving turns the
 * record into JSON with JsonUtil and encrypts it. Reading first checks that the file exists under
 * the external storage root, then decrypts and parses it, so getToken and getTokenObject return
 * null when nothing is stored or reading fails. A new FileStorageManager is built on each call
 * from the held Context, which is the only per-instance state. deleteFile is a separate recursive
 * remover for any file or directory tree.
 */
package cn.com.talletia.android.securityauth.manager;

import android.content.Context;
import android.os.Environment;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;
import cn.com.talletia.android.securityauth.model.SSOAuthResultData;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 文件存储管理类
 * 
 */
public class SSOAuthDataFileManager
{
    private static final String TAG = SSOAuthDataFileManager.class.getSimpleName();
    
    private Context context;
    
    /**
     * 本地数据文件存储管理类，包括对sd中文件的增删改查等
     * 
     * @param context
     */
    public SSOAuthDataFileManager(Context context)
    {
        this.context = context;
    }
    
    /**
     * 获取token
     * 
     * @return 验证通过后返回的用户所属Token信息
     */
    public String getToken()
    {
        // Null here covers both a missing file and a failed decrypt, so callers of getToken cannot
        // tell the two apart.
        SSOAuthResultData ssoData = readAuthDataFromFile();
        if (ssoData != null)
        {
            return ssoData.getToken();
        }
        return null;
    }
    
    /**
     * 获取SSOAuthResultData对象
     * 
     * @return SSOAuthResultData
     */
    public SSOAuthResultData getTokenObject()
    {
        return readAuthDataFromFile();
    }
    
    /**
     *  验证结果对象SSOAuthResultData保存到本地文件
     * 
     * @param authResultData SSOAuthResultData 对象
     * @return boolean
     */
    public boolean saveAuthDataToFile(SSOAuthResultData authResultData)
    {
        boolean result = false;
        if (authResultData == null)
        {
            return true;
        }
        String strDir = SSOAuthConfig.getAuthDataFileDir();
        String strFileName = SSOAuthConfig.getAuthDataFileName();
        String strJson = JsonUtil.toJson(authResultData);
        FileStorageManager fm = new FileStorageManager(context);
        try
        {
            // Any exception from encrypting or writing is caught and logged below, leaving result
            // false, so callers only ever see the boolean.
            result = fm.encryptStringToFile(strDir, strFileName, strJson);
        }
        catch (Exception e)
        {
            Log.e(TAG, "createAuthDataFile error", e);
        }
        
        return result;
    }
    
    /**
     *  读取本地文件的验证返回结果信息SSOAuthResultData
     * 
     * @return SSOAuthResultData
     */
    public SSOAuthResultData readAuthDataFromFile()
    {
        String strDir = SSOAuthConfig.getAuthDataFileDir();
        String strFileName = SSOAuthConfig.getAuthDataFileName();
        FileStorageManager fm = new FileStorageManager(context);
        String strJson = null;
        
        // The full path is built by hand only to test whether the file exists; the read itself
        // goes through FileStorageManager with the same dir and name. For example, root
        // /storage/emulated/0, dir auth and name data give /storage/emulated/0/auth/data.
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StringBuilder builder = new StringBuilder().append(sdCardPath);
        String ssoFilePath =
                builder.append("/").append(strDir).append("/").append(strFileName).toString();
        File ssoFile = new File(ssoFilePath);
        // Returning early skips the decrypt call for an absent file, so that case is logged at
        // info level rather than as an error.
        if (!ssoFile.exists()) {
        	Log.i(TAG, "token is not extirs...");
        	return null;
        }
        try
        {
            strJson = fm.decryptStringFromFile(strDir, strFileName);
        }
        catch (FileNotFoundException fileNotFoundException)
        {
            Log.e(TAG, "readAuthData error FileNotFoundException", fileNotFoundException);
        }
        catch (Exception e)
        {
            Log.e(TAG, "readAuthData error", e);
        }
        
        // strJson stays null when either catch block ran, so a failed decrypt returns null instead
        // of reaching the JSON parser.
        if (strJson == null)
        {
            return null;
        }
        
        // 读取的内容
        SSOAuthResultData objResult = JsonUtil.fromJson(strJson, SSOAuthResultData.class);
        Log.i(TAG, "read token from disk");
        return objResult;
    }
    
    /**
     *  删除本地验证信息文件
     * 
     * @return boolean
     */
    public boolean deleteAuthDataFile()
    {
        String strDir = SSOAuthConfig.getAuthDataFileDir();
        String strFileName = SSOAuthConfig.getAuthDataFileName();
        FileStorageManager fm = new FileStorageManager(context);
        return fm.deleteFile(strDir, strFileName);
    }
    
    public void deleteFile(File file)
    {
        if (file.exists())
        // 判断文件是否存在
        {
            if (file.isFile())
            // 判断是否是文件
            {
                file.delete();
                // 删除文件
            }
            else if (file.isDirectory())
            // 否则如果它是一个目录
            {
                // listFiles returns null when the directory cannot be listed, hence the guard; the
                // directory delete below is still attempted in that case.
                File[] files = file.listFiles();
                // 声明目录下所有的文件 files[];
                if (files != null)
                {
                    for (int i = 0; i < files.length; i++)
                    // 遍历目录下所有的文件
                    {
                        deleteFile(files[i]);
                        // 把每个文件用这个方法进行迭代
                    }
                }
                // Children are removed first because File.delete fails on a non-empty directory;
                // the boolean results of these deletes are ignored.
                file.delete();
                // 删除文件夹
            }
        }
        else
        {
            System.out.println("所删除的文件不存在");
        }
    }
}
