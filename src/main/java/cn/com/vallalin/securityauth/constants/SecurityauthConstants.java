/*
 * Holds the dot-prefixed directory names used to store SSO token data, push environment settings
 * and temporary files.
 */
package cn.com.vallalin.securityauth.constants;

public class SecurityauthConstants {

    /**emm存放单点认证token的地方*/
    public static final String ssoTokenDir = ".cn.com.talletia.emm.sso.data";

    /**emm存放push环境的地方*/
    public static final String pushEnvDir = ".cn.com.talletia.emm.push.config";

    /**emm临时文件存放地方*/
    public static final String emmDir = ".cn.com.talletia.emm.config";
}
