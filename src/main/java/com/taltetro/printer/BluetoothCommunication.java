package com.taltetro.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link to a paired bluetooth printer, over an RFCOMM (serial port profile) socket. There is
 * one link for the whole app, so a new instance sees the state of a connection made through
 * another one.
 *
 * Messages to the handler given to the constructor (null for none): what 1 with arg1 the new
 * state when the state changes, what 4 with obj the reason when a connect fails. The states are
 * STATE_NONE 0, STATE_CONNECTING 2 and STATE_CONNECTED 3.
 */
public class BluetoothCommunication {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_CONNECT_FAILED = 4;

    /**
     * The serial port profile, which bluetooth receipt printers offer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static int sState = STATE_NONE;
    private static BluetoothSocket sSocket;
    private static OutputStream sOutputStream;
    private static int sConnectAttempt;

    private Handler mHandler;
    private List<BluetoothDevice> mMatchedDevices = new ArrayList<>();
    private BluetoothDevice mDevice;

    public BluetoothCommunication(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Names of the paired devices, in the order setmDevice counts them. Without a bluetooth
     * adapter, with it switched off or without permission the list is empty.
     */
    public String[] getMatchBluetooths() {
        mMatchedDevices.clear();
        ArrayList<String> names = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    mMatchedDevices.add(device);
                    names.add(device.getName());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return names.toArray(new String[0]);
    }

    public int getState() {
        synchronized (BluetoothCommunication.class) {
            return sState;
        }
    }

    /**
     * Picks the device to connect to, by its index in the last getMatchBluetooths list.
     */
    public void setmDevice(int index) {
        mDevice = mMatchedDevices.get(index);
    }

    /**
     * Connects to the device picked with setmDevice on a background thread. The result reaches
     * the handler: state 3 on success, a failure message otherwise.
     */
    public void startConnect() {
        final BluetoothDevice device = mDevice;
        stop();
        if (device == null) {
            connectFailed();
            return;
        }
        final int attempt;
        synchronized (BluetoothCommunication.class) {
            attempt = ++sConnectAttempt;
        }
        setState(STATE_CONNECTING);
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                synchronized (BluetoothCommunication.class) {
                    if (attempt != sConnectAttempt) {
                        try {
                            socket.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        return;
                    }
                    sSocket = socket;
                    sOutputStream = socket.getOutputStream();
                    setState(STATE_CONNECTED);
                }
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                boolean current;
                synchronized (BluetoothCommunication.class) {
                    current = attempt == sConnectAttempt;
                }
                if (current) {
                    connectFailed();
                }
            }
        }).start();
    }

    private void connectFailed() {
        synchronized (BluetoothCommunication.class) {
            sState = STATE_NONE;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_CONNECT_FAILED, "连接蓝牙打印机失败").sendToTarget();
        }
    }

    /**
     * Sends the bytes to the connected printer. Without a connection, or when the write fails,
     * nothing is printed; a failed write ends the connection.
     */
    public void write(byte[] data) {
        synchronized (BluetoothCommunication.class) {
            if (sState != STATE_CONNECTED || sOutputStream == null) {
                return;
            }
            try {
                sOutputStream.write(data);
                sOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                closeSocket();
            }
        }
    }

    /**
     * Ends the connection, if any. No message is sent.
     */
    public void stop() {
        synchronized (BluetoothCommunication.class) {
            sConnectAttempt++;
            closeSocket();
        }
    }

    private static void closeSocket() {
        if (sSocket != null) {
            try {
                sSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sSocket = null;
        sOutputStream = null;
        sState = STATE_NONE;
    }

    private void setState(int state) {
        synchronized (BluetoothCommunication.class) {
            sState = state;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }
}
