/*
 * Binds this app to the POS service over AIDL, forwards trade, query and refund requests to it,
 * and hands results back to the app's ClientCallback on the main thread. One lazily created
 * instance holds the binder proxy, the connection flag and the callback. When the service
 * connects, ServiceCallback is registered under an identifier made from the package name plus this
 * object's hash code, and the same identifier goes with every request. Requests are refused while
 * not connected, and a RemoteException clears the flag so the next request rebinds. Set the client
 * callback before making requests, because the request paths call it without a null check.
 */
package com.torrofen.smartpos.clientipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.torrofen.smartpos.PosService;
import com.torrofen.smartpos.PosServiceCallback;
import com.torrofen.smartpos.TradeResult;
import com.torrofen.smartpos.clientipc.util.L;

/**
 * description IPC 调起 service 调用入口
 */

public class ClientController {

    private static final String TAG = ClientController.class.getSimpleName();
    private static final String SERVICE_PACKAGE_NAME = "com.torrofen.smartpos";
    private static final String SERVICE_ACTION_NAME = "com.torrofen.smartpos.service.JKPosService";

    private static ClientController clientController;
    private ClientServiceConnection clientServiceConnection = new ClientServiceConnection();
    private ClientCallback clientCallback;
    private Context context;
    private PosService posService;
    /**
     * Volatile so that changes made in the connection callbacks are seen by whatever thread issues
     * a request.
     */
    private volatile boolean isConnected;
    /**
     * Service results arrive on binder threads and are posted here so that ClientCallback methods
     * run on the main thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * One instance, registered with the service on every connect.
     */
    private ServiceCallback serviceCallback = new ServiceCallback();

    public ClientCallback getClientCallback() {
        return clientCallback;
    }

    public void setClientCallback(ClientCallback clientCallback) {
        this.clientCallback = clientCallback;
    }

    /**
     * Every call replaces the stored context with the application context of the one given and
     * attempts a bind if not yet connected. The singleton keeps only that application context.
     */
    public static ClientController getInstance(Context _context) {
        if (clientController == null) {
            // The null check is repeated inside the class lock so a thread that waited on the lock
            // does not create a second instance.
            synchronized (ClientController.class) {
                if (clientController == null) {
                    clientController = new ClientController();
                }
            }
        }
        // The context must be set before connectPos, which binds through it.
        clientController.context = _context.getApplicationContext();
        clientController.connectPos();
        return clientController;
    }

    private ClientController() {
    }

