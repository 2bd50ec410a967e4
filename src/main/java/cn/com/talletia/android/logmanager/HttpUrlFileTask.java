/*
 * Uploads one file to a URL as a multipart/form-data POST, doing the network work in
 * doInBackground and reporting back through an HttpCallBack. The request body carries each text
 * field from FileParams, then the file bytes under the field name File, then the closing boundary.
 * A parallel text copy of the body is built only for a log line. The outcome travels as the return
 * value: a StringBuilder with the response on HTTP 200, or an exception object otherwise, which
 * onPostExecute sorts into onSuccess or onFailure using the status code kept in a field.
 */
package cn.com.talletia.android.logmanager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

public class HttpUrlFileTask extends TaskExecutor<Object, Object, Object>
{
    private final String TAG = HttpUrlFileTask.class.getSimpleName();

    private HttpConfig config;

    private HttpCallBack callback;

    private FileParams params;

    private File file;

    /**
     * Total size sent with every progress update; it comes from the caller and is not measured
     * from the file here.
     */
    private long fileLength;

    /**
     * Last HTTP status seen by doInBackground and read later by onPostExecute; it stays 0 if the
     * request fails before a status arrives.
     */
    private int code;

    public HttpUrlFileTask(FileParams param, HttpCallBack callback, long fileLength, File file)
    {
        this.callback = callback;
        this.params = param;
        this.fileLength = fileLength;
        this.file = file;
        config = new HttpConfig();
    }

