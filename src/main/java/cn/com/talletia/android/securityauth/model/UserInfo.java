/*
 * Holds a user's ID, names, display name and phone number as strings and carries them through a
 * Parcel, where the Parcel constructor reads UID, ENM, CNM, DPNM, PNM in the order writeToParcel
 * writes them. It travels nested inside SSOAuthResultData, which reads it with this class's
 * loader. getLocalUserName picks ENM or CNM by comparing the current locale ID from LocaleUtil
 * with its English constant.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.talletia.android.common.util.LocaleUtil;

/**
 * 用户信息
 * 
 */
public class UserInfo implements Parcelable
{
    
    /**
     * 用户ID
     */
    private String UID;
    
    /**
     * 用户的英文名称
     */
    private String ENM;
    
    /**
     * 用户的中文名称
     */
    private String CNM;
    
    /**
     * 显示名称: DisplayName
     */
    private String DPNM;
    
    /**
     * 手机号
     */
    private String PNM;
    
    public UserInfo()
    {
        
    }
    
    // 从Parcel容器中读取数据
    public UserInfo(Parcel in)
    {
        // Adding a field means adding it at the same position here and in writeToParcel, or every
        // later string shifts onto the wrong field.
        UID = in.readString();
        ENM = in.readString();
        CNM = in.readString();
        DPNM = in.readString();
        PNM = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(UID);
        dest.writeString(ENM);
        dest.writeString(CNM);
        dest.writeString(DPNM);
        dest.writeString(PNM);
    }
    
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>()
                                                                      {
                                                                          @Override
                                                                          public UserInfo[] newArray(int size)
                                                                          {
                                                                              return new UserInfo[size];
                                                                          }
                                                                          
                                                                          @Override
                                                                          public UserInfo createFromParcel(Parcel source)
                                                                          {
                                                                              return new UserInfo(source);
                                                                          }
                                                                      };

    // 英文区域(1033)返回英文名，否则返回中文名
    public String getLocalUserName()
    {
        // Only an exact match with LOCALE_ID_ENGLISH gives ENM; every other locale ID gets CNM.
        // DPNM is never consulted, and the result is null if the chosen field was never set.
        if (LocaleUtil.LOCALE_ID_ENGLISH.equals(LocaleUtil.getLocaleID()))
        {
            return this.ENM;
        }
        else
        {
            return this.CNM;
        }
    }
                                                                      
    /**
     * The getters and setters store and return the raw strings with no trimming or validation.
     */
    public String getUID()
    {
        return UID;
    }
    
    public void setUID(String uID)
    {
        UID = uID;
    }
    
    public String getENM()
    {
        return ENM;
    }
    
    public void setENM(String eNM)
    {
        ENM = eNM;
    }

    public String getCNM()
    {
        return CNM;
    }

    public void setCNM(String cNM)
    {
        CNM = cNM;
    }
    
    public String getDPNM()
    {
        return DPNM;
    }

    public void setDPNM(String dPNM)
    {
        DPNM = dPNM;
    }

    public String getPNM()
    {
        return PNM;
    }

    public void setPNM(String pNM)
    {
        PNM = pNM;
    }
}