    /**
     * 连接到核心service
     */
    private void connectPos() {
        // isConnected becomes true only in onServiceConnected, so each call made while a bind is
        // still pending issues another bindService with the same connection object.
        if (!isConnected) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_ACTION_NAME);
            // Setting the package makes the intent explicit, which bindService requires on Android
            // 5.0 and later.
            intent.setPackage(SERVICE_PACKAGE_NAME);
            // False means the system could not find or bind the service; it is only logged.
            boolean result = context.bindService(intent, clientServiceConnection, Context.BIND_AUTO_CREATE);
            L.d("connectPos result = " + result);
        }
    }


    /**
     * operate method: check connection with service
     */
    private boolean checkConnection() {
        if (!isConnected) {
            // Replaces any earlier connection callback with one that does nothing, so connect and
            // disconnect events only update state.
            clientServiceConnection.setConnectionCallback(new ConnectionCallback() {
                @Override
                public void onConnect() {
                }

                @Override
                public void onDisconnect() {
                }
            });
            // Starts a rebind and reports error -1 at once, on the caller's thread; the current
            // request is dropped and must be retried once onServiceConnected has run.
            clientController.connectPos();
            clientCallback.onError(-1, " RemoteException 远程错误断开 请重试");
            return false;
        }
        return true;
    }

    /**
     * 交易方法
     */
    public void doTrade(final String orderNo, final String transAmt, final TradeCode tradeCode) {
        L.d("calling method doTrade ");
        // Missing arguments are reported as -10 synchronously, on the caller's thread rather than
        // the main thread.
        if (orderNo == null || transAmt == null || tradeCode == null) {
            clientCallback.onError(-10, "参数错误");
            return;
        }
        if (checkConnection()) {
            try {
                // Only the enum's string code goes over IPC; for example, WECHAT_SCAN_ACTIVE sends
                // "20". The result comes back later through ServiceCallback.onTradeResult.
                posService.doTrade(orderNo, transAmt, tradeCode.getCodeMap(), getPackageNameWithAddress());
            } catch (RemoteException e) {
                L.e("onRemoteException ");
                e.printStackTrace();
                // Clearing the flag makes the next request's checkConnection rebind; the error is
                // posted so it reaches the callback on the main thread.
                isConnected = false;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clientCallback.onError(-1, "doTrade RemoteException 远程错误断开");
                    }
                });
            }
        }
    }

    /**
     * 查询订单方法
     */
    public void queryTrade(final String orderNo, final String transAmt, final TradeCode tradeCode) {
        if (orderNo == null || transAmt == null || tradeCode == null) {
            clientCallback.onError(-10, "参数错误");
            return;
        }
        L.d("calling method queryTrade ");
        if (checkConnection()) {
            try {
                clientController.connectPos();
                posService.queryTrade(orderNo, transAmt, tradeCode.getCodeMap(), getPackageNameWithAddress());
            } catch (RemoteException e) {
                L.e("onRemoteException ");
                e.printStackTrace();
                isConnected = false;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clientCallback.onError(-1, "queryTrade RemoteException 远程错误断开");
                    }
                });
            }
        }
    }

    /**
     * 撤销方法
     */
    public void doRefund(final String orderNo, final String transAmt, final TradeCode tradeCode, final String oriOrderNo) {
        if (orderNo == null || transAmt == null || tradeCode == null || oriOrderNo == null) {
            clientCallback.onError(-10, "参数错误");
            return;
        }
        L.d("calling method doRefund ");
        if (checkConnection()) {
            try {
                clientController.connectPos();
                posService.doRefund(orderNo, transAmt, tradeCode.getCodeMap(), oriOrderNo, getPackageNameWithAddress());
            } catch (RemoteException e) {
                L.e("onRemoteException ");
                e.printStackTrace();
                isConnected = false;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        clientCallback.onError(-1, "doRefund RemoteException 远程错误断开");
                    }
                });
            }
        }
    }

    /**
     * tag and find the callback client
     */
    private String getPackageNameWithAddress() {
        // The default Object hash code identifies this instance; for example, package
        // "com.example.app" with hash 12345678 gives "com.example.app12345678", the same key used
        // in registerCallback.
        return context.getPackageName() + hashCode();
    }

    /**
     * 接收 service 对应操作数据回流回调
     */
    private class ServiceCallback extends PosServiceCallback.Stub {

        /**
         * Called on a binder thread; the result is handed to a posted Runnable so onTradeFinish
         * runs on the main thread.
         */
        @Override
        public void onTradeResult(final TradeResult result) throws RemoteException {
            L.d("calling method onTradeResult && result = " + result);
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    clientCallback.onTradeFinish(result);
                }
            });
        }

        @Override
        public void onQueryResult(final TradeResult result) throws RemoteException {
            L.d("calling method onQueryResult && result.msg = " + result.message);
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    clientCallback.onQueryFinish(result);
                }
            });
        }
    }

    /**
     * 服务链接回调
     */
    private class ClientServiceConnection implements ServiceConnection {
        /**
         * Null until checkConnection first runs.
         */
        private ConnectionCallback callback;

        public void setConnectionCallback(ConnectionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.d("onServiceConnected");
            isConnected = true;
            // asInterface returns a proxy that turns each call into a binder transaction.
            posService = PosService.Stub.asInterface(service);
            try {
                // A failed registration is only printed; isConnected stays true.
                posService.registerCallback(serviceCallback, getPackageNameWithAddress());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.d("onServiceDisconnected");
            // This fires when the service process goes away; the binding itself is kept, so the
            // system calls onServiceConnected again if the service restarts.
            isConnected = false;
            if (clientCallback != null) {
                clientCallback.onError(-6, "连接已断开，需要重新连接");
            }
            if (callback != null) {
                callback.onDisconnect();
            }
        }
    }

    /**
     * The only implementation here is the empty one installed by checkConnection.
     */
    private interface ConnectionCallback {
        void onConnect();

        void onDisconnect();
    }
}
