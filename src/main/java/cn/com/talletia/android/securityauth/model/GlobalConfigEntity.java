/*
 * Stores five string settings for the authentication server and transfers them as a Parcelable.
 * writeToParcel and the Parcel constructor agree on the order MC, SI, AC, AN, PN, and CREATOR
 * builds instances through that constructor. The no-argument constructor leaves all five null
 * until the setters fill them.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 全局认证服务器配置信息
 * 
 */
public class GlobalConfigEntity implements Parcelable
{
    /**
     * 机房标识
     */
    private String MC;
    
    /**
     * 子系统标识
     */
    private String SI;
    
    /**
     * 认证服务器地址
     */
    private String AC;
    
    /**
     * 认证服务器名称
     */
    private String AN;
    
    /**
     * 认证服务器所使用的端口号
     */
    private String PN;

    public static Parcelable.Creator<GlobalConfigEntity> getCreator() {
        return CREATOR;
    }
    
    public GlobalConfigEntity(Parcel in) {
    	// The read order must match writeToParcel exactly, since Parcel strings carry no field
    	// names.
    	MC = in.readString();
		SI = in.readString();
		AC = in.readString();
		AN = in.readString();
		PN = in.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(MC);
    	dest.writeString(SI);
    	dest.writeString(AC);
    	dest.writeString(AN);
    	dest.writeString(PN);
    }
    
    public static final Creator<GlobalConfigEntity> CREATOR = new Creator<GlobalConfigEntity>() {

        @Override
        public GlobalConfigEntity[] newArray(int size) {
        	return new GlobalConfigEntity[size];
        }

        @Override
        public GlobalConfigEntity createFromParcel(Parcel source) {
            return new GlobalConfigEntity(source);
        }
    };

	public GlobalConfigEntity() {
	}

	public String getMC() {
		return MC;
	}

	public void setMC(String mC) {
		MC = mC;
	}

	public String getSI() {
		return SI;
	}

	public void setSI(String sI) {
		SI = sI;
	}

	/**
	 * The accessors for AC, AN and PN are named getAc/setAc, getAn/setAn and getPort/setPort
	 * rather than after the fields they touch.
	 */
	public String getAc() {
		return AC;
	}

	public void setAc(String ac) {
		AC = ac;
	}

	public String getAn() {
		return AN;
	}

	public void setAn(String an) {
		AN = an;
	}

	/**
	 * Returns the port as the stored string; no numeric check is made anywhere in this class.
	 */
	public String getPort() {
		return PN;
	}

	public void setPort(String port) {
		this.PN = port;
	}
 
}
