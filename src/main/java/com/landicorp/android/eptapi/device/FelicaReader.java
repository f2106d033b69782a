/*
 * Sends card-reader operations to a remote service through MasterController, with synchronous and
 * listener-based forms of each operation. Every request Parcel starts with the reader's device
 * name as GBK bytes, followed by the operation's arguments, and is sent as a numeric event under
 * the owning package name. Synchronous calls go through CommandInvoker, which reads an int return
 * code and then lets an override parse the payload. Asynchronous overloads save the listener in
 * ServiceVariable, install it with the controller and send the request with it, so the result
 * comes back later through onListened. Readers are cached per package, or per package and device
 * name, and removeInstance drops both caches for a package.
 */
package com.landicorp.android.eptapi.device;

import android.os.Parcel;
import android.text.TextUtils;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FelicaReader {
    /**
     * Return codes that come back from the service in replies and listener events; CommandInvoker
     * also returns ERROR_FAIL by itself when the reply is empty or the request throws.
     */
    public static final int ERROR_FAIL = 1; /* 失败 */
    public static final int ERROR_DEVICE_USED = 137; /* 设备忙 */


    public static final int ERROR_TRANSERR = 162; /* 通讯错误 */
    public static final int ERROR_PROTERR = 163; /* 协议错误 */
    public static final int ERROR_MULTIERR = 164; /* 多张卡 */
    public static final int ERROR_NOCARD = 165; /* 无卡 */
    public static final int ERROR_CARDEXIST = 166; /* 错误卡 */
    public static final int ERROR_TIMEOUT = 167; /* 超时 */
    public static final int ERROR_FRAMINGERR = 18; /* 传输错 */
    public static final int ERROR_OVFLERR = 17; /* 缓冲区溢出 */
    public static final int ERROR_NOTAGERR = 2; /* 无卡 */
    public static final int ERROR_CRCERR = 3; /* 数据校验错 */
    public static final int ERROR_AUTHERR = 4; /* 验证失败 */
    public static final int ERROR_PARITYERR = 5; /* 奇偶错 */
    public static final int ERROR_CODEERR = 6; /* 返回数据错 */
    public static final int ERROR_SERNRERR = 7; /* 防冲突错 */
    public static final int ERROR_NOTAUTHERR = 8; /* 未通过认证 */
    public static final int ERROR_BITCOUNTERR = 9; /* 接收到错误 */
    public static final int ERROR_BYTECOUNTERR = 10; /* 接收到错误 */
    public static final int ERROR_CARDNOACT = 179; /* 激活状态丢失 */
    public static final int ERROR_ABNORMAL = 180; /* 异常错误 */
    public static final int ERROR_DEVICE_DISABLE = 141; /* 设备未打开 */

    public static final int ERROR_SUCCESS = 0; /* 成功 */
    public static final int ERROR_ERRPARAM = 139; /* 参数错误 */

    static final Logger logger = Logger.getLogger(FelicaReader.class);

    /**
     * 卡片类型：M1 S50卡
     */
    public static final int CARD_MIFS_S50 = 0;
    /**
     * 卡片类型：M1 S70卡
     */
    public static final int CARD_MIFS_S70 = 1;
    /**
     * 卡片类型：M1 PRO卡
     */
    public static final int CARD_MIFS_PRO = 2;
    /**
     * 卡片类型：M1 PRO S50卡
     */
    public static final int CARD_MIFS_PROS50 = 3;
    /**
     * 卡片类型：M1 PRO S70卡
     */
    public static final int CARD_MIFS_PROS70 = 4;
    /**
     * 卡片类型：TYPEB卡
     */
    public static final int CARD_MIFS_TYPEB = 5;

    /**
     * 寻A类卡
     */
    public static final int OM_MIFS_TYPEA = 0;
    /**
     * 寻B类卡
     */
    public static final int OM_MIFS_TYPEB = 8;
    /**
     * 寻F类卡
     */
    public static final int OM_MIFS_TYPEF = 16;

    /**
     * Item codes passed as itemName to setParamConfig, which forwards them unchanged together with
     * the value.
     */
    public static final int PARAM_MIFS_TYPEBCONFIG = 0x0C;
    public static final int PARAM_MIFS_SETCARDTYPE = 0x0D;
    /**
     * 配置Emv标准配置
     */
    public static final int PARAM_MIFS_EMVCONFIG = 0x0E;
    public static final int PARAM_MIFS_SETFSC = 0x0F;
    public static final int PARAM_MIFS_GAINA = 0x10;
    public static final int PARAM_MIFS_GAINB = 0x11;
    /**
     * 配置CID支持性
     */
    public static final int PARAM_MIFS_CIDSUPPORT = 0x12;
    /**
     * 配置载波控制
     */
    public static final int PARAM_MIFS_CARRIER_SET = 0x13;

    /**
     * Readers for the default "USERCARD" device, keyed by package name; getInstance and
     * removeInstance guard it by locking the map itself.
     */
    private static Map<String, FelicaReader> sInstances = new HashMap<String, FelicaReader>();
    /**
     * Readers for named devices: package name maps to a map of device name to reader.
     */
    private static Map<String, Map<String, FelicaReader>> sOtherInstances = new HashMap<String, Map<String, FelicaReader>>();

    /**
     * 获得USER CARD设备的{@link FelicaReader}对象。
     *
     * @return 默认应用的FelicaReader对象
     */
    public static FelicaReader getInstance() {
        // Resolves the package from the controller's default app name, so it shares the cached
        // reader of that package.
        return getInstance(MasterController.getInstance().getDefaultAppName());
    }

    /**
     * Creates the reader lazily and caches it inside the lock, so concurrent calls for one package
     * get the same instance; packageName is set here because the constructors leave it unset.
     */
    public static FelicaReader getInstance(String packageName) {
        synchronized (sInstances) {
            FelicaReader instance;
            if (sInstances.containsKey(packageName)) {
                instance = sInstances.get(packageName);
            } else {
                instance = new FelicaReader();
                instance.packageName = packageName;
                sInstances.put(packageName, instance);
            }
            return instance;
        }
    }

    /**
     * 获取指定名称的FelicaReader设备, 名称一般为硬件设备路径。
     *
     * @param deviceName 硬件设备路径
     * @return USERCARD内核设备路径下的FelicaReader设备。
     */
    public synchronized static FelicaReader getOtherInstance(String deviceName) {
        // Holds the class lock and then the map lock while delegating with the default app name.
        return getOtherInstance(MasterController.getInstance()
                .getDefaultAppName(), deviceName);
    }

    /**
     * 获取指定名称的FelicaReader设备, 名称一般为硬件设备路径。
     *
     * @param packageName 包名
     * @param deviceName  硬件设备路径
     * @return USERCARD内核设备路径下的FelicaReader设备。
     */
    public synchronized static FelicaReader getOtherInstance(String packageName, String deviceName)
    {
        synchronized (sOtherInstances) {
            FelicaReader instance;
            // A package already has an entry, so its device map is looked up before any new reader
            // is built.
            if (sOtherInstances.containsKey(packageName)) {
                Map<String, FelicaReader> map = sOtherInstances.get(packageName);
                if (map == null) {
                    map = new HashMap<String, FelicaReader>();
                    instance = new FelicaReader(deviceName);
                    instance.packageName = packageName;
                    map.put(deviceName, instance);
                } else {
                    // If this device has no reader yet, one is created and stored, so later calls
                    // with the same package and device name return it.
                    FelicaReader felicaReader = map.get(deviceName);
                    if (felicaReader == null) {
                        instance = new FelicaReader(deviceName);
                        instance.packageName = packageName;
                        map.put(deviceName, instance);
                    } else {
                        instance = map.get(deviceName);
                    }
                }
            } else {
                // First reader for this package: a fresh device map is created with the reader and
                // registered under the package.
                Map<String, FelicaReader> temp = new HashMap<String, FelicaReader>();
                instance = new FelicaReader(deviceName);
                instance.packageName = packageName;
                temp.put(deviceName, instance);
                sOtherInstances.put(packageName, temp);
            }
            return instance;
        }
    }

    /**
     * Drops the cached readers of a package from both maps, each under its own lock; listeners
     * already started by those readers are not touched here.
     */
    public static void removeInstance(String packageName) {
        synchronized (sInstances) {
            if (sInstances.containsKey(packageName)) {
                sInstances.remove(packageName);
            }
        }
        synchronized (sOtherInstances) {
            if (sOtherInstances.containsKey(packageName)) {
                sOtherInstances.remove(packageName);
            }
        }
    }

    /**
     * Sent first in every request and compared by the listeners with the device name carried in an
     * event.
     */
    private String deviceName = "USERCARD";
    /**
     * ID returned by ServiceVariable.saveListener for the current poll; it serves both as the
     * "already running" check and as the key for removal.
     */
    private int mPollListenerID = 0; //TODO 考虑多线程
    private int mActivateListenerID = 0; //TODO 考虑多线程
    private int mCommandListenerID = 0; //TODO 考虑多线程
    /**
     * Controller singleton, captured once at construction and used for every request and for
     * listener install/uninstall.
     */
    private MasterController mMCtl;
    /**
     * Set by the factory methods right after construction and passed with every request, install
     * and uninstall.
     */
    private String packageName;


    /**
     * The default device name is "USERCARD", the same name the field starts with.
     */
    private FelicaReader() {
        this("USERCARD");
    }

    private FelicaReader(String deviceName) {
        this.mMCtl = MasterController.getInstance();
        this.deviceName = deviceName;
    }

    /**
     * 打开FelicaReader设备
     *
     * @param mode 寻卡模式，参考 {@link #OM_MIFS_TYPEA}
     * @return 返回码，参考 {@link #ERROR_SUCCESS}
     */
    public int openDevice(final int mode) {
        // Event 4353; the mode is written after the device name and the result is the service's
        // return code.
        return new CommandInvoker() {
            @Override
            protected void onRequest(Parcel data) {
                data.writeInt(mode);
            }
        }.execute(4353);
    }

    /**
     * 关闭FelicaReader设备.
     *
     * @return 返回码，见{@link #ERROR_SUCCESS} 。
     */
    public int closeDevice() {
        // Event 4354 carries only the device name.
        return simpleRequest(4354);
    }

    /**
     * 寻卡，一次有效。寻卡接口提供如下功能： 1. 寻访区域内是否有卡（有可能一次寻到多张）。 2. 返回多张卡的信息（种类，个数）。
     *
     * @param antiFlag   防冲突标志，表明防冲突返回的卡的个数和种类
     * @param mifCardType Multi Type
     * @return 返回码，见{@link #ERROR_SUCCESS}
     */
    public int pollCard(final int antiFlag, final IntegerBuffer mifCardType) {
        // Event 4355 with the anti-collision flag; onResponse reads one int into mifCardType and
        // runs after the return code whatever its value.
        return new CommandInvoker() {
            @Override
            protected void onRequest(Parcel data) {
                /* write params */
                data.writeInt(antiFlag);
            }

            @Override
            protected void onResponse(Parcel data) {
                int mifareCardType = data.readInt();
                mifCardType.setData(mifareCardType);
            }
        }.execute(4355);
    }

    /**
     * 寻卡，一次有效。寻卡接口提供如下功能： 1. 寻访区域内是否有卡（有可能一次寻到多张）。 2. 返回多张卡的信息（种类，个数）。
     *
     * @param antiFlag 防冲突标志，表明防冲突返回的卡的个数和种类。
     * @param listener 如果寻到卡，则返回卡种信息。
     * @throws IllegalArgumentException 如果一个listener尝试用于监听两个设备。
     */
    public synchronized void pollCard(final int antiFlag,
                                      final OnPollCardListener listener) throws RequestException {
        // Only one poll listener per reader: while the previous ID is still registered, the call
        // is logged and returns without an exception or callback.
        if (ServiceVariable.getListener(mPollListenerID) != null) {
            logger.error("pollCard | listener has been started!");
            return;
        }
        // Locks the listener so the started check and binding cannot interleave with stopLocal or
        // onDetached, which lock the same object.
        synchronized (listener) {
            // Reusing a listener that is still started on this same reader is allowed; only
            // binding it to a second reader throws.
            if (listener.isStarted() && listener.getReader() != this) {
                throw new IllegalArgumentException(
                        "one listener cannot be used to listen two devices!");
            }
            listener.setReader(this);
            listener.setStarted(true);
            listener.setDeviceName(deviceName);
            listener.setPackageName(packageName);
        }
        // The ID is stored before the request so stopPoll or the listener itself can remove it.
        mPollListenerID = ServiceVariable.saveListener(listener);
        Parcel data = Parcel.obtain();
        // Same layout as CommandInvoker: device name first, then the arguments.
        data.writeByteArray(StringUtil.getGBK(this.deviceName));
        data.writeInt(antiFlag);

        try {
            // The listener is installed before the request is sent, so it is already registered
            // with the controller when the event for 4356 is delivered.
            mMCtl.installListener(packageName, listener);
            mMCtl.setTaskID(packageName, -1);

            // The listener takes the place of a reply Parcel; the result arrives later through
            // OnPollCardListener.onListened.
            mMCtl.request(
                    packageName,
                    4356,
                    data, listener);
        } catch (RequestException e) {
            // On failure the started flag is cleared and the ID removed, so the guard above will
            // not block the next pollCard call, and the exception is rethrown.
            listener.stopLocal(mPollListenerID);
            throw e;
        } finally {
            // The Parcel is recycled on both the success and the failure path.
            data.recycle();
        }
    }

    /**
     * Removes and uninstalls any registered poll listener, then always sends event 4362, even if
     * no poll was running; the return code comes from the service.
     */
    public synchronized int stopPoll() {
        /* check the poll card was started or not? */
        Integer id = ServiceVariable.removeListener(mPollListenerID);
        if (id != null) {
            mMCtl.uninstallListener(packageName, id);
        }

        return simpleRequest(4362);
    }

    /**
     * 选卡，选通区域内的某张卡让它单独响应。
     *
     * @param mifareType  卡类型。
     * @param mifareInfo  返回卡片信息。
     * @return 返回码，见{@link #ERROR_SUCCESS}
     */
    public int activateCard(final int mifareType, final BytesBuffer mifareInfo) {
        // Event 4357; the reply payload after the return code is read as a byte array into
        // mifareInfo.
        return new CommandInvoker() {
            @Override
            protected void onRequest(Parcel data) {
                /* write params */
                data.writeInt(mifareType);
            }

            @Override
            protected void onResponse(Parcel data) {
                byte[] mifareInfoData = data.createByteArray();
                mifareInfo.setData(mifareInfoData);
            }
        }.execute(4357);
    }

    /**
     * 选卡，选通区域内的某张卡让它单独响应。
     *
     * @param mifareType 卡类型
     */
    public synchronized void activateCard(final int mifareType, //TODO 增加返回码
                                          final OnActivateListener listener) throws RequestException {
        // Same single-listener guard as pollCard, keyed by mActivateListenerID.
        if (ServiceVariable.getListener(mActivateListenerID) != null) {
            logger.error("activateCard | listener has been started!");
            return;
        }
        // Binds and marks the listener under its own lock, as in pollCard.
        synchronized (listener) {
            if (listener.isStarted() && listener.getReader() != this) {
                throw new IllegalArgumentException(
                        "one listener cannot be used to listen two devices!");
            }
            listener.setReader(this);
            listener.setStarted(true);
            listener.setDeviceName(deviceName);
            listener.setPackageName(packageName);
        }
        // Saved before the request so deactivateCard or stopLocal can remove it.
        mActivateListenerID = ServiceVariable.saveListener(listener);
        Parcel data = Parcel.obtain();
        // Device name then card type, matching the synchronous form.
        data.writeByteArray(StringUtil.getGBK(this.deviceName));
        data.writeInt(mifareType);

        try {
            // The listener is installed first, then the request for event 4358 is sent with it.
            mMCtl.installListener(packageName, listener);
            mMCtl.setTaskID(packageName, -1);

            mMCtl.request(packageName, 4358, data,
                    listener);
        } catch (RequestException e) {
            // Undoes the registration so a later activateCard is not ignored, then rethrows.
            listener.stopLocal(mActivateListenerID);
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * 使卡失效
     *
     * @return 返回码，见{@link #ERROR_SUCCESS} 。
     */
    public synchronized int deactivateCard() {
        /* check the activate was started or not? */
        Integer id = ServiceVariable.removeListener(mActivateListenerID);
        // Uninstalls only when removeListener returned an ID, meaning an activation listener was
        // still registered; event 4363 is sent in any case.
        if (id != null) {
            mMCtl.uninstallListener(packageName, id);
        }
        return simpleRequest(4363);
    }
    /**
     *
     * 通用交易指令
     *
     * @param timeout      超时时间。
     * @param cmdData      交易指令数据。
     * @param respData     返回交易的结果数据，原始格式未经过处理。
     * @return 返回码，见{@link #ERROR_SUCCESS} 。
     *
     */
    public int felicaCommand(final int timeout, final byte[] cmdData, final BytesBuffer respData){
        // Event 4359: timeout, then the command bytes; the reply bytes after the return code are
        // stored in respData as received.
        return new CommandInvoker() {
            @Override
            protected void onRequest(Parcel data) {
                /* write params */
                data.writeInt(timeout);
                data.writeByteArray(cmdData);
            }

            @Override
            protected void onResponse(Parcel data) {
                byte[] mifareResultData = data.createByteArray();
                respData.setData(mifareResultData);
            }
        }.execute(4359);
    }

    /**
     * 通用交易指令
     *
     * @param timeout  超时时间。
     * @param cmdData  交易指令数据， 二进制数据，交易所需要的原始数据。
     * @param listener 返回交易的结果数据，原始格式未经过处理。
     */
    public synchronized void felicaCommand(final int timeout,
                                             final byte[] cmdData, final OnCommandListener listener)
            throws RequestException {
        // Same single-listener guard as pollCard, keyed by mCommandListenerID.
        if (ServiceVariable.getListener(mCommandListenerID) != null) {
            logger.error("felicaCommand | listener has been started!");
            return;
        }
        // Binds and marks the listener under its own lock, as in pollCard.
        synchronized (listener) {
            if (listener.isStarted() && listener.getReader() != this) {
                throw new IllegalArgumentException(
                        "one listener cannot be used to listen two devices!");
            }
            listener.setReader(this);
            listener.setStarted(true);
            listener.setDeviceName(deviceName);
            listener.setPackageName(packageName);
        }
        // Saved before the request so stopLocal can remove it.
        mCommandListenerID = ServiceVariable.saveListener(listener);
        Parcel data = Parcel.obtain();
        // Device name, then timeout, then command bytes, the same order as the synchronous form.
        data.writeByteArray(StringUtil.getGBK(this.deviceName));
        data.writeInt(timeout);
        data.writeByteArray(cmdData);
        try {
            // The listener is installed first, then the request for event 4360 is sent with it.
            mMCtl.installListener(packageName, listener);
            mMCtl.setTaskID(packageName, -1);

            mMCtl.request(packageName,
                    4360, data,
                    listener);
        } catch (RequestException e) {
            // Clears the started flag and the registration before rethrowing, so the next
            // felicaCommand is not ignored.
            listener.stopLocal(mCommandListenerID);
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Felica相关参数配置。
     *
     * @param itemName 参数项，参考 {@link #PARAM_MIFS_EMVCONFIG}
     * @param value    参数值
     * @return 返回码，见{@link #ERROR_SUCCESS} 。
     */
    public int setParamConfig(final int itemName, final int value)  {
        // Event 4361 carries the item code and then its value; only the return code is read back.
        return new CommandInvoker() {
            @Override
            protected void onRequest(Parcel data) {
               /* writeTo params */
                data.writeInt(itemName);
                data.writeInt(value);
            }
        }.execute(4361);
    }

    /**
     * An invoker with no overrides: it sends only the device name and returns only the return
     * code; used for events 4354, 4362 and 4363.
     */
    private int simpleRequest(final int event) {
        return new CommandInvoker() {
        }.execute(event);
    }

    /**
     * Inner class so each invoker uses the enclosing reader's deviceName, packageName and mMCtl;
     * subclasses add arguments in onRequest and parse the payload in onResponse.
     */
    private abstract class CommandInvoker {

        public final int execute(int event) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                /* writeTo device name first */
                data.writeByteArray(StringUtil.getGBK(deviceName));
                onRequest(data);
                // Fills reply before returning; the reply is then read as an int return code
                // followed by the subclass's payload.
                mMCtl.request(packageName, event, data, reply);
                // An empty reply yields ERROR_FAIL without calling onResponse, so output buffers
                // keep their previous contents.
                if (reply.dataAvail() == 0) {
                    logger.error("CommandInvoker | reply data error!");
                    return ERROR_FAIL;
                }

                // Read before onResponse, so overrides start reading at the payload.
                int ret = reply.readInt();
                onResponse(reply);
                return ret;
            } catch (RequestException e) {
                e.printStackTrace();
                return ERROR_FAIL;
            } finally {
                // Both Parcels are recycled on every path, including the early ERROR_FAIL return.
                data.recycle();
                reply.recycle();
            }
        }

        /**
         * Default writes nothing beyond the device name.
         */
        protected void onRequest(Parcel data){
        }

        /**
         * Default ignores any payload after the return code.
         */
        protected void onResponse(Parcel replay) {
        }
    }

    /**
     * Common state binding a listener to the reader that started it; isStarted is changed only
     * while holding the listener's own lock.
     */
    private abstract static class BaseRemoteListener extends RemoteListener {
        protected FelicaReader reader;
        protected boolean isStarted;
        protected String deviceName;

        public BaseRemoteListener() {
        }

        public BaseRemoteListener(PausableHandler handler) {
            super(handler);
        }

        /**
         * Package-private and set only by the reader's start methods, before the listener is
         * registered.
         */
        void setReader(FelicaReader reader) {
            this.reader = reader;
        }

        public FelicaReader getReader() {
            return reader;
        }

        public void setStarted(boolean isStarted) {
            this.isStarted = isStarted;
        }

        public boolean isStarted() {
            return isStarted;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        /**
         * Reads the reader field before taking the lock; reader is set by every start method
         * before any path that calls this.
         */
        protected void stopLocal(int listenerID) {
            FelicaReader reader = this.reader;
            synchronized (this) {
                this.setStarted(false);
            }
            // removeListener returns null if the ID is already gone, for example after stopPoll or
            // deactivateCard, and then no uninstall is made.
            Integer id = ServiceVariable.removeListener(listenerID);
            if (id != null) {
                MasterController.getInstance().uninstallListener(reader.packageName, id);
            }
        }

        /**
         * Only clears the started flag; removing the registered ID is left to stopLocal and the
         * reader's stop methods.
         */
        @Override
        public void onDetached() {
            synchronized (this) {
                this.setStarted(false);
            }
        }
    }

    /**
     * 寻卡监听器，当扫描到卡信息，会回调。
     *
     */
    public static abstract class OnPollCardListener extends BaseRemoteListener {
        /**
         * Event ID returned by getEventId; final, so subclasses cannot change which event they
         * receive.
         */
        public static final int ID = 2561;

        public OnPollCardListener() {
        }

        public OnPollCardListener(PausableHandler handler) {
            super(handler);
        }

        @Override
        public final int getEventId() {
            return ID;
        }

        @Override
        protected final void onListened(Parcel data) {
            // Event layout: return code, card type, then an optional device name.
            int ret = data.readInt();
            // On a failure code the listener unregisters itself first, so onError may start a new
            // poll.
            if (ret != ERROR_SUCCESS) {
                stopLocal(reader.mPollListenerID);
                onError(ret);
                return;
            }
            int mifareType = data.readInt();
            // The device name is optional; an empty or missing name is accepted.
            if (data.dataAvail() > 0) {
                String deviceName = data.readString();
                if (!TextUtils.isEmpty(deviceName)
                        && !deviceName.equals(this.deviceName)) {
                    // A different device name gives ERROR_FAIL without stopLocal, so the listener
                    // stays registered and a later pollCard on this reader is ignored until
                    // stopPoll removes it.
                    onError(ERROR_FAIL);
                    return;
                }
            }

            // Unregisters before onSuccess so the callback can start another poll on the same
            // reader.
            stopLocal(reader.mPollListenerID);
            onSuccess(mifareType);
        }

        /**
         * 寻卡成功接口，当寻卡成功后，回调此方法。
         *
         * @param cardType 返回卡片类型。
         */
        public abstract void onSuccess(int cardType);

        /**
         * 寻卡异常，当寻卡过程中异常时，回调该接口。
         *
         * @param error 返回码，见 {@link FelicaReader#ERROR_SUCCESS} 。
         */
        public abstract void onError(int error);
    }

    /**
     * 激活监听器，当卡片激活后，会回调。
     *
     */
    public static abstract class OnActivateListener extends BaseRemoteListener {
        /**
         * Event ID returned by getEventId for activation results.
         */
        public static final int ID = 2562;

        public OnActivateListener() {
        }

        public OnActivateListener(PausableHandler handler) {
            super(handler);
        }

        @Override
        public final int getEventId() {
            return ID;
        }

        @Override
        protected final void onListened(Parcel data) {
            // Event layout: return code, card info bytes, then an optional device name.
            int ret = data.readInt();
            if (ret != ERROR_SUCCESS) {
                stopLocal(reader.mActivateListenerID);
                onError(ret);
                return;
            }
            byte[] mifareInfoData = data.createByteArray();
            // A null or zero-length card info array counts as a failure even when the return code
            // is ERROR_SUCCESS.
            if (mifareInfoData == null || mifareInfoData.length == 0) {
                stopLocal(reader.mActivateListenerID);
                onError(ERROR_FAIL);
                return;
            }

            // Same device-name check as the poll listener; on a mismatch the listener stays
            // registered until deactivateCard removes it.
            if (data.dataAvail() > 0) {
                String deviceName = data.readString();
                if (!TextUtils.isEmpty(deviceName)
                        && !deviceName.equals(this.deviceName)) {
                    onError(ERROR_FAIL);
                    return;
                }
            }

            // Unregisters before onSuccess so the callback can start a new activation.
            stopLocal(reader.mActivateListenerID);
            onSuccess(mifareInfoData);
        }

        /**
         * 激活卡片成功接口，卡片激活成功后，回调此方法。
         *
         * @param mifareInfo 卡片信息。
         */
        public abstract void onSuccess(byte[] mifareInfo);

        /**
         * 卡片激活失败接口，卡片激活失败后，回调此方法。
         *
         * @param error 返回码，见 {@link FelicaReader#ERROR_SUCCESS} 。
         */
        public abstract void onError(int error);
    }

    /**
     * 交易监听器，当有交易结果，会回调。
     *
     */
    public static abstract class OnCommandListener extends BaseRemoteListener {
        /**
         * Event ID returned by getEventId for command results.
         */
        public static final int ID = 2563;

        public OnCommandListener() {
        }

        public OnCommandListener(PausableHandler handler) {
            super(handler);
        }

        @Override
        public final int getEventId() {
            return ID;
        }

        @Override
        protected final void onListened(Parcel data) {

            // Event layout: return code, result bytes, then an optional device name.
            int ret = data.readInt();
            logger.debug("# onListened | dataSize: " + data.dataSize() + ", error: " + ret);
            if (ret != ERROR_SUCCESS) {
                stopLocal(reader.mCommandListenerID);
                onError(ret);
                return;
            }
            byte[] mifareResultData = data.createByteArray();
            // An empty or null result is reported as ERROR_FAIL after unregistering.
            if (mifareResultData == null || mifareResultData.length == 0) {
                stopLocal(reader.mCommandListenerID);
                onError(ERROR_FAIL);
                return;
            }

            logger.debug("# onListened | responseSize: " + mifareResultData.length);

            // A non-empty name that differs from the bound device gives ERROR_FAIL without
            // stopLocal, so the command listener stays registered.
            if (data.dataAvail() > 0) {
                String deviceName = data.readString();
                logger.debug("# onListened | this.deviceName: " + this.deviceName
                        + ", deviceName: " + deviceName);
                if (!TextUtils.isEmpty(deviceName) && !deviceName.equals(this.deviceName)) {
                    onError(ERROR_FAIL);
                    return;
                }
            }

            // Unregisters before onSuccess, so the callback can send the next command at once.
            stopLocal(reader.mCommandListenerID);
            onSuccess(mifareResultData);
        }

        /**
         * 交易成功接口，当有交易结果时回调。
         *
         * @param mifareResult 原始数据格式的交易结果
         */
        public abstract void onSuccess(byte[] mifareResult);

        /**
         * 交易异常，当交易异常时回调。
         *
         * @param error 返回码，见 {@link FelicaReader#ERROR_SUCCESS} 。
         */
        public abstract void onError(int error);
    }
}
