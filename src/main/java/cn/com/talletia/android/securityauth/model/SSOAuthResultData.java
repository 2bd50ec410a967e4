/*
 * Holds a user ID, token, cryptoPassword, timestamp and a nested UserInfo, and moves them through
 * a Parcel in one fixed order. isExpiring parses the timestamp with the date pattern from
 * SSOAuthConfig and returns true when it is missing, unparsable or already earlier than the
 * current time, so callers can decide whether to authenticate again.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.securityauth.config.SSOAuthConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SSOAuthResultData implements Parcelable
{
    
    private static final String TAG = SSOAuthResultData.class.getSimpleName();
    
    private String userId;
    
    private String token;
    
    private String cryptoPassword;
    
    private String timestamp;
    
    private UserInfo userInfo;
    
    public SSOAuthResultData()
    {
        
    }
    
    // 从Parcel容器中读取数据，顺序与写入顺序一致
    public SSOAuthResultData(Parcel in)
    {
        userId = in.readString();
        token = in.readString();
        cryptoPassword = in.readString();
        timestamp = in.readString();
        // UserInfo is read with its own class loader so the nested object's class can be resolved;
        // it must stay last, matching writeParcelable in writeToParcel.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }
    
    /**
     * 判断accessToken是否过期
     */
    public boolean isExpiring()
    {
        
        // Starts as false, but every path below assigns it, so the timestamp checks alone decide
        // the result.
        boolean bExpiring = false;
        
        if (null != this.timestamp && this.timestamp.length() > 0)
        {
            
            try
            {
                // A new SimpleDateFormat is built on each call from the configured pattern, with
                // the device's default time zone and locale; the timestamp string must match that
                // pattern.
                SimpleDateFormat df = new SimpleDateFormat(SSOAuthConfig.getAuthDataDateFormart());
                
                Date startDate = df.parse(timestamp);
                // 毫秒ms
                long loadDiff = startDate.getTime();
                
                // 毫秒ms
                long completionDiff = System.currentTimeMillis();
                
                // Example: the timestamp parses to 1,000,000 ms and the clock reads 1,000,500 ms,
                // so the diff is 500 and the data counts as expired; had the clock read 999,000
                // ms, the diff would be -1,000 and it would not, and a diff of exactly 0 also
                // gives false.
                long diffMilSecs = completionDiff - loadDiff;
                
                Log.i(TAG, "diffMilSecs: " + String.valueOf(diffMilSecs));
                
                // 如果大于0，说明过期了，应该重新认证
                if (diffMilSecs > 0)
                {
                    bExpiring = true;
                }
                else
                {
                    bExpiring = false;
                }
                
            }
            catch (Exception e)
            {
                // Any parse failure, such as a timestamp in another pattern, is treated as
                // expired, so the caller re-authenticates rather than relying on an unreadable
                // time.
                bExpiring = true;
                
                Log.e(TAG, "parse  Date Exception", e);
            }
            
        }
        else
        {
            
            Log.i(TAG, "...timestamp null or length <= 0");
            
            // A null or empty timestamp also counts as expired.
            bExpiring = true;
        }
        return bExpiring;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(userId);
        dest.writeString(token);
        dest.writeString(cryptoPassword);
        dest.writeString(timestamp);
        // writeParcelable stores the class name before the contents so the reading side can
        // rebuild UserInfo; flags are passed through unchanged.
        dest.writeParcelable(userInfo, flags);
    }
    
    public static final Parcelable.Creator<SSOAuthResultData> CREATOR = new Parcelable.Creator<SSOAuthResultData>()
                                                                      {
                                                                          @Override
                                                                          public SSOAuthResultData[] newArray(int size)
                                                                          {
                                                                              return new SSOAuthResultData[size];
                                                                          }
                                                                          
                                                                          @Override
                                                                          public SSOAuthResultData createFromParcel(Parcel source)
                                                                          {
                                                                              return new SSOAuthResultData(source);
                                                                          }
                                                                      };
    
    public String getUserId()
    {
        return userId;
    }
    
    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public String getToken()
    {
        return token;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public String getCryptoPassword()
    {
        return cryptoPassword;
    }
    
    public void setCryptoPassword(String cryptoPassword)
    {
        this.cryptoPassword = cryptoPassword;
    }
    
    public String getTimestamp()
    {
        return timestamp;
    }
    
    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }
}
