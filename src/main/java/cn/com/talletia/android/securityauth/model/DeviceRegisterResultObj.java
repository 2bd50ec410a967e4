/*
 * Carries the two strings, uUID and dSID, that make up a device registration result, and moves
 * them between Android components as a Parcelable; the Parcel constructor reads exactly what
 * writeToParcel writes, in the same order, and CREATOR connects the two.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备注册结果
 *
 */
public class DeviceRegisterResultObj implements Parcelable
{
    private String uUID = null;

    private String dSID = null;

    public DeviceRegisterResultObj()
    {

    }

    /**
     * Returns the same static CREATOR instance, for callers that want the creator through a method
     * rather than the field.
     */
    public static Parcelable.Creator<DeviceRegisterResultObj> getCreator()
    {
        return CREATOR;
    }

    // 从Parcel容器中读取数据
    public DeviceRegisterResultObj(Parcel in)
    {
        // Reads must follow the write order, uUID then dSID; swapping them would silently exchange
        // the two values.
        uUID = in.readString();
        dSID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(uUID);
        out.writeString(dSID);

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<DeviceRegisterResultObj> CREATOR = new Parcelable.Creator<DeviceRegisterResultObj>()
    {
        @Override
        public DeviceRegisterResultObj createFromParcel(Parcel source)
        {
            return new DeviceRegisterResultObj(source);
        }

        @Override
        public DeviceRegisterResultObj[] newArray(int size)
        {
            return new DeviceRegisterResultObj[size];
        }
    };

    public String getuUID()
    {
        return uUID;
    }

    public void setuUID(String uUID)
    {
        this.uUID = uUID;
    }

    public String getdSID()
    {
        return dSID;
    }

    public void setdSID(String dSID)
    {
        this.dSID = dSID;
    }

}
