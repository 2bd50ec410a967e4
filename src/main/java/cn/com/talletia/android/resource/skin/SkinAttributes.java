/*
 * Reads skin-related resource ids from the XML element the parser currently points at: the
 * android:id, plus the background, textColor and textSize references. The constructor drives the
 * work. It reads the id first, and if the element has no id resource it stops, leaving the three
 * skin fields at their default of 0. Otherwise each skin attribute is looked up in the element's
 * style, and a reference written on the element itself replaces the style's value. -1 marks a
 * value that was not found. The getters expose the result, and the Context is held only weakly.
 */
package cn.com.talletia.android.resource.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import cn.com.talletia.android.common.log.Log;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 获取skin属性，如background，textColor，textSize等
 */
public class SkinAttributes
{
    private static final long serialVersionUID = -11657488235484824L;

    /**
     * log tag.
     */
    private static final String TAG = SkinAttributes.class.getSimpleName();
    
    public static final String ATTR_KEY_ID = "id";

    /**
     * 属性的namespace.
     */
    public static final String ATTR_NAMESPACE = "http://schemas.android.com/apk/res/android";
    
    /**
     * Read with a null namespace, because a layout's style attribute carries no android: prefix.
     */
    public static final String ATTR_KEY_STYLE = "style";

    /**
     * 背景的属性名称.
     */
    public static final String ATTR_KEY_BACKGROUND = "background";

    /**
     * 设置TextView控件的字体颜色.
     */
    public static final String ATTR_KEY_TEXT_COLOR = "textColor";

    /**
     * 设置TextView控件的字体大小.
     */
    public static final String ATTR_KEY_TEXT_SIZE = "textSize";


    /**
     * Resource id from android:id, or -1 when the element has none.
     */
    private int id;
    
    /**
     * -1 when found neither in the style nor on the element; stays 0 when the constructor returned
     * early.
     */
    private int backgroundRes;
    
    private int textColorRes;
    
    private int textSizeRes;
    
    /**
     * Weak, so this object does not keep the Context alive; getContext may return null once the
     * Context is collected.
     */
    private WeakReference<Context> mContextRef;
    
    /**
     * The parser must sit on the element's start tag, since every attribute read refers to the
     * current element. Parsing the skin attributes depends on the id having been read first.
     */
    public SkinAttributes(Context context, XmlResourceParser parser) 
    {
        mContextRef = new WeakReference<Context>(context);
        
        parseID(context, parser);
        
        int id = getId();
        
        // Elements without an id resource are skipped entirely, so their backgroundRes,
        // textColorRes and textSizeRes remain 0 rather than -1.
        if(id == -1)
        {
            return;
        }
        
        // Safe to dereference here because the caller's context argument is still strongly
        // reachable during construction.
        String strIdName = getResources().getResourceEntryName(id);
        
        Log.v(TAG, "parse SkinAttributes Id Name = " + strIdName + " ...start");
        
        parseBackground(context, parser);
        
        parseTextColor(context, parser);
        
        parseTextSize(context, parser);
        
        Log.v(TAG, "parse SkinAttributes Id Name = " + strIdName + " ...end");
    }
    
    private void parseID(Context context, XmlResourceParser parser)
    {
        setId(parser.getAttributeResourceValue(ATTR_NAMESPACE, ATTR_KEY_ID, -1));
    }
    
