// Stand-in for the tormerix SDK FileOperate (device SDK, not on any registry): copies an asset to a
// file.
package com.tormerix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileOperate {
    public static void copyFileToSD(Context context, String assetName, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
                OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
