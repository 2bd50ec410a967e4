/*
 * Holds a global auth-server configuration response, the LUT string plus a list of
 * GlobalConfigEntity items, and packs it into an Android Parcel. The Parcel constructor must read
 * LUT then AUL, the same order writeToParcel writes them, and CREATOR sends unparcelling through
 * that constructor.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 全局认证服务器配置信息返回结果
 * 
 */
public class GlobalSvrConfigRespEntity implements Parcelable
{
    
    private static final String TAG = GlobalSvrConfigRespEntity.class.getSimpleName();
    
    /**
     * 最新更新时间
     */
    private String LUT;
    
    /**
     * 配置信息列表
     */
    private List<GlobalConfigEntity> AUL;
    
    public GlobalSvrConfigRespEntity(Parcel in) {
    	LUT = in.readString();
    	// If AUL was null when written, writeTypedList marks it as absent and createTypedArrayList
    	// returns null here, so a null list stays null after the round trip.
    	AUL = in.createTypedArrayList(GlobalConfigEntity.CREATOR);
    }
    
    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(LUT);
    	// Must stay second to match the read order; each element is written by its own
    	// writeToParcel.
    	dest.writeTypedList(AUL);
    }
    
    public static final Creator<GlobalSvrConfigRespEntity> CREATOR = new Creator<GlobalSvrConfigRespEntity>() {

        @Override
        public GlobalSvrConfigRespEntity[] newArray(int size) {
        	return new GlobalSvrConfigRespEntity[size];
        }

        @Override
        public GlobalSvrConfigRespEntity createFromParcel(Parcel source) {
            return new GlobalSvrConfigRespEntity(source);
        }
    };
    
    /**
     * Both fields stay null until the setters are called, so getAUL can return null.
     */
    public GlobalSvrConfigRespEntity() {
    	super();
	}

	public String getLUT() {
		return LUT;
	}

	public void setLUT(String lUT) {
		LUT = lUT;
	}

	public List<GlobalConfigEntity> getAUL() {
		return AUL;
	}

	public void setAUL(List<GlobalConfigEntity> aUL) {
		AUL = aUL;
	}
 
}