    private void parseBackground(Context context, XmlResourceParser parser)
    {
        int iBackgroundRes = -1;
        
        // Looked up again by each parse method, so an element with a style attribute has its style
        // read once per skin attribute.
        int styleResId = getStyleResourceId(context, parser);
        
        if(styleResId != -1)
        {
            iBackgroundRes = parseBackgroundFromStyle(context, parser, styleResId);
        }
        
        if(iBackgroundRes == -1)
        {
            Log.v(TAG, "parse background from Style return null, try to parse from xml node");
        }
        else
        {
            Log.v(TAG, "parse background from Style not null");
        }
        
        
        // 直接从xml node中解析
        int iBackground = getAttributeResourceValue(context, parser, ATTR_NAMESPACE, ATTR_KEY_BACKGROUND);
        
        // The inline value has priority. For a style giving background X and an element with
        // android:background="@drawable/y", the stored id is y.
        if(iBackground != -1)
        {
            Log.v(TAG, "parse background from xml node not null, override iBackgroundStyleRes.");
            iBackgroundRes = iBackground;
        }
        
        if(iBackgroundRes == -1)
        {
            Log.v(TAG, "WARNNING: attr " + ATTR_KEY_BACKGROUND + " not exist, maybe you can check it !");
        }
        
        setBackgroundRes(iBackgroundRes);
    }
    
    
    private int parseBackgroundFromStyle(Context context, XmlResourceParser parser, int styleResId)
    {
        int returnVal = -1;
        
        try
        {
            // A single attribute is requested, so its value is at index 0 of the TypedArray.
            int[] attrs = new int[] { android.R.attr.background };
            
            TypedArray a = context.obtainStyledAttributes(styleResId, attrs);
            
            // getResourceId gives -1 when the style's value is a literal rather than a resource
            // reference, such as a raw color.
            returnVal = a.getResourceId(0, -1);
            
            a.recycle();
        }
        catch (Exception e)
        {
            Log.e(TAG, "parse background from Style error", e);
        }
        
        return returnVal;
    }
    
    /**
     * Same style-then-inline precedence as parseBackground, applied to textColor.
     */
    private void parseTextColor(Context context, XmlResourceParser parser)
    {
        int iTextColorRes = -1;
        
        int styleResId = getStyleResourceId(context, parser);
        
        if(styleResId != -1)
        {
            iTextColorRes = parseTextColorFromStyle(context, parser, styleResId);
        }
        
        if(iTextColorRes == -1)
        {
            Log.v(TAG, "parse textColor from Style return null, try to parse from xml node");
        }
        else
        {
            Log.v(TAG, "parse textColor from Style not null");
        }
        
        // 直接从xml node中解析
        int iTextColor = getAttributeResourceValue(context, parser,  ATTR_NAMESPACE, ATTR_KEY_TEXT_COLOR);
        
        if(iTextColor != -1)
        {
            Log.v(TAG, "parse textColor from xml node not null, override iBackgroundStyleRes.");
            iTextColorRes = iTextColor;
        }
        
        if(iTextColorRes == -1)
        {
            Log.v(TAG, "WARNNING: attr " + ATTR_KEY_TEXT_COLOR + " not exist, maybe you can check it !");
        }
        
        setTextColorRes(iTextColorRes);
    }
    
    private int parseTextColorFromStyle(Context context, XmlResourceParser parser, int styleResId)
    {
        int returnVal = -1;
        
        try
        {
            int[] attrs = new int[] { android.R.attr.textColor };
            
            TypedArray a = context.obtainStyledAttributes(styleResId, attrs);
            
            returnVal = a.getResourceId(0, -1);
            
            a.recycle();
        }
        catch (Exception e)
        {
            Log.e(TAG, "parse textColor from Style error", e);
        }
        
        return returnVal;
    }
    
    /**
     * Same precedence again for textSize. A literal size on the element, such as "14sp", produces
     * -1.
     */
    private void parseTextSize(Context context, XmlResourceParser parser)
    {
        int iTextSizeRes = -1;
        
        int styleResId = getStyleResourceId(context, parser);
        
        if(styleResId != -1)
        {
            iTextSizeRes = parseTextSizeFromStyle(context, parser, styleResId);
        }
        
        if(iTextSizeRes == -1)
        {
            Log.v(TAG, "parse textSize from Style return null, try to parse from xml node");
        }
        else
        {
            Log.v(TAG, "parse textSize from Style not null");
        }
        
        // 直接从xml node中解析
        int iTextSize = getAttributeResourceValue(context, parser,  ATTR_NAMESPACE, ATTR_KEY_TEXT_SIZE);
        
        if(iTextSize != -1)
        {
            Log.v(TAG, "parseTextSize -> parse from xml node not null, override iBackgroundStyleRes.");
            iTextSizeRes = iTextSize;
        }
        
        if(iTextSizeRes == -1)
        {
            Log.v(TAG, "WARNNING: attr " + ATTR_KEY_TEXT_SIZE + " not exist, maybe you can check it !");
        }
        
        setTextSizeRes(iTextSizeRes);
    }
    
