package cn.com.talletia.android.app.common.helper;

/**
 * View基础持有类
 * 
 */
public class BaseViewHolder {

}
