/*
 * Lets the user choose a device type, printer connection, print instruction set, paper width,
 * Bluetooth printer and network printer address and port. Choices are stored through
 * SystemSettingUtils and DbDao. onCreateView binds the views and then runs the init methods in
 * order. Each radio-based init method checks the stored option before it attaches its listeners,
 * so restoring the screen fires none of them. Picking a device type stores the device type and a
 * printer type, then checks the matching printer radio, whose own listener stores the printer type
 * again and shows or hides the Bluetooth and network panels. Radio choices are saved at once, but
 * the network address, port and blank-line count are stored only when save() is called.
 */
package com.taltetro.frags.Settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.printer.BluetoothCommunication;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;

public class HardwareSettingsFragment extends BaseFragment {

    /**
     * Holds the Bluetooth printer name and its select button. It is visible only while the printer
     * type is bluetouch: the printer-type listeners toggle it, and initBluetoothPrinter hides it
     * at load.
     */
    @BindView(R.id.layoutBluetouchSetting)
    LinearLayout layoutBluetouchSetting;
    /**
     * Holds the network address and port fields. It is visible only while the printer type is
     * network: the printer-type listeners toggle it, and initNetworkPrinter hides it at load.
     */
    @BindView(R.id.layoutNetworkPrinterSetting)
    LinearLayout layoutNetworkPrinterSetting;
    @BindView(R.id.radioButtonPrinterNone)
    RadioButton radioButtonPrinterNone;
    @BindView(R.id.radioButtonPrinterSerial)
    RadioButton radioButtonPrinterSerial;
    @BindView(R.id.radioButtonPrinterBluetouch)
    RadioButton radioButtonPrinterBluetouch;
    @BindView(R.id.radioButtonPrinterNetwork)
    RadioButton radioButtonPrinterNetwork;
    @BindView(R.id.radioButtonDeviceTormeRixP200L)
    RadioButton radioButtonDeviceTormeRixP200L;
    @BindView(R.id.radioButtonDeviceHuiPos)
    RadioButton radioButtonDeviceHuiPos;
    @BindView(R.id.radioButtonDeviceJiuLeiPos)
    RadioButton radioButtonDeviceJiuLeiPos;
    @BindView(R.id.radioButtonDeviceVelleRelAPOSA8)
    RadioButton radioButtonDeviceVelleRelAPOSA8;
    @BindView(R.id.radioButtonDeviceLKL)
    RadioButton radioButtonDeviceLKL;
    @BindView(R.id.radioButtonDeviceLKLV8)
    RadioButton radioButtonDeviceLKLV8;
    @BindView(R.id.radioButtonDeviceOuBaMaPos)
    RadioButton radioButtonDeviceOuBaMaPos;
    @BindView(R.id.radioButtonDeviceUbxI9100)
    RadioButton radioButtonDeviceUbxI9100;
    @BindView(R.id.radioButtonDeviceWobox)
    RadioButton radioButtonDeviceWobox;
    @BindView(R.id.radioButtonDeviceCellphone)
    RadioButton radioButtonDeviceCellphone;
    @BindView(R.id.radioButtonPaperWidth58)
    RadioButton radioButtonPaperWidth58;
    @BindView(R.id.radioButtonPaperWidth80)
    RadioButton radioButtonPaperWidth80;
    /**
     * Pair of instruction-set options. Their listeners write one of two fixed sequences to the
     * PrintInstructions system parameter. Several device-type listeners also check rbEpson so that
     * its sequence gets written.
     */
    @BindView(R.id.rb_epson)
    RadioButton rbEpson;
    @BindView(R.id.rb_spmp)
    RadioButton rbSpmp;
    @BindView(R.id.buttonSelectBluetouchPrinter)
    Button buttonSelectBluetouchPrinter;
    @BindView(R.id.textViewBluetouchPrinterName)
    TextView textViewBluetouchPrinterName;
    @BindView(R.id.editTextNetworkPrinterAddress)
    TextInputEditText editTextNetworkPrinterAddress;
    @BindView(R.id.editTextNetworkPrinterPort)
    TextInputEditText editTextNetworkPrinterPort;
    @BindView(R.id.editTextPrintWhiteLine)
    TextInputEditText editTextPrintWhiteLine;
    @BindView(R.id.radioGroupPrinter)
    RadioGroup radioGroupPrinter;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView. The bound view fields
     * are usable only between those two calls.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hardware_settings, container, false);
        // Binding must come before the init calls, because every init method reads or writes the
        // annotated view fields.
        unbinder = ButterKnife.bind(this, view);
        // initDeviceType runs before the printer and instruction-set setup. Its listeners fire
        // only on later user taps, and by then the printer and rbEpson listeners they trigger are
        // attached.
        initDeviceType();
        initPrinterType();
        initBluetoothPrinter();
        initNetworkPrinter();
        initPrinterParam();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to this screen also closes any
        // open soft keyboard.
        ExtFunc.hideKeyboard(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, ButterKnife clears the bound fields to null. A later save() call then ends
        // in its caught exception and stores nothing.
        unbinder.unbind();

    }

    /*
     * 初始化设备类型
     */
    private void initDeviceType() {
        //uxb机器上只保留UXB_I9100类型，其他设备类型都不显示
        if (ApplicationContext.isUxbI9100()) {
            // The forced type is written before getDeviceType is read below. On such a machine the
            // switch therefore always lands on the UXB_I9100 case, whatever was stored.
            SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.UXB_I9100);
            radioButtonDeviceCellphone.setVisibility(View.GONE);
            radioButtonDeviceLKL.setVisibility(View.GONE);
            radioButtonDeviceLKLV8.setVisibility(View.GONE);
            radioButtonDeviceWobox.setVisibility(View.GONE);
            radioButtonDeviceHuiPos.setVisibility(View.GONE);
            radioButtonDeviceJiuLeiPos.setVisibility(View.GONE);
            radioButtonDeviceTormeRixP200L.setVisibility(View.GONE);
            radioButtonDeviceVelleRelAPOSA8.setVisibility(View.GONE);
            radioButtonDeviceOuBaMaPos.setVisibility(View.GONE);
        } else {
            //非uxb机器隐藏UXB_I9100选项
            radioButtonDeviceUbxI9100.setVisibility(View.GONE);
        }
        //读取设备类型配置项，并写入界面
        SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
        // Restores the stored choice before any listener exists, so these setChecked calls write
        // nothing back. The first two cases also disable the serial printer option, matching what
        // their listeners do when the user picks them.
        switch (deviceType) {
            case CELLPHONE:
                radioButtonDeviceCellphone.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
                break;
            case WOBOX:
                radioButtonDeviceWobox.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
                break;
            case LAKALA:
                radioButtonDeviceLKL.setChecked(true);
                break;
            case HUIPOS_S300:
                radioButtonDeviceHuiPos.setChecked(true);
                break;
            case LAKALA_V8:
                radioButtonDeviceLKLV8.setChecked(true);
                break;
            case JIULEI_POS:
                radioButtonDeviceJiuLeiPos.setChecked(true);
                break;
            case BASEWINP200L:
                radioButtonDeviceTormeRixP200L.setChecked(true);
                break;
            case LANDIAPOSA8:
                radioButtonDeviceVelleRelAPOSA8.setChecked(true);
                break;
            case OUBAMAPOS:
                radioButtonDeviceOuBaMaPos.setChecked(true);
                break;
            case UXB_I9100:
                radioButtonDeviceUbxI9100.setChecked(true);
                break;
        }

        //设置各个设备类型值选中响应事件
        radioButtonDeviceCellphone.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.CELLPHONE);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.none);
                //手机类型选中无打印机，并置灰串口
                radioButtonPrinterNone.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
            }
        });

        // Checking the Bluetooth printer radio runs its listener, which makes the Bluetooth panel
        // visible.
        radioButtonDeviceWobox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.WOBOX);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.bluetouch);
                //打印机选中蓝牙，并置灰串口
                radioButtonPrinterBluetouch.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
            }
        });

        radioButtonDeviceLKL.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LAKALA);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //拉卡拉是串口打印机选中串口
                radioButtonPrinterSerial.setChecked(true);
                // Serial is enabled again because the cellphone and WOBOX listeners disable it.
                // Switching from one of those types would otherwise leave it greyed out.
                radioButtonPrinterSerial.setEnabled(true);
            }
        });

        radioButtonDeviceLKLV8.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LAKALA_V8);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                // getActivity returns null when the fragment is detached, and the service bind is
                // skipped then. The cast assumes the host activity is a BaseActivity.
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).bindLaKaLaService();
            }
        });

        radioButtonDeviceHuiPos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.HUIPOS_S300);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
            }
        });

        // Works like the other serial types but also checks rbEpson. That listener is attached in
        // initBluetoothPrinter, so the check stores the matching instruction sequence in DbDao.
        radioButtonDeviceJiuLeiPos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.JIULEI_POS);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);

                //九雷设备默认是爱普生打印指令集
                rbEpson.setChecked(true);
            }
        });

        radioButtonDeviceTormeRixP200L.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.BASEWINP200L);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                //默认是爱普生打印指令集
                rbEpson.setChecked(true);
            }
        });
        radioButtonDeviceVelleRelAPOSA8.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LANDIAPOSA8);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //串口打印机选中串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                // Same null guard and BaseActivity cast as the other service bind above.
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).bindVellerelDeviceService();
            }
        });
        radioButtonDeviceOuBaMaPos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.OUBAMAPOS);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                //欧巴玛pos 串口打印默认用爱普生打印指令
                rbEpson.setChecked(true);
            }
        });
        radioButtonDeviceUbxI9100.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.UXB_I9100);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                //支持串口通信，必须选打印机且为串口
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                //串口打印默认用爱普生打印指令
                rbEpson.setChecked(true);
            }
        });
    }


    /*
     * 打印机类型选项
     */
    private void initPrinterType() {
        // Only the checked state is restored here. Panel visibility is set later by
        // initBluetoothPrinter and initNetworkPrinter, because these setChecked calls run before
        // the listeners below exist. A stored type matching none of the four leaves every printer
        // radio as it was.
        SystemSettingUtils.PrinterType printerType = SystemSettingUtils.getPrinterType();
        if (printerType == SystemSettingUtils.PrinterType.none) {
            radioButtonPrinterNone.setChecked(true);
        } else if (printerType == SystemSettingUtils.PrinterType.bluetouch) {
            radioButtonPrinterBluetouch.setChecked(true);
        } else if (printerType == SystemSettingUtils.PrinterType.network) {
            radioButtonPrinterNetwork.setChecked(true);
        } else if (printerType == SystemSettingUtils.PrinterType.serial) {
            radioButtonPrinterSerial.setChecked(true);
        }
        // The four listeners keep the panels consistent: bluetouch shows only the Bluetooth panel,
        // network shows only the network panel, and none or serial hide both.
        radioButtonPrinterNone.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.none);
                layoutBluetouchSetting.setVisibility(View.GONE);
                layoutNetworkPrinterSetting.setVisibility(View.GONE);
            }
        });
        radioButtonPrinterBluetouch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.bluetouch);
                layoutBluetouchSetting.setVisibility(View.VISIBLE);
                layoutNetworkPrinterSetting.setVisibility(View.GONE);
            }
        });
        radioButtonPrinterNetwork.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.network);
                layoutBluetouchSetting.setVisibility(View.GONE);
                layoutNetworkPrinterSetting.setVisibility(View.VISIBLE);
            }
        });
        radioButtonPrinterSerial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                layoutBluetouchSetting.setVisibility(View.GONE);
                layoutNetworkPrinterSetting.setVisibility(View.GONE);
            }
        });

    }

    /*
     * 蓝牙打印机相关变量
     */
    private void initBluetoothPrinter() {
        //先从配置表获取打印指令是spmp还是epson
        if ( "27,33,16,d,27,33,0" .equals(DbDao.getSysParms("PrintInstructions", "27,33,16,d,27,33,0"))){
            // The compared string is also passed as the lookup default. When PrintInstructions was
            // never stored, this branch runs and rbSpmp starts selected. Any other stored value
            // selects rbEpson.
            rbSpmp.setChecked(true);
            rbEpson.setChecked(false);
        }else{
            rbEpson.setChecked(true);
            rbSpmp.setChecked(false);
        }
        textViewBluetouchPrinterName.setText(SystemSettingUtils.getBluetouchPrinterName());
        // Hidden at load unless Bluetooth is the stored type, since initPrinterType checked its
        // radio before the visibility listeners were attached.
        if (SystemSettingUtils.getPrinterType() != SystemSettingUtils.PrinterType.bluetouch) {
            layoutBluetouchSetting.setVisibility(View.GONE);
        }
        // This listener replaces the one ButterKnife set on the same button for the annotated
        // click method, so taps run selectBluetoothDevice.
        buttonSelectBluetouchPrinter.setOnClickListener(v -> {
            selectBluetoothDevice();
        });
        //设置打印机指令集
        rbEpson.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Attached after the initial state is set, so loading does not rewrite the parameter.
            // rbSpmp writes exactly the string compared above, so that choice comes back on the
            // next load. rbEpson writes a different string, which falls into the else branch.
            if (isChecked){
                DbDao.setSysParms("PrintInstructions", "29,33,1,d,29,33,0");
            }
        });
        rbSpmp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                DbDao.setSysParms("PrintInstructions", "27,33,16,d,27,33,0");
            }
        });
    }

    /*
     * 网络打印机相关变量
     */
    private void initNetworkPrinter() {
        editTextNetworkPrinterAddress.setText(SystemSettingUtils.getNetworkPrinterAddress());
        // Hidden at load unless network is the stored type, for the same reason as the Bluetooth
        // panel.
        if (SystemSettingUtils.getPrinterType() != SystemSettingUtils.PrinterType.network) {
            layoutNetworkPrinterSetting.setVisibility(View.GONE);
        }
        // The stored port is shown as text, and save() parses it back into an int.
        editTextNetworkPrinterPort.setText(SystemSettingUtils.getNetworkPrinterPort() + "");
    }

    /*
     * 打印机参数
     */
    private void initPrinterParam() {
        //打印纸宽：58mm对应32，80mm对应42
        if (SystemSettingUtils.getPrinterPaperWidth() == 32) {
            // Only an exact 32 selects the 58 option. Any other stored width, say 40, shows the 80
            // option, and no width is written until the user taps one.
            radioButtonPaperWidth58.setChecked(true);
        } else {
            radioButtonPaperWidth80.setChecked(true);
        }
        radioButtonPaperWidth58.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterPaperWidth(32);
            }
        });
        radioButtonPaperWidth80.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setPrinterPaperWidth(42);
            }
        });
        //打印单据移动出的白纸
        int printWhiteLineNumber = SystemSettingUtils.getPrintWhiteLineNumber();
        // Shown for editing only. No listener stores it; save() reads it back and stores it.
        editTextPrintWhiteLine.setText(printWhiteLineNumber +"");
    }
    /*
     * 选择蓝牙打印机
     */
    private void selectBluetoothDevice() {
        // A new BluetoothCommunication is built on each tap, and its getState result decides
        // whether a new printer may be chosen.
        BluetoothCommunication comm = new BluetoothCommunication(getActivity(), null);
        // Starts at -1, so if getState throws, the value is not 3 and the method goes on to list
        // paired devices.
        int mState = -1;
        try {
            mState = comm.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A state of 3 blocks the choice with a message telling the user a device is already
        // connected and must be disconnected first.
        if (mState == 3) {
            AlertDialogUtils.show(getActivity(), "已有蓝牙设备连接，如要更换蓝牙设备，请先断开！");
        } else {
            final String[] names = comm.getMatchBluetooths();
            if (names.length == 0) {
                AlertDialogUtils.show(getActivity(), "没有找到已配对的蓝牙设备，请配对好再选择");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("请选择配对的蓝牙设备");
                // A one-element array lets the lambda update the choice. It starts at 0 to match
                // the preselected first item, so confirming without a tap picks names[0]. Example:
                // names {A, B}, the user taps B, which is 1, and confirm stores B.
                final int[] mCheckedIndex = {0};
                builder.setSingleChoiceItems(names, 0, (dialog, which) -> mCheckedIndex[0] = which);

                // Cancel has no listener, so the stored printer name stays unchanged.
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", (dialog, which) -> {
                    int i = mCheckedIndex[0];
                    textViewBluetouchPrinterName.setText(names[i]);
                    // Stored as soon as the user confirms, unlike the network fields, which wait
                    // for save().
                    SystemSettingUtils.setBluetouchPrinterName(names[i]);
                });
                builder.create().show();
            }
        }

    }
    /*
     * 保存配置参数
     */
    public void save() {
        // Public so the hosting screen can store the text fields. Each number is parsed on its
        // own, so a bad port does not stop the address or the blank-line count from being saved.
        try {
            int port = 16997;
            try {
                // Integer.valueOf throws on text that is not a plain integer, and for "abc" the
                // port stays 16997. Values such as -1 parse and are stored as they are.
                port = Integer.valueOf(editTextNetworkPrinterPort.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The address is stored as typed, even when the port failed to parse.
            SystemSettingUtils.setNetworkPrinterAddress(editTextNetworkPrinterAddress.getText().toString());
            SystemSettingUtils.setNetworkPrinterPort(port);

            // Fallback of 3 blank lines, used when the field does not parse.
            int lines = 3;
            try {
                lines = Integer.valueOf(editTextPrintWhiteLine.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SystemSettingUtils.setPrintWhiteLineNumber(lines);
        } catch (Exception e) {
            // Catches anything the inner blocks do not, such as null view fields after
            // onDestroyView, so save never throws to its caller.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.buttonSelectBluetouchPrinter)
    public void onButtonSelectBluetoothPrinterClicked() {
    }
}
