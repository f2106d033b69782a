/*
 * Shows and edits device and printer settings. onCreateView inflates the layout, binds three views
 * through ButterKnife and the rest by id, and then runs the setup methods. Each setup method reads
 * the stored value from SystemSettingUtils or DbDao, checks the matching radio button or fills the
 * text field, and only then attaches a listener that writes the user's change back. Radio changes
 * and the print count are stored at once, while the network printer address, port and white line
 * count are stored only in onPause. Checking a device also checks a printer button, whose own
 * listener then stores the printer type and shows or hides the Bluetooth and network panels.
 */
package com.taltetro.frags;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.printer.BluetoothCommunication;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseActivity;
import com.taltetro.view.BaseFragment;

public class SystemSettingFragment extends BaseFragment {

    ImageButton theBackImageButton;
    RadioGroup radioGroupDevice;
    RadioButton radioButtonDeviceCellphone;
    RadioButton radioButtonDeviceLKL;
    RadioButton radioButtonDeviceLKLV8;
    RadioButton radioButtonDeviceWobox;
    RadioButton radioButtonDeviceHuiPos;
    RadioButton radioButtonDeviceJiuLeiPos;
    RadioGroup radioGroupPrinter;
    RadioButton radioButtonPrinterNone;
    RadioButton radioButtonPrinterBluetouch;
    RadioButton radioButtonPrinterNetwork;
    RadioButton radioButtonPrinterSerial;

    RadioButton mRbPrintSourceYes;
    RadioButton mRbPrintSourceNo;
    RadioButton mRbEpson;
    RadioButton mRbSpmp;

    /**
     * Panel holding the Bluetooth printer name and picker button, visible only while the Bluetooth
     * printer type is checked.
     */
    View layoutBluetouchSetting;
    TextView textViewBluetouchPrinterName;
    Button buttonSelectBluetouchPrinter;

    /**
     * Panel holding the network printer address and port, visible only while the network printer
     * type is checked.
     */
    View layoutNetworkPrinterSetting;
    EditText editTextNetworkPrinterAddress;
    EditText editTextNetworkPrinterPort;

    @BindView(R.id.radioButtonPaperWidth58)
    RadioButton radioButtonPaperWidth58;
    @BindView(R.id.radioButtonPaperWidth80)
    RadioButton radioButtonPaperWidth80;
    @BindView(R.id.editTextPrintWhiteLine)
    TextInputEditText editTextPrintWhiteLine;
    /**
     * Number of copies to print, stored under PrintCount on each non-empty edit.
     */
    private EditText mEtPrintCount;