    private int parseTextSizeFromStyle(Context context, XmlResourceParser parser, int styleResId)
    {
        int returnVal = -1;
        
        try
        {
            int[] attrs = new int[] { android.R.attr.textSize };
            
            TypedArray a = context.obtainStyledAttributes(styleResId, attrs);
            
            // A textSize given in the style as a plain dimension is not a resource, so only @dimen
            // style references yield an id.
            returnVal = a.getResourceId(0, -1);
            
            a.recycle();
        }
        catch (Exception e)
        {
            Log.e(TAG, "parse textSize from Style error", e);
        }
        
        return returnVal;
    }
    
    private int getStyleResourceId(Context context, XmlResourceParser parser)
    {
        return parser.getAttributeResourceValue(null, ATTR_KEY_STYLE, -1);
    }
    
    /**
     * Classifies the element's raw attribute text by its first character and returns a resource id
     * only for references. Literals and missing attributes return -1.
     */
    private int getAttributeResourceValue(Context context, XmlResourceParser parser, String namespace, String name)
    {
        String strAttributeValue = parser.getAttributeValue(namespace, name);
        
        int iAttributeResourceValue = -1;
        
        if(null != strAttributeValue)
        {
            // Literal color values such as "#ff0000" are only logged and never produce an id.
            if(strAttributeValue.startsWith("#"))
            {
                Log.w(TAG, "WARNNING: attr " + name + " value  hard coding , value= " + strAttributeValue);
            }
            else if(strAttributeValue.startsWith("?"))
            {
                // In compiled layout XML a theme attribute reference appears as "?" followed by
                // the attribute's decimal id. For example, "?123" becomes 123, which is then
                // resolved through the current theme. Text after "?" that is not decimal makes
                // Integer.valueOf throw.
                String strAttributeValueRef = strAttributeValue.replaceAll("\\?", "");
                
                TypedArray objTA = context.getTheme().obtainStyledAttributes(new int[]{ Integer.valueOf(strAttributeValueRef) });
                
                // Resolved through the Context's theme, so the result depends on which theme that
                // Context carries.
                iAttributeResourceValue = objTA.getResourceId(0, -1);
                
                objTA.recycle();
            }
            else if(strAttributeValue.startsWith("@"))
            {
                // For "@" references the parser returns the referenced id directly, with no theme
                // lookup.
                iAttributeResourceValue = parser.getAttributeResourceValue(namespace, name, -1);
            }
            else
            {
                // Any other literal, for example a plain dimension or text, is logged and yields
                // -1.
                Log.w(TAG, "WARNNING: attr " + name + " value  hard coding , value= " + strAttributeValue);
            }
        }
        
        return iAttributeResourceValue;
    }
    

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getBackgroundRes()
    {
        return backgroundRes;
    }
    
    public void setBackgroundRes(int backgroundRes)
    {
        this.backgroundRes = backgroundRes;
    }
    
    public int getTextColorRes()
    {
        return textColorRes;
    }

    public void setTextColorRes(int textColorRes)
    {
        this.textColorRes = textColorRes;
    }
    
    public int getTextSizeRes()
    {
        return textSizeRes;
    }

    public void setTextSizeRes(int textSizeRes)
    {
        this.textSizeRes = textSizeRes;
    }
    
    public Context getContext()
    {
        return mContextRef.get();
    }
    
    public Resources getResources()
    {
        // Needs the Context to still be reachable; if it has been collected, getContext returns
        // null and this call fails.
        return getContext().getResources();
    }

}
