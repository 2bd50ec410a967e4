/*
 * Response model for the configuration request. getResultCode and getResultDesc expose RC and RM
 * to the base class. The four address fields are what the handler copies into the saved
 * configuration record.
 */
package cn.com.talletia.android.emm.config.http;

import cn.com.talletia.android.http.constants.ResultCodeConstants;
import cn.com.talletia.android.http.model.BaseHttpResponse;

public class EMMConfigHttpResponse extends BaseHttpResponse {
	private static final long serialVersionUID = -1815385575372540558L;
    /**
     * RC starts as the common success code, the same value getDefaultSucessCode returns. An
     * instance whose RC is never set therefore reports success.
     */
    private String RC = ResultCodeConstants.CODE_COMMON_SUCCESS;
    private String RM;
	private String PPIn;
	private String PPOu;

	private String IPIn;
	private String IPOu;

    public String getRC() {
        return RC;
    }

    public void setRC(String rC) {
        RC = rC;
    }

    public String getRM() {
        return RM;
    }

    public void setRM(String rM) {
        RM = rM;
    }

    public String getPPIn() {
        return PPIn;
    }

    public void setPPIn(String pPIn) {
        PPIn = pPIn;
    }

    public String getPPOu() {
        return PPOu;
    }

    public void setPPOu(String pPOu) {
        PPOu = pPOu;
    }

    public String getIPIn() {
        return IPIn;
    }

    public void setIPIn(String iPIn) {
        IPIn = iPIn;
    }

    public String getIPOu() {
        return IPOu;
    }

    public void setIPOu(String iPOu) {
        IPOu = iPOu;
    }

    @Override
    public String getResultCode() {
        return RC;
    }

    @Override
    public String getResultDesc() {
        return RM;
    }

    @Override
    public String getDefaultSucessCode() {

        return ResultCodeConstants.CODE_COMMON_SUCCESS;
    }


}
