/*
 * Shared UI and storage helpers. Five methods build SweetAlertDialog popups with fixed Chinese
 * button labels. One method tests a permission flag in a digit string stored as a system
 * parameter. Two methods write and read image files in the external storage root. The helpers hold
 * no state, and each dialog call creates and shows a new dialog. The write and read methods build
 * the path from the same root and file name, so a file saved under a name can be loaded by that
 * name.
 */
package com.taltetro.commom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.dao.DbDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Utils {
    /**
     * Plain dialog with one confirm button and no click listener set here.
     */
    public static void showMessageDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("确定")
                .show();
    }

    /**
     * Same layout as showMessageDialog, but with the error style.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("确定")
                .show();
    }

    /**
     * The given listener receives the confirm button's click.
     */
    public static void showMessageDialogWithCallback(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("确定")
                .setConfirmClickListener(listener)
                .show();
    }

    /**
     * Error-style counterpart of showMessageDialogWithCallback.
     */
    public static void showErrorDialogWithCallback(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText("确定")
                .setConfirmClickListener(listener)
                .show();
    }

    /**
     * Adds a cancel button labelled "取消"; only the confirm button gets the listener, and nothing
     * is attached to cancel here.
     */
    public static void showOptionalDialog(Context context, String title, String message, SweetAlertDialog.OnSweetClickListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText("取消")
                .setConfirmText("确定")
                .setConfirmClickListener(listener)
                .show();
    }

    /**
     * Like showOptionalDialog, but the caller chooses the confirm label.
     */
    public static void showOptionalDialogWithConfirmText(Context context, String title, String message, String confirmText, SweetAlertDialog.OnSweetClickListener listener) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText("取消")
                .setConfirmText(confirmText)
                .setConfirmClickListener(listener)
                .show();
    }

    /**
     * Grant positions are 1-based: position 1 reads the first character of the stored string.
     */
    public static boolean hasGrant(int position) {
        String grantStringValue = DbDao.getSysParms("GrantStringValue");
        // Example: with "0110", position 2 reads index 1, which is '1', so the result is true;
        // position 1 reads '0' and gives false. A position of 0, or one past the string's length,
        // makes charAt throw StringIndexOutOfBoundsException.
        char grant = grantStringValue.charAt(position - 1);
        // Only the character '1' grants access; any other character, such as '0', denies it.
        return grant == '1';
    }

    /**
     * 从sdcard根目录读取图片
     *
     * @param fileName
     * @return
     */
    public static Bitmap readBitmapFromDataDir(String fileName) {

        Bitmap bitmap;
        // The file name is joined to the storage root with "/", the same location
        // addBitmapToDataDir writes to.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, so
        // callers must handle a null bitmap.
        bitmap = BitmapFactory.decodeFile(path + "/" + fileName);
        return bitmap;
    }

    /**
     * 将图片数据保存到sdcard根目录，已存在则覆盖
     *
     * @param fileName
     * @param data
     */
    public static void addBitmapToDataDir(String fileName, byte[] data) {

        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
            // Deleting first matters: writing into an existing, longer file from offset 0 would
            // leave its old trailing bytes after the new data.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Mode "rwd" writes each update to the file's content synchronously to the storage
            // device.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.write(data);
            } finally {
                raf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
