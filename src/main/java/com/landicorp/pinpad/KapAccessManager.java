/*
 * Lazily created singleton that looks up the "kap_access" binder through android.os.ServiceManager
 * by reflection and wraps it with IKapAccessController.Stub.asInterface. checkKapAccess decides
 * some cases locally: no service gives PERM_DENY (1), while uid 0 or 1000, or KAP type 0 with
 * index 0 to 15, give PERM_GRANT (0). Every other request goes to the service.
 * getAccessiblePrivateKapIds returns null when no service was found.
 */
package com.landicorp.pinpad;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class KapAccessManager {

    static final boolean DEBUG = true;
    private static final String TAG = "KapAccessManager";

    private static final int PERM_GRANT = 0;

    private static final int PERM_DENY = 1;

    private static void D(String msg) { if (DEBUG) Log.d(TAG, msg); }

    private static void E(String msg) { Log.e(TAG, msg); }

    private IKapAccessController mService;
    public static final String SERVICE_NAME = "kap_access";


    //===== Singleton Service ===============
    private static KapAccessManager sSelf = null;
    /**
     * The manager is created on the first call; every later call returns the same object.
     */
    public static KapAccessManager getInstance() {
        if (null == sSelf) {
            sSelf = new KapAccessManager();
        }

        return sSelf;
    }

    //===== Constructor ===============
    KapAccessManager(){
        // 获得远程对象代理
        Object obj = new Object();
        // Any reflection failure is printed and leaves mService null, so later calls take the
        // no-service path.
        try {// 1. 获得ServiceManager的class
            Class<?> clazz = Class.forName("android.os.ServiceManager");

            java.lang.reflect.Method getService = clazz.getMethod( "getService", String.class);

            // getService is static, so invoke ignores the obj receiver.
            IBinder retBinder = (IBinder) getService.invoke(obj, new String(SERVICE_NAME));

            if (retBinder == null) {
                E("fail to get proxy of 'KapAccessController'. ");
            } else {
                mService = IKapAccessController.Stub.asInterface(retBinder);
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    public KapId[] getAccessiblePrivateKapIds()
            throws RemoteException {

        if (null == mService) {
            E("getAccessiblePrivateKapIds() : haven't got proxy of 'KapAccessController'.");
            return null;
        }

        return mService.getAccessiblePrivateKapIds();
    }

    public int checkKapAccess(int kapType, int kapIndex, int uid)
            throws RemoteException {

        // 异常处理
        if (null == mService) {
            E("checkKapAccess() : haven't got proxy of 'KapAccessController'.");
            return PERM_DENY;
        }

        // uid是系统uid，则默认都允许访问。
        if (0 == uid || 1000 == uid) {
            return PERM_GRANT;
        }

        // GSK及EGSK直接允许访问
        if (0 == kapType && 0 == kapIndex) {
            D("target KAP is GSK, allow the access.");
            return PERM_GRANT;
        } else if (0 == kapType && 0 < kapIndex && 15 >= kapIndex) {
            D("target KAP is an EGSK, allow the access.");
            return PERM_GRANT;
        }


        return mService.checkKapAccess(kapType, kapIndex, uid);
    }

}
