/*
 * Receives scan results sent as broadcasts and hands each one to a callback, a Handler, or both.
 * Each constructor registers the receivers and then broadcasts a request to switch scanning on.
 * scan_stop() sends the matching off request and unregisters the receivers. Results arrive with
 * the action com.android.scancontext and carry the text in the Scan_context extra, which is how
 * ScanConnect broadcasts them.
 */
package com.jalnevel.mylibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

/**
 * 扫描工具
 */
public class ScanEvent {

    private Context context;
    public Handler handler;
    private KeyEventDATAReceiver mKeyEventDATAReceiver;
    private static final String SCANCONTEXT = "com.android.scancontext";
    private OnScanListener onScanListener;
    public interface OnScanListener{
        public void onScan(String text);
    }

    /**
     * Message code put on Handler messages; it is 11 unless the Handler constructor sets another
     * value.
     */
    public int what = 11;

    /**
     * @param context 上下文
     * @param onScanListener 扫描回调接口
     */
    public ScanEvent(Context context, OnScanListener onScanListener){
        this.context = context;
        this.onScanListener = onScanListener;
        register();
        scan_start();
    }

    /**
     * @param context 上下文
     * @param handler 消息推送窗口
     * @param what 消息连接
     */
    public ScanEvent(Context context, Handler handler, int what){
        this.context = context;
        this.handler = handler;
        this.what = what;
        register();
        scan_start();
    }

    /***
     * 扫码中的关闭扫码
     */
    public void scan_stop(){
        // Call once per instance: a second call would unregister receivers that are no longer
        // registered, and Android rejects that with an exception.
        Intent intent = new Intent("com.android.scanservice.scan.off", null);
        context.sendOrderedBroadcast(intent, null);

        unRegister();
    }

    /***
     * 开始扫码
     */
    private void scan_start(){
        Intent intent = new Intent("com.android.scanservice.scan.on", null);
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * 扫描的接收器
     */
    private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SCANCONTEXT)) {
                // The text is trimmed. The listener is called first and then the Handler, and
                // vibration happens only on the Handler path.
                String scanText = intent.getStringExtra("Scan_context").trim();
                if(onScanListener != null){
                    onScanListener.onScan(scanText);
                }
                if(handler != null) {
                    // Message.obj carries the scan text and what carries the configured code.
                    Message msg = new Message();
                    msg.obj = scanText;
                    msg.what = what;
                    vibrator();
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * 扫码成功后的震动
     */
    private void vibrator(){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 150 ms, and only on devices that report a vibrator.
        if(vibrator.hasVibrator()){
            vibrator.vibrate(150);
        }
    }

    /**
     * 注册广播
     */
    private void register(){
        IntentFilter mScanFilter = new IntentFilter();
        mScanFilter.addAction(SCANCONTEXT);
        context.registerReceiver(mScanDataReceiver, mScanFilter);

        IntentFilter keyEventFilter = new IntentFilter();
        // A second receiver, KeyEventDATAReceiver, is registered for the Start.Rfid.BarCode action
        // and is removed together with the scan receiver.
        keyEventFilter.addAction("Start.Rfid.BarCode");
        mKeyEventDATAReceiver = new KeyEventDATAReceiver();
        context.registerReceiver(mKeyEventDATAReceiver, keyEventFilter);
    }

    /**
     * 取消注册
     */
    private void unRegister(){
        context.unregisterReceiver(mScanDataReceiver);
        context.unregisterReceiver(mKeyEventDATAReceiver);
    }

    /**
     * 设置Handler
     */
    public void setHandler(Handler handler){
        this.handler = handler;
    }
}
