/*
 * Holds shared constants: literal separators paired with regex-escaped forms for split and
 * replaceAll, URL prefixes and bare URI schemes, skin asset names, SharedPreferences keys for
 * login state with their stored string values, and integer user roles.
 */
package cn.com.talletia.android.common.constants;

/**
 * Common Constants
 * 
 * 
 *
 */
public class CommonConstants {

    //Character
    public static final String STR_PRREFIX_0 = "0";
    public static final String STR_PRREFIX_00 = "00";
    public static final String STR_PRREFIX_DECIMAL = "0.";
    public static final String STR_WRAP = "\n";
    /**
     * As a regex, backslash-n also matches a newline, so this splits text on the same character as
     * STR_WRAP.
     */
    public static final String STR_WRAP_REG = "\\n";
    public static final String STR_COLON = ":";
    
    public static final String STR_DOT = ".";
    
    public static final String STR_DOTS = "…";
    
    public static final String STR_COMMA = "、";
    
    /**
     * A bare dot in a regex matches any character, so "a.b".split(".") returns an empty array;
     * this escaped form gives ["a", "b"].
     */
    public static final String STR_DOT_REG = "\\.";
    
    public static final String STR_BACK_SLASH = "/";
    public static final String STR_VERTICAL_LINE = "|";
    public static final String STR_SPACE = " ";
    /**
     * Unescaped, the pipe is regex alternation of two empty patterns, so "a|b".split("|") yields
     * ["a", "|", "b"] instead of ["a", "b"].
     */
    public static final String STR_VERTICAL_LINE_REG = "\\|";
    public static final String STR_EMPTY = "";
    
    public static final String STR_SHARP = "#";

    public static final String STR_AT = "@";
    
    
	public static final String STR_QUESTION = "?";

	/**
	 * A lone question mark is a dangling quantifier, so using "?" as a pattern throws
	 * PatternSyntaxException; this escaped form matches it literally.
	 */
	public static final String STR_QUESTION_REG = "\\?";
	
    //Common Constants
    public static final String SKIN_FILES_PATH = "skins";
    public static final String SKIN_FILE_NAME = "skinFileName";
    
    //HTTP
    public static final String URL_HTTPS_PREFIX = "https://";
    public static final String URL_HTTP_PREFIX = "http://";
    /**
     * These schemes carry no "://", unlike the prefixes above.
     */
    public static final String URI_SCHEME_HTTP = "http";
    public static final String URI_SCHEME_HTTPS = "https";
    public static final String URI_SCHEME_FTP = "ftp";
    public static final String URI_SCHEME_FILE = "file";
    
    // Shared 用户密码，自动登录，登陆状态和登录用户
    /*
     * SharedPref：最近一次登录的用户密码，是否记住密码
     */
    public static final String SHARE_LOGIN_REMEMBER_PASSWORD = "loginRememberPassword";
    public static final String SHARE_LOGIN_REMEMBER_PASSWORD_YES = "1";
    /*
     * SharedPref：最近一次登录用户，是否自动登录
     */
    public static final String SHARE_LOGIN_AUTO_LOGIN = "loginAutoLogin";
    public static final String SHARE_LOGIN_AUTO_LOGIN_YES = "1";
    /*
     * SharedPref：最近一次登录状态，是否已经登录
     */
    public static final String SHARE_CURRENT_LOGIN_STATUS = "currentLoginStatus";
    public static final String SHARE_CURRENT_LOGIN_STATUS_YES = "1";
    /*
     * SharedPref：最近一次登陆的用户
     */
    public static final String SHARE_CURRENT_LOGIN_USER = "currentLoginUser";
    /*
     * SharedPref：当前的在线、离线模式
     * Option: 1：在线；2：离线
     */
    public static final String SHARE_CURRENT_ONLINE_MODEL = "currentOnlineModel";
    public static final String SHARE_CURRENT_ONLINE_MODEL_ONLINE = "1";
    public static final String SHARE_CURRENT_ONLINE_MODEL_OFFLINE = "2";
    /*
     * SharedPref：记录当前登陆的模式
     * Option: 1：在线；2：离线
     */
    public static final String SHARE_CURRENT_LOGIN_MODEL = "currentLoginModel";
    public static final String SHARE_CURRENT_LOGIN_MODEL_ONLINE = "1";
    public static final String SHARE_CURRENT_LOGIN_MODEL_OFFLINE = "2";
    
    public static final int USER_ROLE_MANAGER = 1;
    public static final int USER_ROLE_NO_MANAGER = 2;
}
