package cn.com.talletia.android.appplugin.interfaces;

/**
 * 外挂接口
 */
public interface AppPluginInterface {

    /**
     * 显示顶部菜单
     */
    public void showHeaderMenuBar();

    /**
     * 隐藏顶部菜单
     */
    public void hideHeaderMenuBar();

    /**
     * 显示底部菜单
     */
    public void showFooterMenuBar();

    /**
     * 隐藏底部菜单
     */
    public void hideFooterMenuBar();
}
