// Stand-in for the tormerix SDK SaveBitmap (device SDK, not on any registry): saves a bitmap under
// ConstParam.BILL_Path with the given name, where PrinterBinder then adds it to the print. The
// stand-in writes PNG data, which BitmapFactory reads whatever the name.
package com.tormerix.utils;

import android.graphics.Bitmap;

import com.tormerix.define.ConstParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveBitmap {
    public void saveBmp(Bitmap bitmap, String name) {
        File folder = new File(ConstParam.BILL_Path);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