    @Override
    protected Object doInBackground(Object... urls)
    {
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader br = null;
        StringBuilder respond = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        String end = "\r\n";
        String twoHyphens = "--";
        // Each part starts with "--" plus this boundary plus CRLF, and the body ends with "--",
        // the boundary, "--" and CRLF, as multipart/form-data requires.
        String boundary = "*****";
        try
        {
            url = new URL(urls[0].toString());
            LogTools.e(TAG, "doInBackground------------>" + url);
            conn = (HttpURLConnection) url.openConnection();
            // 设置传输参数
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");// 以post方式提交表单，默认get方式
            conn.setReadTimeout(config.getReadTimeout());
            conn.setConnectTimeout(config.getConnectTimeOut());

            conn.setRequestProperty("Charset", config.getCharSet());
            conn.setRequestProperty("Accept-Charset", config.getCharSet());
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("connection", "Keep-Alive");// 维持长连接
            conn.setRequestProperty("Content-Type", config.getCharSet());
            // setRequestProperty replaces an earlier value for the same key, so only this
            // multipart type with its boundary is sent as Content-Type.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Opening the output stream connects and commits the request headers, so every setting
            // above must come before this call.
            dos = new DataOutputStream(conn.getOutputStream());

            // 组拼文本类型的参数成表单的形式
            StringBuffer paramsBuffer = new StringBuffer();
            // paramsBuffer mirrors what is written to dos so the whole body can be logged at the
            // end; it is never sent. When params is null the body holds only the file part.
            if (this.params != null)
            {

                Set<String> keys = this.params.getUrlParams().keySet();
                for (Iterator<String> i = keys.iterator(); i.hasNext();)
                {
                    String key = i.next();
                    String value = this.params.getUrlParams().get(key);

                    paramsBuffer.append(twoHyphens + boundary + end);
                    paramsBuffer.append("Content-Disposition: form-data; name=\"" + key + "\"" + end);
                    paramsBuffer.append(end);
                    paramsBuffer.append(value);
                    paramsBuffer.append(end);
                    dos.write((twoHyphens + boundary + end).getBytes());
                    dos.write(("Content-Disposition: form-data; name=\"" + key + "\"" +
                            end).getBytes());
                    dos.write(end.getBytes());
                    dos.write(value.getBytes());
                    dos.write(end.getBytes());
                }
            }

            // 发送文件数据
            dos.write((twoHyphens + boundary + end).getBytes());
            // The file name is URL-encoded as UTF-8, so for example "my log.zip" goes out as
            // "my+log.zip".
            dos.write(("Content-Disposition: form-data; name=\"" + "File" + "\";filename=\"" +
                    URLEncoder.encode(file.getName(), "UTF-8") + "\"" + end).getBytes());
            dos.write(end.getBytes());

            // In the logged copy this part header uses the file name as the field name, while the
            // request itself uses File.
            paramsBuffer.append(twoHyphens + boundary + end);
            paramsBuffer.append("Content-Disposition: form-data; name=\"" + file.getName() + "\"" +
                    end);
            paramsBuffer.append(end);
            dis = new DataInputStream(new FileInputStream(file));

            int bytes = 0;
            long len = 0;
            // The file is streamed in 5120-byte chunks; for a 12000-byte file with full reads,
            // progress goes 5120, 10240, 12000.
            byte[] bufferOut = new byte[5120];
            // Any name containing "txt" anywhere counts, not only the extension; the flag changes
            // only how the logged copy decodes each chunk, never the bytes sent.
            boolean isTxt = file.getName().contains("txt");

            LogTools.d(TAG, "是否是txt文档------------------->" + isTxt);

            while ((bytes = dis.read(bufferOut)) != -1)
            {
                if (isTxt)
                {
                    String temp = new String(bufferOut, "utf-8");
                    dos.write(bufferOut, 0, bytes);
                    paramsBuffer.append(temp);
                }
                else
                {
                    dos.write(bufferOut, 0, bytes);
                    paramsBuffer.append(new String(bufferOut, 0, bytes));
                }
                len += bytes;
                // Progress is published only when the callback asks for it, each time with the
                // fixed total and the running byte count.
                if (callback.isProgress())
                    this.publishProgress(fileLength, len);
            }

            dos.write(end.getBytes());
            dos.write((twoHyphens + boundary + twoHyphens + end).getBytes());
            paramsBuffer.append(twoHyphens + boundary + twoHyphens + end);
            paramsBuffer.append(end);

            // getResponseCode sends the finished body and waits for the status line, so it must
            // follow the last write.
            code = conn.getResponseCode();
            LogTools.w(TAG, "上传文件 : " + paramsBuffer + "\n--------\n");
            if (code == HttpURLConnection.HTTP_OK)
            {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                respond = new StringBuilder();
                int charSize = 0;
                char[] data = new char[1024];
                while ((charSize = br.read(data)) != -1)
                {
                    respond.append(data, 0, charSize);
                }
            }
            else
            {
                // A non-200 status becomes a returned IOException; code already holds the status
                // for onPostExecute.
                return new IOException("HTTP " + code);
            }

            LogTools.d(TAG, "respond----------》" + respond);
            return respond;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            // Exceptions are returned, not thrown, because the result object is the only thing
            // handed on to onPostExecute.
            return e;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return e;
        }
        finally
        {
            try
            {
                // Anything thrown here, including by closing, is only printed, so cleanup never
                // changes the returned result.
                conn.disconnect();
                closeIO(dos, dis, br);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        super.onProgressUpdate(values);
        Log.d("Log-Upload", "values[0] = " + values[0] + "values[1] = " + values[1]);
        // The two values are the Longs boxed by publishProgress, in the order total then bytes
        // sent.
        callback.onLoading((Long) values[0], (Long) values[1]);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        // MalformedURLException is a subclass of IOException, so it must be tested first to get
        // its own error number and message.
        if (result instanceof MalformedURLException)
        {
            callback.onFailure((Throwable) result, 3721, "URL错误");
        }
        else if (result instanceof IOException)
        {
            // Covers transport failures and the HTTP-status IOException alike; code is the last
            // status received, or 0 if none arrived.
            callback.onFailure((Throwable) result, code, "IO错误");
        }
        else
        {
            // Anything that is not an exception is the response StringBuilder from a 200 reply.
            callback.onSuccess(result);
        }
    }

    /**
     * Closes each non-null argument in order; an IOException from one close is wrapped in a plain
     * Exception and thrown at once.
     */
    public static void closeIO(Closeable... closeables) throws Exception
    {
        if (closeables == null || closeables.length <= 0)
        {
            return;
        }

        for (Closeable cb : closeables)
        {
            try
            {
                if (null == cb)
                {
                    continue;
                }

                cb.close();
            }
            catch (IOException e)
            {
                throw new Exception(HttpUrlFileTask.class.getClass().getName(), e);
            }
        }
    }

}
