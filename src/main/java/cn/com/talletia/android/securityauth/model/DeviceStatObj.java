/*
 * Holds a code, a message ID and a message text that describe a device status, and passes them
 * through a Parcel as three strings in a fixed order. The Parcel constructor and writeToParcel
 * must stay in step, and CREATOR rebuilds instances from a Parcel through that constructor.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备状态信息
 * 
 */
public class DeviceStatObj implements Parcelable
{
    /*错误码*/ 
    private String code;

    /*消息ID*/ 
    private String msgId;

    /*错误提示消息*/ 
    private String msg;
    
    public DeviceStatObj()
    {
        
    }

    public static Parcelable.Creator<DeviceStatObj> getCreator()
    {
        return CREATOR;
    }
    
    // 从Parcel容器中读取数据
    public DeviceStatObj(Parcel in)
    {
        // The order is code, msgId, msg, matching writeToParcel; a field added to one side must be
        // added at the same position on the other.
        code = in.readString();
        msgId = in.readString();
        msg = in.readString();
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(code);
        out.writeString(msgId);
        out.writeString(msg);
    }

    @Override
    public int describeContents()
    {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    public static final Parcelable.Creator<DeviceStatObj> CREATOR = new Parcelable.Creator<DeviceStatObj>()
    {
        @Override
        public DeviceStatObj createFromParcel(Parcel source)
        {
            return new DeviceStatObj(source);
        }

        @Override
        public DeviceStatObj[] newArray(int size)
        {
            return new DeviceStatObj[size];
        }
    };

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }
}
