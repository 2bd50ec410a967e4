/*
 * Holds two strings, aPP and oR, as a Parcelable value object; the Parcel constructor reads them
 * in the order writeToParcel writes them, and CREATOR calls that constructor to rebuild instances.
 */
package cn.com.talletia.android.securityauth.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MDMAppCommandOperateResult implements Parcelable
{
    private String aPP;

    private String oR;

    /**
     * Hands back the static CREATOR, the same object Android looks up by name when unmarshalling
     * this type.
     */
    public static Parcelable.Creator<MDMAppCommandOperateResult> getCreator()
    {
        return CREATOR;
    }
    
    public MDMAppCommandOperateResult()
    {
        
    }

    public String getaPP()
    {
        return aPP;
    }

    public void setaPP(String aPP)
    {
        this.aPP = aPP;
    }

    public String getoR()
    {
        return oR;
    }

    public void setoR(String oR)
    {
        this.oR = oR;
    }
    // 从Parcel容器中读取数据
    public MDMAppCommandOperateResult(Parcel in)
    {
        // Must read in the same order as writeToParcel writes, aPP first, or the two values swap.
        aPP = in.readString();
        oR = in.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
         dest.writeString(aPP);
         dest.writeString(oR);
    }

    public static final Parcelable.Creator<MDMAppCommandOperateResult> CREATOR = new Parcelable.Creator<MDMAppCommandOperateResult>()
    {
        @Override
        public MDMAppCommandOperateResult[] newArray(int size)
        {
            return new MDMAppCommandOperateResult[size];
        }

        @Override
        public MDMAppCommandOperateResult createFromParcel(Parcel source)
        {
            return new MDMAppCommandOperateResult(source);
        }
    };
}
