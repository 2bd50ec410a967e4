/*
 * Bundles a target package name, a source package name, an app ID, an action and a method string,
 * and carries them across process boundaries as a Parcelable. Instances come from the
 * five-argument constructor, from the setters, or from CREATOR, which reads a Parcel in the order
 * writeToParcel writes it. toString prints all five fields for logging.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨应用间调用数据实体
 * 
 */
public class SSOAppToAppData implements Parcelable {

	private String targetPackageName;

	private String srcPackageName;

	private String appId;

	private String action;

	private String methodString;

	public SSOAppToAppData() {

	}

	/**
	 * Copies the five values as given, with no null or empty checks; the super() call only reaches
	 * Object.
	 */
	public SSOAppToAppData(String targetPackageName, String srcPackageName,
			String appId, String action, String methodString) {
		super();
		this.targetPackageName = targetPackageName;
		this.srcPackageName = srcPackageName;
		this.appId = appId;
		this.action = action;
		this.methodString = methodString;
	}

	// 从Parcel容器中读取数据
    public SSOAppToAppData(Parcel in)
    {
        // The order targetPackageName, srcPackageName, appId, action, methodString must mirror
        // writeToParcel; the getters list action before appId, but only the Parcel order matters
        // here.
        targetPackageName = in.readString();
        srcPackageName = in.readString();
        appId = in.readString();
        action = in.readString();
        methodString = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(targetPackageName);
        dest.writeString(srcPackageName);
        dest.writeString(appId);
        dest.writeString(action);
        dest.writeString(methodString);
    }

    public static final Parcelable.Creator<SSOAppToAppData> CREATOR = new Parcelable.Creator<SSOAppToAppData>()
    {
        @Override
        public SSOAppToAppData[] newArray(int size)
        {
            return new SSOAppToAppData[size];
        }

        @Override
        public SSOAppToAppData createFromParcel(Parcel source)
        {
            return new SSOAppToAppData(source);
        }
    };
    
	public String getTargetPackageName() {
		return targetPackageName;
	}

	public void setTargetPackageName(String targetPackageName) {
		this.targetPackageName = targetPackageName;
	}

	public String getSrcPackageName() {
		return srcPackageName;
	}

	public void setSrcPackageName(String srcPackageName) {
		this.srcPackageName = srcPackageName;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMethodString() {
		return methodString;
	}

	public void setMethodString(String methodString) {
		this.methodString = methodString;
	}

	@Override
	public String toString() {
		// Every field appears in the output, with null ones printed as the word null.
		return "SSOAppToAppData [targetPackageName=" + targetPackageName
				+ ", srcPackageName=" + srcPackageName + ", appId=" + appId
				+ ", action=" + action + ", methodString=" + methodString
				+ "]";
	}

}
