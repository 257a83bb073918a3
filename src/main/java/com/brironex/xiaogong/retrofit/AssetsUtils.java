/*
 * Opens or reads files from the app's assets folder, taking the Context either from
 * UIUtils.getAppContext() or from the caller. The methods turn failures into a null result instead
 * of throwing. The stream-returning methods hand the open stream to the caller, who must close it.
 */
package com.brironex.xiaogong.retrofit;

import android.content.Context;

import com.brironex.xiaogong.utils.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    /**
     * 加载assets文件流
     *
     * @param fileName 文件名称
     * @return InputStream
     */
    public static InputStream getAssetFileInputStream(String fileName) {
        Context context = UIUtils.getAppContext();
        if (null == context) {
            return null;
        }
        // The exception is swallowed silently, so a missing file and a null context give the same
        // null result.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * 加载assets文件流
     *
     * @param context  上下文
     * @param fileName 文件名称
     * @return InputStream
     */
    public static InputStream getAssetFileInputStream(Context context, String fileName) {
        if (null == context) {
            return null;
        }
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (Exception e) {
        }
        return is;
    }

    /**
     * 读取assets文件内容，各行直接拼接，读取失败返回null
     *
     * @param name 文件名称
     * @return 文件内容
     */
    public static String getAssertFileContent(String name) {
        Context context = UIUtils.getAppContext();
        if (null == context) {
            return null;
        }
        // An empty asset yields "" rather than null; null means no context or a read failure.
        String content = "";
        // try-with-resources closes both readers on success and on error.
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(name));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks are lost: a file holding "a"
                // and "b" on two lines returns "ab".
                content += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }


    /**
     * 以带缓冲的流打开assets文件
     *
     * @param name 文件名称
     * @return InputStream
     */
    public static InputStream getAssertFileInputStream(String name) {
        Context context = UIUtils.getAppContext();
        if (null == context) {
            return null;
        }
        // Wraps the asset stream in a buffer; on failure the stack trace is printed and null is
        // returned.
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(context.getResources().getAssets().open(name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * An instance method, unlike the static ones; act must be non-null, because only IOException
     * is caught.
     */
    public String getStrFromAsset(Context act, String fileName) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(act.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the readers are closed even after the
            // early return of result.
            try {
                if (null != bufReader)
                    bufReader.close();
                if (null != inputReader)
                    inputReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
