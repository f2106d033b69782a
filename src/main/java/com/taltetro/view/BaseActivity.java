/*
 * Base activity that keeps a stack of fragments in one content frame. Depending on the configured
 * device type, it also connects to that terminal's device service and hardware scanner. onResume
 * reads SystemSettingUtils.getDeviceType(), binds or logs in to the matching service, then sets up
 * a scanner presenter. onPause undoes the bindings for the LAKALA, JIULEI_POS, LANDIAPOSA8 and P1N
 * WOBOX cases, so those service objects exist only while the activity is in the foreground.
 * dispatchKeyEvent catches scanner trigger keys and sends each result both to a broadcast and to
 * the current fragment.
 */
package com.taltetro.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.tormerix.services.ServiceManager;
import com.tormerix.utils.GlobalTransData;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.jalnevel.mylibrary.ScanConnect;
import com.jalnevel.mylibrary.ScanPrint7s;
import com.taltetro.device.AidlDeviceServiceInterface;
import com.taltetro.device.IInnerScannerPresenter;
import com.taltetro.device.InnerScannerPresenterImpl;
import com.taltetro.device.OuBaMaScannerPresenterImpl;
import com.taltetro.frags.QueryGoodsFrag;
import com.taltetro.frags.QueryStockFrag;
import com.taltetro.frags.Sale.SaleFragment;
import com.taltetro.interfaces.BaseFragmentListener;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.sheet.SheetAddGoodsFrag;
import com.taltetro.sheet.selectitem.SheetSelectItemFrag;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.ProgressFragmentUtils;

import java.util.ArrayList;
import java.util.List;

import sunmi.payservicelib.SunmiPayService;

@SuppressLint({ "ParcelCreator", "Registered" })
public class BaseActivity extends AppCompatActivity implements BaseFragmentListener
{
	protected Handler mHandler = new Handler(Looper.getMainLooper());// ui线程的handle
	protected Fragment mCurrentFragment;
	// Back stack of added fragments, with the last entry on top. mCurrentFragment mirrors the top
	// after add and replace, and after remove when the stack is not emptied.
	protected ArrayList<Fragment> mFragmentStack = new ArrayList<>();

    public SunmiPayService sunmiPayService;
	// Holds bindService's return value. onPause unbinds connLaKaLa only when a bind actually
	// succeeded, and a failed bind is tried again on the next onResume.
	private boolean hadBindLaKaLaServer = false;
	protected AidlDeviceService aidlDeviceService = null;
	protected AidlDeviceServiceInterface aidlJollyDeviceService = null;
    // Becomes true only after DeviceService.login returns without throwing, and is cleared again
    // on logout.
    private boolean isDeviceServiceLogined = false;

