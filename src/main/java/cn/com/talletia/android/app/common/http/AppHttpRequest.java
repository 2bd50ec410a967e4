/*
 * Extends the base HTTP request with device and session fields: language, model, device type, OS
 * release, device ID, command name and token. Locale, model and OS release are read when each
 * instance is created. The device type defaults to the fixed value "2", while DId, CommandName and
 * Token stay null until assigned.
 */
package cn.com.talletia.android.app.common.http;

import android.os.Build;

import cn.com.talletia.android.common.util.LocaleUtil;
import cn.com.talletia.android.http.model.BaseHttpRequest;

/**
 * 应用级Http请求
 * 
 */
public class AppHttpRequest extends BaseHttpRequest {
    /**
     * 默认序列号
     */
    private static final long serialVersionUID = 6454847009196970566L;
    // 语言标识
    protected String LangId = LocaleUtil.getLocaleID();
    // 设备型号
    protected String DN = Build.MODEL;
    // 设备类型
    protected String DT = "2";
    // 设备型号
    protected String DM = Build.MODEL;
    // 设备OS版本
    protected String OSVer = Build.VERSION.RELEASE;
    // 设备ID
    protected String DId;
    // 接口名称
    protected String CommandName;
    // 认证码
    protected String Token;

    public AppHttpRequest(boolean serverHttpsFlag, String serverIp,
            String serverPort) {
        // Scheme flag, server address and port go to the base class; Java runs the field
        // initializers above only after this super call returns.
        super(serverHttpsFlag, serverIp, serverPort);
    }

    public String getLangId() {
        return LangId;
    }

    public void setLangId(String langId) {
        LangId = langId;
    }

    public String getDN() {
        return DN;
    }

    public void setDN(String dN) {
        DN = dN;
    }

    public String getDT() {
        return DT;
    }

    public void setDT(String dT) {
        // Replaces the fixed default device type "2" set in the field initializer.
        DT = dT;
    }

    public String getDM() {
        return DM;
    }

    public void setDM(String dM) {
        DM = dM;
    }

    public String getOSVer() {
        return OSVer;
    }

    public void setOSVer(String oSVer) {
        OSVer = oSVer;
    }

    public String getDId() {
        return DId;
    }

    public void setDId(String dId) {
        DId = dId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

}
