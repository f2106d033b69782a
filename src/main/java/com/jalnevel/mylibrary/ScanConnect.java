/*
 * Drives a barcode scan engine over a serial port and publishes each decoded result as a system
 * broadcast. A constructor, or init() on first use, powers the engine through Open and opens the
 * serial device on a background thread. The isNew7s flag picks the port and baud rate. A scan
 * starts from receive() for certain key codes or from scan(), which reads one reply on another
 * thread and broadcasts it. The class keeps one shared instance in scanConnect, and each
 * constructor overwrites it.
 */
package com.jalnevel.mylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanConnect {

    /**
     * Gate checked by scan(): true lets a scan start. stopScan() sets it false, which blocks new
     * scans, and startScan() or any call through preScan() sets it back to true.
     */
    private static boolean isStopScan = true;
    public static ScanConnect scanConnect;
    private static final String SCANCONTEXT = "com.android.scancontext";
    private Open open;
    private SerialPortModel comSerialport;
    private static Context context;
    private Handler handler;
    /**
     * Chooses the board profile: true selects /dev/ttyHSL1 at 115200 baud, false selects
     * /dev/ttyHSL2 at 9600. It is static, so setNew7s() must run before init() for the private
     * constructor to see it.
     */
    private static Boolean isNew7s = false;
    /**
     * Cleared under the instance lock when a read starts and set again at the end of
     * readscanpdata(), so only one read runs at a time and triggers that arrive during a read are
     * dropped.
     */
    private volatile boolean isScan = true;
    /**
     * Reply buffer; read() fills it in a single call, so one reply is capped at its length.
     */
    private byte[] responseData = new byte[1025];
    public int what = 11;
    private InputStream is;
    private OutputStream os;

    private void song(){
    }

    /**
     * Used only by init(); relies on context and isNew7s having been set beforehand by setNew7s().
     */
    private ScanConnect(Context context) {
        ScanConnect.context = context;
        if(isNew7s){
            this.open = new Open(isNew7s);
            this.open.openScan();
            testnew();
        }else{
            this.open = new Open(isNew7s);
            this.open.openScan();
            test();
        }
        scanConnect = this;
    }

    /**
     * @param context     上下文
     * @param new7sbackup 是否是7S最新主板
     * @param handler     消息推送窗口
     */
    public ScanConnect(Context context, boolean new7sbackup, Handler handler) {
        ScanConnect.context = context;
        ScanConnect.isNew7s = new7sbackup;
        this.handler = handler;
        // The 15 ms pause comes before openScan() on the new board and after it on the old one,
        // but in both branches the serial port is opened only after the pause.
        if(new7sbackup){
            this.open = new Open(isNew7s);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.open.openScan();
            testnew();
        }else {
            this.open = new Open(isNew7s);
            this.open.openScan();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            test();
        }
        scanConnect = this;
    }

    /**
     * @param context 上下文
     * @param handler 消息推送窗口
     */
    public ScanConnect(Context context, Handler handler) {
        ScanConnect.context = context;
        this.handler = handler;
        if (isNew7s) {
            this.open = new Open(isNew7s);
            this.open.openScan();
            testnew();
        } else {
            this.open = new Open(isNew7s);
            this.open.openScan();
            test();
        }
        scanConnect = this;
    }

    /**
     * @param handler 消息推送窗口
     * @param what 消息链接
     */
    public static void setHandler(Handler handler, int what) {
        // Creates the shared instance first if none exists, so a handler can be set before any
        // constructor has run.
        if (scanConnect == null) {
            init();
        }
        scanConnect.handler = handler;
        scanConnect.what = what;
    }

    /**
     * @param  new7sbackup 是否是7s最新主板
     * @param context 上下文
     */
    public static void setNew7s(boolean new7sbackup, Context context) {
        ScanConnect.context = context;
        ScanConnect.isNew7s = new7sbackup;
    }

    public InputStream getis(){
        // Also re-enables scanning. The returned stream is null until the background port open has
        // finished, and stays null if that open failed.
        preScan();
        return is;
    }

    public OutputStream getos(){
        preScan();
        return os;
    }

    /**
     * Double-checked locking, so concurrent first callers build only one instance.
     */
    public static void init() {
        if (scanConnect == null) {
            synchronized (ScanConnect.class) {
                if (scanConnect == null) {
                    scanConnect = new ScanConnect(context);
                }
            }
        }
    }

    private void preScan(){
        startScan();
    }

    public static void stopScan(){
        isStopScan = false;
    }

    public static void startScan(){
        isStopScan = true;
    }

    private void test(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The port opens on this thread, so is and os are set some time after the
                // constructor returns. On failure they stay null, and scan() then never starts a
                // read.
                try {
                    comSerialport = new SerialPortModel(new File("/dev/ttyHSL2"), 9600, 8, "None", 1, "None");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                is = comSerialport.getInputStream();
                os = comSerialport.getOutputStream();
            }
        }).start();
    }

    private void testnew(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    comSerialport = new SerialPortModel(new File("/dev/ttyHSL1"), 115200, 8, "None", 1, "None");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                is = comSerialport.getInputStream();
                os = comSerialport.getOutputStream();
            }
        }).start();
    }

    public static void receive(int keycode){
        // Only these four key codes start a scan, and only once an instance exists; any other code
        // is ignored.
        if(223 == keycode || 224 == keycode || 260 == keycode|| 261 == keycode){
            if(scanConnect != null){
                scanConnect.scan();
            }
        }
    }

    public void scan(){
        preScan();
        new Thread(new Runnable(){
            @Override
            public void run(){
                boolean start;
                // Checking and clearing isScan in one locked step keeps two quick triggers from
                // both starting a read.
                synchronized (ScanConnect.this) {
                    start = isStopScan && isScan && is != null;
                    if (start) {
                        isScan = false;
                    }
                }
                if(start) {
                    readscanpdata();
                }
            }
        }).start();
    }

    private void readscanpdata(){
        String recv_text = "";
        Arrays.fill(responseData, (byte) 0);
        // Stale bytes are drained before the engine is triggered, so they are not taken as this
        // scan's result.
        FlushUartBuffer();
        open.startScan();
        int len = this.read();
        if (len > 0) {
            recv_text = new String(responseData, 0, len);
        }
        if(!TextUtils.isEmpty(recv_text)){
            String scan_context = replaceBlank(recv_text);
            song();
            Intent intent = new Intent();
            intent.putExtra("Scan_context", scan_context);
            intent.setAction(SCANCONTEXT);
            context.sendBroadcast(intent);
        }
        // Reset even when nothing was read, so a timeout does not block later scans.
        isScan = true;
        open.stopScan();
    }

    private void FlushUartBuffer() {
        byte[] data = new byte[1024];
        try {
            is.read(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int read() {
        int length = 0;
        try {
            int i = 0;
            // Polls available() every 100 ms, up to 11 times, for about 1.1 s in all. The first
            // nonzero count ends the wait, and one read() then takes whatever has arrived. Returns
            // 0 on timeout.
            for (; i < 11; i++) {
                Thread.sleep(100);
                int j = is.available();
                if (j > 0) {
                    length = j;
                    break;
                }
            }
            if (length > 0) {
                length = is.read(responseData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    private String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // Removes every whitespace character, interior ones included. For example, "AB 12"
            // followed by CR LF becomes "AB12". Null input gives an empty string.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    public void stop(){
        try{
            open.closeScan();
            // Streams and port are closed only if the port was opened; closeScan() runs first in
            // every case.
            if(comSerialport != null){
                is.close();
                os.close();
                comSerialport.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
