/*
 * Prepares scanning support on two recognised device profiles at app start-up. init() first makes
 * sure the files under the scan assets folder exist in the app's files directory. It then compares
 * Build fields with two fixed combinations of model, release and manufacturer. On a match it
 * passes a board flag to ScanConnect and three other classes, loads the native GPIO library copied
 * from assets, and creates the ScanConnect instance. On any other device it stops after the asset
 * copy.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ScanPrint7s {

    /**
     * 7S 对于他的扫描和打印的兼容性问题
     */
    public static void init(Context context) {
        //先将打开gpio 的文件依赖包复制到可读可写可执行的路径下
        initAssetsFile(context, "scan");

        boolean isNew7s = false;
        boolean isNew78 = false;
        if(Build.MODEL.equals("8610") && Build.VERSION.RELEASE.equals("4.4.2")
                && Build.MANUFACTURER.equals("SW")){
            // Either match enables the setup below, but only the msm8909 match sets isNew78, and
            // isNew78 is the flag passed on to the four classes.
            isNew7s = true;
        }
        if((Build.MODEL.equals("msm8909") || Build.MODEL.equals("msm8909_512"))
                && Build.VERSION.RELEASE.equals("5.1.1")
                && Build.MANUFACTURER.equals("unknown")){
            isNew7s = true;
            isNew78 = true;
        }

        if (isNew7s || isNew78) {
            // setNew7s() stores the context and board flag that ScanConnect.init() reads, so this
            // call, like the library load, must come before that init.
            ScanConnect.setNew7s(isNew78, context);
            PrintConnect.setNew7s(isNew78);
            PrintUnits.setNew7s(isNew78);
            PicFromPrintUtils.setNew7s(isNew78);

            String copy = context.getFilesDir().getPath();
            // 动态库路径
            if ("arm64-v8a".equals(android.os.Build.CPU_ABI)) {
                System.load(copy + "/scan/libsetGPIO64.obm");
            } else {
                System.load(copy + "/scan/libsetGPIO.obm");
            }
            ScanConnect.init();
        }
    }

    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, ""));
        } catch (Exception e) {
        }
        return value;
    }

    private static void initAssetsFile(Context context, String keyName) {
        String path = context.getFilesDir().toString() + "/" + keyName + "/";

        boolean isNull = false;
        try {
            String[] file = context.getAssets().list(keyName);
            // A single missing file triggers a copy of the whole folder, which overwrites files
            // already present. An empty listing, or one that fails, copies nothing.
            for (int i = 0; file != null && i < file.length; i++) {
                if (!new File(path + file[i]).exists()) {
                    isNull = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isNull) {
            copyFilesFassets(context, keyName, path);
        }
    }

    /**
     *
     * 将assets下的文件以及文件夹复制到指定目录下
     */

    private static void copyFilesFassets(Context context, String oldPath, String newPath) {
        // Any exception is printed and stops the copy at that point, which can leave the folder
        // partly copied.
        try {
            String[] fileNames = context.getAssets().list(oldPath);
            // AssetManager.list() returns an empty array for a plain file, and that is how files
            // are told apart from folders here.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                byte[] buffer = new byte[1024];
                int byteCount = 0;

                // Copies in 1024-byte chunks until read() returns -1 at the end of the stream.
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);//通过字节流将文件写出

                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}