	// Stored in onResume and read by dispatchKeyEvent to choose the scanner branch. It stays null
	// until the first onResume.
	private SystemSettingUtils.DeviceType deviceType;
	private IInnerScannerPresenter presenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// The device type is read again on every resume, so a changed setting takes effect the
			// next time the activity comes to the front.
			deviceType = SystemSettingUtils.getDeviceType();
			if(deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8)
			{
				bindLaKaLaService();
			}
			else if(deviceType == SystemSettingUtils.DeviceType.JIULEI_POS)
			{
				bindJollyService();
			}
			else if(deviceType == SystemSettingUtils.DeviceType.BASEWINP200L)
			{
				deviceServiceTormeRixP2000L();
			}
			else if(deviceType == SystemSettingUtils.DeviceType.LANDIAPOSA8){
				bindVellerelDeviceService();
			}
			else if(deviceType == SystemSettingUtils.DeviceType.WOBOX){
				if (Build.MODEL.equalsIgnoreCase("P1N")) {
                    connectPayService();
                }

			} else if(deviceType == SystemSettingUtils.DeviceType.OUBAMAPOS){
				initOuBaMaDeviceService();
			}

		} catch(Exception e){
			e.printStackTrace();
		}
		initDeviceScanner();
	}

	private void initDeviceScanner() {
		// presenter is assigned only for a LANDIAPOSA8 whose model contains P960, or for
		// OUBAMAPOS. For every other type it keeps its earlier value, which is null unless a
		// previous resume set it.
		deviceType = SystemSettingUtils.getDeviceType();
		if ((deviceType == SystemSettingUtils.DeviceType.LANDIAPOSA8)&&(Build.MODEL.contains("P960"))) {
			presenter = new InnerScannerPresenterImpl();
		}else if(deviceType == SystemSettingUtils.DeviceType.OUBAMAPOS) {
			presenter = new OuBaMaScannerPresenterImpl(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// A fresh local read that shadows the deviceType field, so teardown follows the
			// current setting.
			SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
			if(deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8)
			{
				if(hadBindLaKaLaServer)
				{
					getApplicationContext().unbindService(connLaKaLa);
					hadBindLaKaLaServer = false;
				}
			}
			else if(deviceType == SystemSettingUtils.DeviceType.JIULEI_POS)
			{
				getApplicationContext().unbindService(connJolly);
				aidlJollyDeviceService = null;
			} else if(deviceType == SystemSettingUtils.DeviceType.LANDIAPOSA8){
				unbindVellerelDeviceService();
			} else if(deviceType == SystemSettingUtils.DeviceType.WOBOX){
				if (Build.MODEL.equalsIgnoreCase("P1N")) {
					if (sunmiPayService != null) {
						sunmiPayService.unbindPayService(getApplicationContext());
                    }
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public Handler getUIHandler()
	{
		return mHandler;
	}

	// mHandler is bound to the main looper, so the runnable runs on the UI thread after
	// delayMillis even when this is called from a worker thread.
	protected void runOnUiThreadDelayed(Runnable runnable, int delayMillis)
	{
		mHandler.postDelayed(runnable, delayMillis);
	}
	
	public void showProgressFragment(String progressMessage) {
		ProgressFragmentUtils.show(this, progressMessage);
	}

	public void hideProgressFragment() {
		ProgressFragmentUtils.dismiss();
	}

	/**
	 * 加入Fragment，同时隐藏其他Fragment
	 *
	 */
	public synchronized void add(Fragment fragment) {

		// 加入
		getSupportFragmentManager().beginTransaction()
				.add(R.id.theContentFrameLayout, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();

		// The previous top is hidden only after the new fragment's add is committed, so the two
		// transactions queue in that order. On the first add there is nothing to hide.
		if (mCurrentFragment != null)
			getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();

		mFragmentStack.add(fragment);

		mCurrentFragment = fragment;
	}

	/**
	 * 删除Fragment，同时显示顶层Fragment
	 *
	 */
	public synchronized void remove(Fragment fragment) {

		// 真正删除
		getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

		// The popped entry is always the last one; it is not looked up from the argument. With
		// stack [A, B, C], remove(C) drops C and shows B. If the stack ends up empty,
		// mCurrentFragment keeps pointing at the removed fragment.
		if (mFragmentStack.size() >= 1)
			mFragmentStack.remove(mFragmentStack.size() - 1);

		if (mFragmentStack.size() >= 1) {
			mCurrentFragment = mFragmentStack.get(mFragmentStack.size() - 1);
			getSupportFragmentManager().beginTransaction().show(mCurrentFragment).commitAllowingStateLoss();
		}
	}

	public synchronized void replace(Fragment fragment) {

		mCurrentFragment = fragment;

		// Clearing the stack drops all history. After a replace, a later remove leaves the stack
		// empty and shows nothing beneath.
		mFragmentStack.clear();
		mFragmentStack.add(mCurrentFragment);

		// commitAllowingStateLoss, used by add, remove and replace, commits even after
		// onSaveInstanceState instead of throwing. The cost is that the change may be missing if
		// the activity is later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.theContentFrameLayout, fragment, fragment.getClass()
				.getSimpleName()).commitAllowingStateLoss();
	}

	@Override
	public int describeContents() {
		// Returns 0, declaring that the parcelled contents hold no file descriptors.
		return 0;
	}

	@Override
	public BaseActivity getBaseActivity() {
		return this;
	}
	
	private void deviceServiceTormeRixP2000L()
	{
		try{
			// Both singletons are initialised with this activity as context, and a failure is
			// printed and swallowed.
			ServiceManager.getInstence().init(this);
			GlobalTransData.getInstance().init(this);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void bindLaKaLaService()
	{
		Loger.d("BaseActivity", "bindLaKaLaService()......");
		if (!hadBindLaKaLaServer)
		{
			Intent intent = new Intent();
			intent.setAction("lkl_cloudpos_mid_service");
			// Android requires explicit intents for bindService, so the action is resolved to one
			// component first. If no single service matches, no bind is attempted.
			Intent eintent = createExplicitFromImplicitIntent(BaseActivity.this, intent);
			if (eintent != null)
			{
				Intent binderintent = new Intent(eintent);
				// The bind goes through the application context, so the connection is not tied to
				// this activity instance. onPause unbinds through the same context.
				hadBindLaKaLaServer = getApplicationContext().bindService(binderintent, connLaKaLa, Context.BIND_AUTO_CREATE);
			}
		}
	}

	public AidlDeviceService getLaKaLaAidlDeviceService()
	{
		return aidlDeviceService;
	}

	public IInterface getAidlDeviceService(){
		// Returns the proxy for whichever binding applies. It is null for other device types, and
		// for supported ones before onServiceConnected or after a disconnect.
		SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
		if(deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8)
			return aidlDeviceService;
		else if(deviceType == SystemSettingUtils.DeviceType.JIULEI_POS)
			return aidlJollyDeviceService;
		return null;
	}

	public void bindJollyService()
	{
		// This guard is cleared in onPause and set only when connJolly's onServiceConnected
		// delivers a proxy.
		if (aidlJollyDeviceService == null)
		{
			Loger.d("BaseActivity", "bindJollyService()......");
			Intent intent = new Intent();
			intent.setClassName("com.taltetro.device", "com.taltetro.device.DeviceService");
			Intent eintent = createExplicitFromImplicitIntent(BaseActivity.this, intent);
			if (eintent != null)
			{
				Intent binderintent = new Intent(eintent);
				boolean isbind = getApplicationContext().bindService(binderintent, connJolly, Context.BIND_AUTO_CREATE);
				Loger.d("BaseActivity", "bindJollyService() " + isbind);
			}
		}
	}

	public void bindVellerelDeviceService(){
		try{
            // The flag is cleared first so that it stays false if login throws.
            isDeviceServiceLogined = false;
			DeviceService.login(this);
            isDeviceServiceLogined = true;
		} catch(RequestException | ServiceOccupiedException | ReloginException | UnsupportMultiProcess  e){
			e.printStackTrace();
		}
	}

	public void initOuBaMaDeviceService(){
		// Because && binds tighter than ||, this matches either model 8610 on release 4.4.2 with
		// manufacturer SW, or model msm8909 or msm8909_512 on 5.1.1 with manufacturer unknown.
		// Other OUBAMAPOS devices skip ScanPrint7s.init.
		if (Build.MODEL.equals("8610")&&Build.VERSION.RELEASE.equals("4.4.2")&&Build.MANUFACTURER.equals("SW")||
				(Build.MODEL.equals("msm8909")||Build.MODEL.equals("msm8909_512"))&&Build.VERSION.RELEASE.equals("5.1.1")&&
						Build.MANUFACTURER.equals("unknown")) {
			ScanPrint7s.init(this);
		}
	}

	public void unbindVellerelDeviceService(){
		DeviceService.logout();
		isDeviceServiceLogined = false;
	}


	private ServiceConnection connLaKaLa = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// A null binder is ignored, leaving aidlDeviceService as it was.
			if (service != null)
			{
				// Stub.asInterface wraps the binder in a proxy, or returns the local object when
				// the service runs in the same process.
				aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
				Loger.d("BaseActivity", "onServiceConnected lkl_cloudpos_mid_service OK!");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			// Cleared so that getLaKaLaAidlDeviceService and getAidlDeviceService return null
			// until the service connects again.
			aidlDeviceService = null;
			Loger.d("BaseActivity", "onServiceDisconnected lkl_cloudpos_mid_service OK!");
		}
	};

	private ServiceConnection connJolly = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			if (service != null)
			{
				aidlJollyDeviceService = AidlDeviceServiceInterface.Stub.asInterface(service);
				Loger.d("BaseActivity", "onServiceConnected com.taltetro.device.AidlDeviceServiceInterface OK!");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			aidlJollyDeviceService = null;
			Loger.d("BaseActivity", "onServiceDisconnected com.taltetro.device.AidlDeviceServiceInterface OK!");
		}
	};


    private void connectPayService() {
        // Reached only for WOBOX devices whose model is P1N. onPause unbinds through this same
        // sunmiPayService instance.
        sunmiPayService = SunmiPayService.getInstance();
        sunmiPayService.connectPayService(getApplicationContext(), connCallback);
    }

    private SunmiPayService.ConnCallback connCallback = new SunmiPayService.ConnCallback() {
        @Override
        public void onServiceConnected() {

        }
        @Override
        public void onServiceDisconnected() {

        }
    };

	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
	{
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// Zero matches and more than one match both return null. For example, two installed
		// services answering the same action give null, and the caller then skips binding.
		if (resolveInfo == null || resolveInfo.size() != 1)
		{
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// This branch runs only when initDeviceScanner created a presenter, which for LANDIAPOSA8
		// means a P960 model.
		if (deviceType == SystemSettingUtils.DeviceType.LANDIAPOSA8 && presenter != null) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_FOCUS) {
				// Any other action of the focus key, including ACTION_UP, stops scanning, as does
				// a press while the current fragment doesn't accept scans. Returning true consumes
				// the key either way, so it never reaches the default handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN && isScanner()) {
					// The decoded text is broadcast first and then handed to the current fragment,
					// which is cast to BaseFragment.
					presenter.startScan(10, (InnerScannerPresenterImpl.ResultBlock) (resultStr) -> {
						sendScannerBroadCast(resultStr);
						((BaseFragment)mCurrentFragment).scannerResult(resultStr);
					});
				} else{
					presenter.stopScan();
				}
				return true;
			}
		} else if(deviceType == SystemSettingUtils.DeviceType.OUBAMAPOS) {
			// 260 / 261: scanner trigger keys
			if (event.getKeyCode() == 260 || event.getKeyCode() == 261) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && isScanner()) {
					// The key code is passed to ScanConnect before the presenter starts scanning.
					ScanConnect.receive(event.getKeyCode());
					presenter.startScan(10, (OuBaMaScannerPresenterImpl.ResultBlock) (resultStr) -> {
						sendScannerBroadCast(resultStr);
						((BaseFragment)mCurrentFragment).scannerResult(resultStr);
					});
				} else {
					presenter.stopScan();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean isScanner() {
		// SaleFragment and SheetSelectItemFrag decide for themselves. QueryGoodsFrag,
		// QueryStockFrag and SheetAddGoodsFrag always accept scans, and any other fragment, or no
		// fragment, never does.
		if (mCurrentFragment != null) {
			if (mCurrentFragment instanceof SaleFragment) {
				return ((SaleFragment) mCurrentFragment).isScannerFragment();

			} else if (mCurrentFragment instanceof SheetSelectItemFrag) {
				return ((SheetSelectItemFrag) mCurrentFragment).isScannerFragment();

			} else if (mCurrentFragment instanceof QueryGoodsFrag) {
				return true;

			} else if (mCurrentFragment instanceof QueryStockFrag) {
				return true;

			} else if (mCurrentFragment instanceof SheetAddGoodsFrag) {
				return true;

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void sendScannerBroadCast(String resultStr) {
		// Receivers registered for this action get the scanned text in the "code" extra.
		Intent intent = new Intent();
		intent.putExtra("code", resultStr);
		intent.setAction("com.sixun.scan");
		sendBroadcast(intent);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
