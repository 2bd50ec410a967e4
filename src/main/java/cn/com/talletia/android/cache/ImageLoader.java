/*
 * Binds images into views through AQuery, choosing the path by the URI scheme. A "file" URI goes
 * to loadFileImage, which turns it into a File and decodes it with an optional downsampling width.
 * An "http" or "https" URI goes to loadWebImage, which fetches it with memory and file caching.
 * Any other scheme is only logged. The ViewGroup overloads find the target with findViewById, and
 * each call builds a new AQuery on the context. A width or height is applied to the view only when
 * it is non-null and above zero.
 */
package cn.com.talletia.android.cache;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.talletia.android.common.log.Log;

import com.androidquery.AQuery;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * 加载资源图片
     * 
     * @param imageResId 图片资源id，如R.drawable.xxx
     */
    public static void loadFileImage(Context context, View view, int imageResId) {
        AQuery aq = new AQuery(context);
        aq.id(view).image(imageResId);
    }

    public static void loadImage(Context context, View view, File imageFile, int defaultMissingImgResId) {
        // Uri.fromFile yields a "file" scheme URI, so the seven-argument overload always takes its
        // file branch with a null downsampling width.
        Uri uri = Uri.fromFile(imageFile);
        loadImage(context, view, uri, defaultMissingImgResId, null, null, null);
    }

    public static void loadImage(Context context,View view,Uri uri, int defaultMissingImgResId) {
        loadImage(context, view, uri, defaultMissingImgResId, null, null, null);
    }

    /**
     * 按uri的scheme加载本地文件图片或网络图片
     * 
     * @param downsamplingWidth 为0时按原来图片大小，可根据显示图片的view大小来设
     */
    public static void loadImage(Context context,View view,Uri uri,int defaultMissingImgResId,Integer downsamplingWidth, Integer iWidth, Integer iHeight) {
        // uri must be non-null, since getScheme is called on it before any check.
        if ("file".equals(uri.getScheme())) {
            if (downsamplingWidth == null) {
                // A null width becomes 0, which per the javadoc above keeps the image at its
                // original size.
                downsamplingWidth = 0;
            }
            loadFileImage(context, view, uri, downsamplingWidth, iWidth, iHeight);
        } else if (isHttpScheme(uri)) {
            // The web branch drops downsamplingWidth and passes no progress bar, so remote images
            // load at full size.
            loadWebImage(context, view, uri, null, defaultMissingImgResId, iWidth, iHeight);
        } else {
            Log.w(TAG, "unsupported uri");
        }
            
    }

    public static void loadImage(ViewGroup parentView,int viewId, Uri uri,int defaultMissingImgResId,Integer downsamplingWidth,Integer iWidth, Integer iHeight) {
        if ("file".equals(uri.getScheme())) {
            if (downsamplingWidth == null) {
                downsamplingWidth = 0;
            }
            // The file branch of this overload resolves viewId inside parentView in loadFileImage.
            loadFileImage(parentView, viewId, uri, downsamplingWidth, iWidth, iHeight);
        }else if(isHttpScheme(uri)) {
            loadWebImage(parentView, viewId, uri, defaultMissingImgResId, iWidth, iHeight);
        }else {
            Log.w(TAG, "unsupported uri");
        }
    }

    public static void loadFileImage(Context context,View view,Uri uri,Integer downsamplingWidth,Integer iWidth, Integer iHeight) 
    {
        if (!"file".equals(uri.getScheme())) {
            Log.w(TAG, "unsupported uri");
            return;
        }
        String strUri = uri.toString();
        File imgFile = null;
        try {
            // File(URI) accepts only an absolute, hierarchical file URI with no query or fragment,
            // and throws IllegalArgumentException otherwise, which this catch does not handle.
            imgFile = new File(new URI(strUri));
            // A missing file returns before AQuery is touched, so the view keeps whatever it
            // already showed.
            if (!imgFile.exists()) {
                Log.w(TAG, "imgFile not exists");
                return;
            }
            AQuery aq = new AQuery(context);
            aq.id(view).image(imgFile, downsamplingWidth);
            // Sizes are applied after the image call to the view AQuery currently has selected.
            // For example, iWidth 0 or null leaves the width unchanged.
            if (iWidth != null && iWidth > 0) {
                aq.width(iWidth);
            }
            if (iHeight != null && iHeight > 0) {
                aq.height(iHeight);
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "loadFileImage error", e);
        }
    }
    
    
    public static void loadFileImage(ViewGroup parentView,int viewId,Uri uri,Integer downsamplingWidth,Integer iWidth, Integer iHeight)
    {
        if (!"file".equals(uri.getScheme())) {
            Log.w(TAG, "unsupported uri");
            return;
        }
        Context context = parentView.getContext();
        String strUri = uri.toString();
        Log.d(TAG,"loadFileImage:"+strUri);
        File imgFile = null;
        try {
            // Unlike the Context overload, nothing checks that the file exists, so a missing path
            // still reaches AQuery.
            imgFile = new File(new URI(strUri));
            AQuery aq = new AQuery(context);
            aq.id(parentView.findViewById(viewId)).image(imgFile, downsamplingWidth);
            if(iWidth != null && iWidth > 0) {
                aq.width(iWidth);
            }
            if(iHeight != null && iHeight > 0) {
                aq.height(iHeight);
            }
        } catch (URISyntaxException e) {
            Log.e(TAG, "loadFileImage error", e);
        }
    }
    
    
    
    public static void loadWebImage(Context context,View view,Uri uri, int defaultMissingImgResId)
    {
        loadWebImage(context, view, uri, null, defaultMissingImgResId, null, null);
    }
    
    public static void loadWebImage(Context context,View view,Uri uri,ProgressBar progressBar,int defaultMissingImgResId)
    {
        loadWebImage(context, view, uri, progressBar, defaultMissingImgResId, null, null);
    }
    
    /**加载网络图片，不进行下采样，占用内存是当前图片原来大小，因此使用时需要注意内存使用情况；iWidth、iHeight大于0时设置view的宽高*/
    public static void loadWebImage(Context context, View view, Uri uri, ProgressBar progressBar, int defaultMissingImgResId, 
            Integer iWidth, Integer iHeight) 
    {
        if (!isHttpScheme(uri)) {
            Log.w(TAG, "unsupported uri");
            return;
        }
        String strUri = uri.toString();
        Log.d(TAG, "loadWebImage:" + strUri);
        AQuery aq = new AQuery(context);
        if(progressBar == null) {
            // The two true flags turn on memory and file caching. 0 requests no downsampling, and
            // defaultMissingImgResId is the fallback shown when loading fails.
            aq.id(view).image(strUri,true,true, 0, defaultMissingImgResId);
        }else {
            // The progress bar is handed to AQuery for this request before the image call.
            aq.id(view).progress(progressBar).image(strUri, true, true, 0, defaultMissingImgResId);
        }
        if (iWidth != null && iWidth > 0) {
            aq.width(iWidth);
        }
        if (iHeight != null && iHeight > 0) {
            aq.height(iHeight);
        }
    }

    public static void loadWebImage(ViewGroup parentView,int viewId, Uri uri,int defaultMissingImgResId,Integer iWidth, Integer iHeight) {
        Context context = parentView.getContext();
        // This is null if viewId is not inside parentView.
        View view = parentView.findViewById(viewId);
        // The view found here goes to the main overload with no progress bar.
        loadWebImage(context,view , uri, null, defaultMissingImgResId, iWidth, iHeight);
    }

    public static boolean isHttpScheme(Uri uri)
    {
        if(uri == null) {
            return false;
        }
        // Both checks use String.equals, so a null uri gives false and an upper-case scheme such
        // as "HTTP" is not matched.
        if("http".equals(uri.getScheme())) {
            Log.d(TAG, "isHttpSchema:http");
            return true;
        }else if("https".equals(uri.getScheme())) {
            Log.d(TAG, "isHttpSchema:https");
            return true;
        }else {
            return false;
        }
    }

}