    public SystemSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Holds the ButterKnife binding made in onCreateView, which onDestroyView releases.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_system_setting, container, false);
        // Binding must come before setPrinterFormat, which uses the three ButterKnife fields.
        unbinder = ButterKnife.bind(this, view);

        //从 屏幕布局获取对象指针
        getControlPointer(view);
        //按钮功能设置
        setupDeviceType();
        setupPrinterType();
        // The initial checks in setupPrinterType change no visibility because its listeners are
        // attached afterwards, so these two calls hide each panel unless the stored printer type
        // matches it.
        setupBluetouchPrinterSettings();
        setupNetworkPrinterSettings();
        setUpPrintSourceCtrl();
        setupPrintFormat(view);
        setupPrintItemCode(view);//设置 是否打印 厂商货码
        setPrinterFormat();
        setupPrintBillItemPrice(view);
        return view;
    }

    /**
     * Looks up the views ButterKnife does not handle, loads the print count and print-source flag,
     * and wires the back button.
     */
    private void getControlPointer(View view) {
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        radioGroupDevice = (RadioGroup) view.findViewById(R.id.radioGroupDevice);
        radioButtonDeviceCellphone = (RadioButton) view.findViewById(R.id.radioButtonDeviceCellphone);
        radioButtonDeviceLKL = (RadioButton) view.findViewById(R.id.radioButtonDeviceLKL);
        radioButtonDeviceLKLV8 = (RadioButton) view.findViewById(R.id.radioButtonDeviceLKLV8);
        radioButtonDeviceWobox = (RadioButton) view.findViewById(R.id.radioButtonDeviceWobox);
        radioButtonDeviceHuiPos = (RadioButton) view.findViewById(R.id.radioButtonDeviceHuiPos);
        radioButtonDeviceJiuLeiPos = (RadioButton) view.findViewById(R.id.radioButtonDeviceJiuLeiPos);
        radioGroupPrinter = (RadioGroup) view.findViewById(R.id.radioGroupPrinter);
        radioButtonPrinterNone = (RadioButton) view.findViewById(R.id.radioButtonPrinterNone);
        radioButtonPrinterBluetouch = (RadioButton) view.findViewById(R.id.radioButtonPrinterBluetouch);
        radioButtonPrinterNetwork = (RadioButton) view.findViewById(R.id.radioButtonPrinterNetwork);
        radioButtonPrinterSerial = (RadioButton) view.findViewById(R.id.radioButtonPrinterSerial);
        mRbPrintSourceYes = (RadioButton) view.findViewById(R.id.rb_print_source_yes);
        mRbPrintSourceNo = (RadioButton) view.findViewById(R.id.rb_print_source_no);
        mRbEpson = (RadioButton) view.findViewById(R.id.rb_epson);
        mRbSpmp = (RadioButton) view.findViewById(R.id.rb_spmp);
        layoutBluetouchSetting = view.findViewById(R.id.layoutBluetouchSetting);
        textViewBluetouchPrinterName = (TextView) view.findViewById(R.id.textViewBluetouchPrinterName);
        buttonSelectBluetouchPrinter = (Button) view.findViewById(R.id.buttonSelectBluetouchPrinter);
        layoutNetworkPrinterSetting = view.findViewById(R.id.layoutNetworkPrinterSetting);
        editTextNetworkPrinterAddress = (EditText) view.findViewById(R.id.editTextNetworkPrinterAddress);
        editTextNetworkPrinterPort = (EditText) view.findViewById(R.id.editTextNetworkPrinterPort);
        mEtPrintCount = (EditText) view.findViewById(R.id.et_print_count);
        // A missing or empty PrintCount is replaced by "1" and written back, so later readers find
        // a value.
        String printCount = DbDao.getSysParms("PrintCount");
        if (TextUtils.isEmpty(printCount)) {
            printCount = "1";
            DbDao.setSysParms("PrintCount", printCount);
        }
        mEtPrintCount.setText(printCount);
        mEtPrintCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; an empty field is not stored, so clearing it
                // keeps the last non-empty count in the database.
                String printCount = mEtPrintCount.getText().toString();
                if (!TextUtils.isEmpty(printCount)) {
                    DbDao.setSysParms("PrintCount", printCount);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only "Y", in any case, checks the yes button; setUpPrintSourceCtrl attaches its
        // listeners later, so this check writes nothing back, and any other value leaves the
        // buttons as the layout has them.
        String isPrintSource = DbDao.getSysParms("IsPrintSource");
        if (!TextUtils.isEmpty(isPrintSource)) {
            if (isPrintSource.equalsIgnoreCase("Y")) {
                mRbPrintSourceYes.setChecked(true);
            }
        }

        theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                ExtFunc.hideKeyboard(getView());
                // With a listener set on BaseFragment, the host is cast to MainPageActivity and
                // shows its main page fragment, so this fragment must then sit in that activity;
                // without one the host activity is finished.
                if (mBaseFragmentListener != null) {
                    MainPageActivity mainPage = (MainPageActivity) getActivity();
                    mainPage.attachMainPageFragment();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Maps the stored paper width to the two buttons: 32 checks the 58 button and any other value,
     * for example 42, checks the 80 button.
     */
    private void setPrinterFormat() {
        int paperWidth = SystemSettingUtils.getPrinterPaperWidth();
        int whiteLineNumber = SystemSettingUtils.getPrintWhiteLineNumber();

        if (paperWidth == 32) {
            radioButtonPaperWidth58.setChecked(true);
        } else {
            radioButtonPaperWidth80.setChecked(true);
        }
        // Listeners come after the initial check so loading writes nothing; only the newly checked
        // button stores, the 58 button storing 32 and the 80 button storing 42.
        radioButtonPaperWidth58.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                SystemSettingUtils.setPrinterPaperWidth(32);
        });
        radioButtonPaperWidth80.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                SystemSettingUtils.setPrinterPaperWidth(42);
        });
        // The white line count is only shown here; onPause parses and stores it.
        editTextPrintWhiteLine.setText(String.valueOf(whiteLineNumber));
    }

    /**
     * Checks the stored device type, then attaches listeners that store a newly chosen device
     * together with the printer type it requires.
     */
    private void setupDeviceType() {
        SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();

        //屏幕状态设置
        if (deviceType == SystemSettingUtils.DeviceType.CELLPHONE) {
            radioButtonDeviceCellphone.setChecked(true);
            // Cellphone and WOBOX cannot use the serial printer, so that choice is disabled; the
            // listeners for the serial devices enable it again.
            radioButtonPrinterSerial.setEnabled(false);
        } else if (deviceType == SystemSettingUtils.DeviceType.WOBOX) {
            radioButtonDeviceWobox.setChecked(true);
            radioButtonPrinterSerial.setEnabled(false);
        } else if (deviceType == SystemSettingUtils.DeviceType.LAKALA) {
            radioButtonDeviceLKL.setChecked(true);
        } else if (deviceType == SystemSettingUtils.DeviceType.HUIPOS_S300) {
            radioButtonDeviceHuiPos.setChecked(true);
        } else if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
            radioButtonDeviceLKLV8.setChecked(true);
        } else if (deviceType == SystemSettingUtils.DeviceType.JIULEI_POS) {
            radioButtonDeviceJiuLeiPos.setChecked(true);
        }

        //屏幕点击事件响应
        radioButtonDeviceCellphone.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.CELLPHONE);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.none);
                radioButtonPrinterNone.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
            }
        });
        radioButtonDeviceWobox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.WOBOX);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.bluetouch);
                radioButtonPrinterBluetouch.setChecked(true);
                radioButtonPrinterSerial.setEnabled(false);
            }
        });
        radioButtonDeviceLKL.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LAKALA);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
            }
        });

        radioButtonDeviceLKLV8.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.LAKALA_V8);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                ((BaseActivity) getActivity()).bindLaKaLaService();
            }
        });

        radioButtonDeviceHuiPos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.HUIPOS_S300);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
            }
        });

        radioButtonDeviceJiuLeiPos.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setDeviceType(SystemSettingUtils.DeviceType.JIULEI_POS);
                SystemSettingUtils.setPrinterType(SystemSettingUtils.PrinterType.serial);
                radioButtonPrinterSerial.setChecked(true);
                radioButtonPrinterSerial.setEnabled(true);
                // Checking the Epson button fires its listener from setupBluetouchPrinterSettings,
                // which stores that button's instruction string under PrintInstructions.
                mRbEpson.setChecked(true);
            }
        });
    }

    /**
     * Checks the stored printer type before attaching listeners, so the initial check neither
     * stores anything nor changes panel visibility.
     */
    private void setupPrinterType() {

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

        //打印机点击事件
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

    /**
     * Picks the instruction-format button from the stored string, shows the chosen Bluetooth
     * printer name, and hides the panel unless the Bluetooth type is stored.
     */
    private void setupBluetouchPrinterSettings() {
        String defaultPrintInstructions = "27,33,16,d,27,33,0";
        // With nothing stored the default equals the Spmp string, so the Spmp button is checked;
        // any other stored string checks Epson.
        String selectPrintInstruction = DbDao.getSysParms("PrintInstructions", "27,33,16,d,27,33,0");
        if (defaultPrintInstructions.equals(selectPrintInstruction)) {
            mRbSpmp.setChecked(true);
            mRbEpson.setChecked(false);
        } else {
            mRbEpson.setChecked(true);
            mRbSpmp.setChecked(false);
        }
        textViewBluetouchPrinterName.setText(SystemSettingUtils.getBluetouchPrinterName());

        SystemSettingUtils.PrinterType printerType = SystemSettingUtils.getPrinterType();
        if (printerType != SystemSettingUtils.PrinterType.bluetouch) {
            layoutBluetouchSetting.setVisibility(View.GONE);
        }

        buttonSelectBluetouchPrinter.setOnClickListener(v -> selectBluetouchDevice());

        // Each format button stores its own fixed string; the Spmp string must equal
        // defaultPrintInstructions to reload as Spmp, and any other string reloads as Epson.
        mRbEpson.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParms("PrintInstructions", "29,33,1,d,29,33,0");
            }
        });

        mRbSpmp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParms("PrintInstructions", "27,33,16,d,27,33,0");
            }
        });
    }

    /**
     * Fills the address and port fields from stored values and hides the panel unless the network
     * type is stored; edits are saved in onPause.
     */
    private void setupNetworkPrinterSettings() {
        editTextNetworkPrinterAddress.setText(SystemSettingUtils.getNetworkPrinterAddress());

        SystemSettingUtils.PrinterType printerType = SystemSettingUtils.getPrinterType();
        if (printerType != SystemSettingUtils.PrinterType.network) {
            layoutNetworkPrinterSetting.setVisibility(View.GONE);
        }

        editTextNetworkPrinterPort.setText(String.valueOf(SystemSettingUtils.getNetworkPrinterPort()));
    }

    //选择蓝牙打印机
    private void selectBluetouchDevice() {
        // Built with a null second argument only to query the connection state and the paired
        // devices.
        BluetoothCommunication blueComm = new BluetoothCommunication(getActivity(), null);

        //检查蓝牙是否已经连接，如果已经连接，不让更改
        int blueState = -1;
        try {
            blueState = blueComm.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // State 3 is treated as connected, as the comment above says, and changing the printer is
        // then refused with a message.
        if (blueState == 3) {
            AlertDialogUtils.show(getActivity(), "已有蓝牙设备连接，如要更换蓝牙设备，请先断开！");
        } else {
            //查找已配对的蓝牙
            final String[] items = blueComm.getMatchBluetooths();
            // With no paired devices a message is shown instead of an empty choice list.
            if (items.length == 0) {
                AlertDialogUtils.show(getActivity(), "没有找到已配对的蓝牙设备，请配对好再选择");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("请选择配对的蓝牙设备");

                // A one-element array lets the lambdas update the selection; it starts at 0 to
                // match the preselected first item, so pressing OK without tapping picks the first
                // device.
                final int[] selectItemPosition = {0};
                builder.setSingleChoiceItems(items, 0, (dialog, position) -> selectItemPosition[0] = position);

                builder.setNegativeButton("取消", null);
                // Only OK updates the label and stores the name; cancel keeps the previous
                // printer.
                builder.setPositiveButton("确定", (dialog, which) -> {
                    final int position = selectItemPosition[0];
                    textViewBluetouchPrinterName.setText(items[position]);
                    SystemSettingUtils.setBluetouchPrinterName(items[position]);
                });

                AlertDialog blueDlg = builder.create();
                blueDlg.show();
            }
        }
    }

    /**
     * Only attaches the listeners, because getControlPointer already made the initial check before
     * these existed, so loading stores nothing.
     */
    private void setUpPrintSourceCtrl() {
        mRbPrintSourceYes.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParms("IsPrintSource", "Y");
            }
        });

        mRbPrintSourceNo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                DbDao.setSysParms("IsPrintSource", "N");
            }
        });
    }

    /**
     * Sets whether the company name is printed: checks a button from the stored flag, then
     * attaches listeners that store true or false.
     */
    private void setupPrintFormat(View view) {
        RadioButton radioButtonPrintCompanyTrue = (RadioButton) view.findViewById(R.id.radioButtonPrintCompanyTrue);
        RadioButton radioButtonPrintCompanyFalse = (RadioButton) view.findViewById(R.id.radioButtonPrintCompanyFalse);
        if (SystemSettingUtils.getIsPrintCompanyName()) {
            radioButtonPrintCompanyTrue.setChecked(true);
        } else {
            radioButtonPrintCompanyFalse.setChecked(true);
        }
        radioButtonPrintCompanyTrue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintCompanyName(true);
            }
        });
        radioButtonPrintCompanyFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintCompanyName(false);
            }
        });
    }

    /**
     * Same pattern for the item code flag; the listeners are attached after the initial check, so
     * loading stores nothing.
     */
    private void setupPrintItemCode(View view) {
        RadioButton radioButtonPrintItemCodeTure = (RadioButton) view.findViewById(R.id.radioButtonPrintItemCodeTure);
        RadioButton radioButtonPrintItemCodeFalse = (RadioButton) view.findViewById(R.id.radioButtonPrintItemCodeFalse);
        if (SystemSettingUtils.getIsPrintItemCode()) {
            radioButtonPrintItemCodeTure.setChecked(true);
        } else {
            radioButtonPrintItemCodeFalse.setChecked(true);
        }
        radioButtonPrintItemCodeTure.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintItemCode(true);
            }
        });
        radioButtonPrintItemCodeFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintItemCode(false);
            }
        });
    }

    /**
     * Same pattern for the bill item price flag, stored only when the user checks the other
     * button.
     */
    private void setupPrintBillItemPrice(View view) {
        RadioButton radioButtonPrintItemPriceTure = (RadioButton) view.findViewById(R.id.radioButtonPrintItemPriceTure);
        RadioButton radioButtonPrintItemPriceFalse = (RadioButton) view.findViewById(R.id.radioButtonPrintItemPriceFalse);
        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
            radioButtonPrintItemPriceTure.setChecked(true);
        } else {
            radioButtonPrintItemPriceFalse.setChecked(true);
        }
        radioButtonPrintItemPriceTure.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintBillItemPrice(true);
            }
        });
        radioButtonPrintItemPriceFalse.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SystemSettingUtils.setIsPrintBillItemPrice(false);
            }
        });
    }

    @Override
    public void onPause() {
        // Fallback port when the field is empty or not an integer; for example "abc" throws
        // NumberFormatException and 16997 is saved.
        int port = 16997; //默认端口

        try {
            port = Integer.valueOf(editTextNetworkPrinterPort.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The address is stored as typed, including an empty string.
        SystemSettingUtils.setNetworkPrinterAddress(editTextNetworkPrinterAddress.getText().toString());
        SystemSettingUtils.setNetworkPrinterPort(port);

        // Fallback white line count when parsing fails; for example an empty field saves 3.
        int number = 3;
        try {
            number = Integer.valueOf(editTextPrintWhiteLine.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SystemSettingUtils.setPrintWhiteLineNumber(number);

        // The values are stored before the superclass pause runs.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any keyboard still open when the screen comes back.
        ExtFunc.hideKeyboard(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife fields after the view is destroyed; the binding throws if unbind
        // is called a second time.
        unbinder.unbind();
    }
}
