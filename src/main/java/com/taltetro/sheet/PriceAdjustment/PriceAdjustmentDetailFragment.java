/*
 * Shows one price-adjustment bill for viewing and editing: a master record with flags that choose
 * which prices change, a valid date and a branch, plus a list of item rows. The bill comes either
 * from the arguments bundle (an existing bill) or is built in init() with defaults (a new bill).
 * Edits from the checkboxes, date picker, item picker, row editor, formula editor and row removal
 * all change mMaster and mDetails in memory and set mMaster.rowStatus to 3. Save, approve, refresh
 * and delete post to server endpoints and then redraw from the response. Approval is allowed only
 * after a successful save or load with no edits since.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.commom.DateUtils;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.sheet.selectitem.SheetSelectItemFrag;
import com.taltetro.util.Constant;
import com.taltetro.util.GuidUtil;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.ScrollableLayout;
import com.skyline.widget.dialog.ActionDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every edit path first calls isApproved(), so a bill whose approve_flag is "1" stays read-only
 * apart from refresh, row selection and navigation.
 */
public class PriceAdjustmentDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Becomes trans_no on new masters, is passed (trimmed) to the item picker, and sets the bill
     * type shown to the server.
     */
    public final static String sTransNo = "PX";
    Unbinder unbinder;
    @BindView(R.id.theBillNoEditText)
    EditText theBillNoEditText;
    @BindView(R.id.theValidDateEditText)
    EditText theValidDateEditText;
    @BindView(R.id.theIncomePriceCheckBox)
    CheckBox theIncomePriceCheckBox;
    @BindView(R.id.theSalePriceCheckBox)
    CheckBox theSalePriceCheckBox;
    @BindView(R.id.theVipPriceCheckBox)
    CheckBox theVipPriceCheckBox;
    @BindView(R.id.theDistributionPriceCheckBox)
    CheckBox theDistributionPriceCheckBox;
    @BindView(R.id.theBranchEditText)
    EditText theBranchEditText;
    @BindView(R.id.theGoodListView)
    ListView theGoodListView;
    @BindView(R.id.theAddButton)
    Button theAddButton;
    @BindView(R.id.theEditButton)
    Button theEditButton;
    @BindView(R.id.theSaveButton)
    Button theSaveButton;
    @BindView(R.id.theAuditButton)
    Button theAuditButton;
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theFunctionButton)
    ImageButton theFunctionButton;
    @BindView(R.id.theBottomBar)
    View theBottomBar;
    @BindView(R.id.theContentScrollLayout)
    ScrollableLayout theContentScrollLayout;

    /**
     * Row list shared with the adapter: the adapter gets this same list object, so every change
     * here is followed by notifyDataSetChanged() and not by a new list.
     */
    private ArrayList<PriceAdjustmentDetailModel> mDetails = new ArrayList<>();
    /**
     * Built with references to mMaster and mDetails, so it is rebuilt whenever mMaster is replaced
     * by a server response.
     */
    private PriceAdjustmentDetailAdapter mPriceAdjustmentDetailAdapter;
    /**
     * Besides the bill fields, the code keeps rowStatus here: 0 for a new bill, 1 after load or
     * save, 3 after any local edit, 2 after approval.
     */
    private PriceAdjustmentMasterModel mMaster;
    /**
     * True only when no master arrived in the arguments; delete() uses it to refuse deleting a
     * bill that was never saved.
     */
    private boolean mIsNewBill;

    /**
     * Packs the master and rows into the arguments bundle; a null master gives an empty bundle,
     * which init() reads as a new bill.
     */
    public static PriceAdjustmentDetailFragment newInstance(PriceAdjustmentMasterModel master, ArrayList<PriceAdjustmentDetailModel> details) {
        Bundle bundle = new Bundle();
        // Rows are stored only together with a master, so rows passed with a null master are
        // dropped.
        if (master != null) {
            bundle.putParcelable("master", master);
            bundle.putParcelableArrayList("details", details);
        }
        PriceAdjustmentDetailFragment fragment = new PriceAdjustmentDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Views are bound before init() runs, because init() and showMasterInfo() write straight into
     * the bound widgets.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_adjustment_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Loads the bill from the arguments or builds a default one, fills the header widgets, then
     * attaches the adapter and the row-click listener.
     */
    private void init() {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mMaster = bundle.getParcelable("master");
            ArrayList<PriceAdjustmentDetailModel> details = bundle.getParcelableArrayList("details");
            // Without a bundle this line never runs and mIsNewBill keeps its default false, even
            // though a default master is built below.
            mIsNewBill = mMaster == null;
            if (mMaster != null) {
                // A bill handed in is treated as saved and unchanged, which lets approve() proceed
                // until the first edit.
                mMaster.rowStatus = 1;
            }
            if (details != null) {
                mDetails.addAll(details);
            }
        }

        // Default master for a new bill; sheet_no is left unset, so the server assigns it on the
        // first save.
        if (mMaster == null) {
            mMaster = new PriceAdjustmentMasterModel();
            mMaster.trans_no = sTransNo;
            mMaster.rowStatus = 0;
            // Each character of chgtype is a flag: index 0, 2, 3 and 4 follow the four price
            // checkboxes. With "001000" only index 2 is '1', so only the sale price checkbox
            // starts checked.
            mMaster.chgtype = "001000";
            // The valid date is stored at midnight of today, so later code can parse it with
            // "yyyy-MM-dd HH:mm:ss" and showMasterInfo() can take the first 10 characters as the
            // date.
            mMaster.valid_date = DateUtils.stringFromDate(new Date(), "yyyy-MM-dd 00:00:00");
            // The branch comes from the "PrintBranchNo" system parameter, while
            // onTheAddButtonClicked() passes the "BranchNo" parameter to the item picker.
            mMaster.branch_no = DbDao.getSysParms("PrintBranchNo", "");
            mMaster.branchlist = mMaster.branch_no;
            mMaster.oper_date = DateUtils.stringFromDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            mMaster.oper_id = ApplicationContext.getApplicationContext(getActivity()).getLoginOperId();
        }

        // Must run after mMaster is set, since it reads valid_date and chgtype without a null
        // check.
        showMasterInfo();

        mPriceAdjustmentDetailAdapter = new PriceAdjustmentDetailAdapter(getActivity(), mMaster, mDetails);
        theGoodListView.setAdapter(mPriceAdjustmentDetailAdapter);
        theGoodListView.setOnItemClickListener(this);
    }

    /**
     * Copies mMaster into the header widgets. It needs valid_date to have at least 10 characters
     * and chgtype at least 5, or substring/charAt throws.
     */
    private void showMasterInfo() {
        theBillNoEditText.setText(mMaster.sheet_no);
        // Drops the time part, e.g. "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd".
        theValidDateEditText.setText(mMaster.valid_date.substring(0, 10));
        // Index 1 of chgtype has no checkbox and is shown nowhere here.
        theIncomePriceCheckBox.setChecked(mMaster.chgtype.charAt(0) == '1');
        theSalePriceCheckBox.setChecked(mMaster.chgtype.charAt(2) == '1');
        theVipPriceCheckBox.setChecked(mMaster.chgtype.charAt(3) == '1');
        theDistributionPriceCheckBox.setChecked(mMaster.chgtype.charAt(4) == '1');
        theBranchEditText.setText(mMaster.branch_no);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView so the fragment keeps no
        // reference to the destroyed views.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        // Closes this screen through the host listener without saving; unsaved edits in memory are
        // dropped with the fragment.
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theFunctionButton)
    public void onTheFunctionButtonClicked() {
        // Action menu with a single entry; position 0 runs refresh(), and no other position is
        // handled.
        ActionDialog actionDialog = new ActionDialog(getActivity());
        actionDialog.addAction("刷新");
        actionDialog.setEventListener(new ActionDialog.OnEventListener() {
            @Override
            public void onActionItemClick(ActionDialog actionDialog, ActionDialog.ActionItem actionItem, int position) {
                if (position == 0) {
                    refresh();
                }
            }

            @Override
            public void onCancelItemClick(ActionDialog actionDialog) {

            }
        });
        actionDialog.show();
    }

    /**
     * Opens a date picker starting at today; picking a date sets the bill's valid date and moves
     * every row's date range to match.
     */
    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theValidDateEditText)
    public void onTheValidDateEditTextClicked() {
        // The approved check comes before the dialog, so an approved bill never shows the picker.
        if (isApproved()) return;

        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CustomDialogTheme, (datePicker, year, monthOfYear, dayOfMonth) -> {
            // DatePicker months start at 0, so month index 0 is written as "01"; the format pads
            // year to 4 digits and month and day to 2.
            final String str = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            theValidDateEditText.setText(str);
            // The stored value gets a midnight time so it parses with the full "yyyy-MM-dd
            // HH:mm:ss" pattern on the next line.
            mMaster.valid_date = str + " 00:00:00";

            // Each row's range is the valid date to 30 days after it, matching the range that
            // onTheAddButtonClicked() gives new rows.
            String endDate = DateUtils.stringFromDate(DateUtils.dateByAddDays(DateUtils.dateFromString(mMaster.valid_date, "yyyy-MM-dd HH:mm:ss"), 30), "yyyy-MM-dd HH:mm:ss");
            for (final PriceAdjustmentDetailModel model : mDetails) {
                model.start_date = mMaster.valid_date;
                model.end_date = endDate;
            }
            // Marks the bill as changed, which blocks approval until the next save.
            mMaster.rowStatus = 3;
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * The checkbox has already toggled itself when this runs, so isChecked() gives the new state,
     * which is written into index 0 of chgtype.
     */
    @OnClick(R.id.theIncomePriceCheckBox)
    public void onTheIncomePriceCheckBoxClicked() {
        if (isApproved()) {
            // On an approved bill the click is undone by toggling the box back to its state before
            // the click.
            theIncomePriceCheckBox.setChecked(!theIncomePriceCheckBox.isChecked());
            return;
        }
        // chgtype is a String, so the flag is changed on a copy and the copy is assigned back.
        StringBuilder chgtype = new StringBuilder(mMaster.chgtype);
        chgtype.replace(0, 1, theIncomePriceCheckBox.isChecked() ? "1" : "0");
        mMaster.chgtype = chgtype.toString();
        mMaster.rowStatus = 3;
        // The adapter holds the same mMaster, so a redraw lets it show the new chgtype.
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the income price box, but writes index 2 of chgtype.
     */
    @OnClick(R.id.theSalePriceCheckBox)
    public void onTheSalePriceCheckBoxClicked() {
        if (isApproved()) {
            theSalePriceCheckBox.setChecked(!theSalePriceCheckBox.isChecked());
            return;
        }
        StringBuilder chgtype = new StringBuilder(mMaster.chgtype);
        chgtype.replace(2, 3, theSalePriceCheckBox.isChecked() ? "1" : "0");
        mMaster.chgtype = chgtype.toString();
        mMaster.rowStatus = 3;
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the income price box, but writes index 3 of chgtype.
     */
    @OnClick(R.id.theVipPriceCheckBox)
    public void onTheVipPriceCheckBoxClicked() {
        if (isApproved()) {
            theVipPriceCheckBox.setChecked(!theVipPriceCheckBox.isChecked());
            return;
        }
        StringBuilder chgtype = new StringBuilder(mMaster.chgtype);
        chgtype.replace(3, 4, theVipPriceCheckBox.isChecked() ? "1" : "0");
        mMaster.chgtype = chgtype.toString();
        mMaster.rowStatus = 3;
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the income price box, but writes index 4 of chgtype.
     */
    @OnClick(R.id.theDistributionPriceCheckBox)
    public void onTheDistributionPriceCheckBoxClicked() {
        if (isApproved()) {
            theDistributionPriceCheckBox.setChecked(!theDistributionPriceCheckBox.isChecked());
            return;
        }
        StringBuilder chgtype = new StringBuilder(mMaster.chgtype);
        chgtype.replace(4, 5, theDistributionPriceCheckBox.isChecked() ? "1" : "0");
        mMaster.chgtype = chgtype.toString();
        mMaster.rowStatus = 3;
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the item picker; when it completes, every selected item is read back from the local
     * database and appended as a new row.
     */
    @OnClick(R.id.theAddButton)
    public void onTheAddButtonClicked() {
        if (isApproved()) return;

        // Passes this class's simple name, the trimmed trans_no and the "BranchNo" system
        // parameter; the five empty strings fill the picker's other parameters.
        SheetSelectItemFrag fragment = SheetSelectItemFrag.newInstance(getContext(),
                PriceAdjustmentDetailFragment.this.getClass().getSimpleName(),
                mMaster.trans_no.trim(),
                DbDao.getSysParms("BranchNo"),
                "", "", "", "", "", new SheetSelectItemFrag.OnSheetSelectItemCompleteListener() {
            @Override
            public void onComplete() {
                // The picker's result is read from the local database rather than from the
                // callback, so this must run after the picker has written its selection.
                final ArrayList<SheetGoodItemInfo> itemInfos = (ArrayList<SheetGoodItemInfo>) DbDao.querySheetSelectedItemList();
                // Rows get the same 30-day range as the valid-date picker gives, starting at the
                // bill's current valid date.
                final String endDate = DateUtils.stringFromDate(DateUtils.dateByAddDays(DateUtils.dateFromString(mMaster.valid_date, "yyyy-MM-dd HH:mm:ss"), 30), "yyyy-MM-dd HH:mm:ss");
                for (final SheetGoodItemInfo info : itemInfos) {
                    PriceAdjustmentDetailModel model = new PriceAdjustmentDetailModel();
                    model.sheet_no = mMaster.sheet_no;
                    model.item_no = info.item_no;
                    model.item_name = info.item_name;
                    model.unit_no = info.unit_no;
                    // Each new row starts with price_type "1" and its new prices equal to its
                    // current ones, so it changes nothing until edited.
                    model.price_type = "1";
                    model.start_date = mMaster.valid_date;
                    model.end_date = endDate;
                    // The item's sale_price fills old_price and new_price, price fills the income
                    // prices, and trans_price fills the distribution prices.
                    model.old_price = info.sale_price;
                    model.new_price = info.sale_price;
                    model.old_income_price = info.price;
                    model.old_vip_price = info.vip_price;
                    model.old_distribution_price = info.trans_price;
                    model.new_income_price = info.price;
                    model.new_vip_price = info.vip_price;
                    model.new_distribution_price = info.trans_price;
                    model.base_price = info.base_price;
                    model.stock_qty = info.stock_qty;
                    mDetails.add(model);
                    // Set inside the loop, so the bill is marked changed only when at least one
                    // item was selected. Items already present are appended again without a
                    // duplicate check.
                    mMaster.rowStatus = 3;
                }
                // One redraw after all rows are added; the anonymous listener also supplies
                // Parcelable methods, which write nothing.
                mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
        // The new fragment gets the host activity as its listener so it can push and pop screens
        // itself.
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    /**
     * Edit menu: position 0 opens the formula editor, 1 removes the selected row, and any other
     * position deletes the whole bill.
     */
    @OnClick(R.id.theEditButton)
    public void onTheEditButtonClicked() {
        ActionDialog dialog = new ActionDialog(getActivity());
        dialog.addAction("公　式");
        dialog.addAction("删除行");
        dialog.addAction("删　单", true);
        dialog.setEventListener(new ActionDialog.OnEventListener() {
            @Override
            public void onActionItemClick(ActionDialog actionDialog, ActionDialog.ActionItem actionItem, int position) {
                if (position == 0) {
                    expressionEdit();
                } else if (position == 1) {
                    removeCurrentRow();
                } else {
                    delete();
                }
            }

            @Override
            public void onCancelItemClick(ActionDialog actionDialog) {

            }
        });
        dialog.show();
    }

    @OnClick(R.id.theSaveButton)
    public void onTheSaveButtonClicked() {
        save();
    }

    @OnClick(R.id.theAuditButton)
    public void onTheAuditButtonClicked() {
        approve();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // The selection is set before the approved check, so rows on an approved bill can still be
        // highlighted and then removed-by-index is still blocked by removeCurrentRow().
        mPriceAdjustmentDetailAdapter.setSelectedIndex(i);
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();

        // Passes false so an approved bill just ignores the tap silently instead of showing a
        // prompt on each row click.
        if (isApproved(false)) return;

        // Opens the row editor on the tapped row; the callback captures the index i from this
        // click.
        PriceAdjustmentItemEditFragment fragment = PriceAdjustmentItemEditFragment.newInstance(mDetails.get(i), new AsyncCompleteBlockWithParcelable<PriceAdjustmentDetailModel>() {
            @Override
            public void onComplete(boolean b, PriceAdjustmentDetailModel item, String msg) {
                // The row at i is always removed; a non-null result is put back at the same index,
                // and a null result leaves the row deleted.
                mDetails.remove(i);
                if (item != null) {
                    mDetails.add(i, item);
                }
                mMaster.rowStatus = 3;
                mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    /**
     * Checks approval and shows the read-only prompt when the bill is approved.
     */
    private boolean isApproved() {
        return isApproved(true);
    }

    /**
     * Returns true when approve_flag equals "1" ignoring case; hint chooses whether a prompt is
     * also shown. approve_flag must not be null here.
     */
    private boolean isApproved(boolean hint) {
        if (mMaster.approve_flag.equalsIgnoreCase("1")) {
            if (hint) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("温馨提示")
                        .setContentText("单据已审核，不能编辑")
                        .show();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the formula editor with the current chgtype; its result is applied to every row as
     * target = left operator right.
     */
    private void expressionEdit() {
        if (isApproved()) return;

        PriceAdjustmentExpressionEditFragment fragment = PriceAdjustmentExpressionEditFragment.newInstance(mMaster.chgtype, new AsyncCompleteBlockWithParcelable<PriceAdjustmentExpressionEditFragment.Expression>() {

            @Override
            public void onComplete(boolean b, PriceAdjustmentExpressionEditFragment.Expression expression, String msg) {
                // The same expression is evaluated once per row, using that row's own field
                // values.
                for (final PriceAdjustmentDetailModel model : mDetails) {
                    Field field;
                    try {
                        // Maps the target label to a public field of the row model by reflection;
                        // getField finds public fields only, so a renamed field throws
                        // NoSuchFieldException.
                        switch (expression.targetFieldName) {
                            case "现售价":
                                field = model.getClass().getField("new_price");
                                break;
                            case "现进价":
                                field = model.getClass().getField("new_income_price");
                                break;
                            case "现会员价":
                                field = model.getClass().getField("new_vip_price");
                                break;
                            case "现配送价":
                                field = model.getClass().getField("new_distribution_price");
                                break;
                            case "数量":
                                field = model.getClass().getField("stock_qty");
                                break;
                            default:
                                // An unknown target label gives no field: the value is still
                                // computed below but is not written, and the loop moves on.
                                field = null;
                                break;
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("编辑失败").setContentText(e.getLocalizedMessage()).show();
                        return;
                    }

                    // All values start at 0.0; a left label with no case here keeps leftValue at
                    // 0.0.
                    double leftValue = 0.0, rightValue = 0.0, result = 0.0;
                    // Left operand labels cover the current and original values of the sale,
                    // income, member and distribution prices, plus the wholesale price and the
                    // quantity.
                    switch (expression.leftFieldName) {
                        case "现售价":
                            leftValue = model.new_price;
                            break;
                        case "原售价":
                            leftValue = model.old_price;
                            break;
                        case "现进价":
                            leftValue = model.new_income_price;
                            break;
                        case "原进价":
                            leftValue = model.old_income_price;
                            break;
                        case "现会员价":
                            leftValue = model.new_vip_price;
                            break;
                        case "原会员价":
                            leftValue = model.old_vip_price;
                            break;
                        case "现配送价":
                            leftValue = model.new_distribution_price;
                            break;
                        case "原配送价":
                            leftValue = model.old_distribution_price;
                            break;
                        case "批发价":
                            leftValue = model.base_price;
                            break;
                        case "数量":
                            leftValue = model.stock_qty;
                            break;
                    }

                    // rightType 1: custom value entered by the user
                    if (expression.rightType == 1) {
                        // With a custom value, rightFieldName is not read.
                        rightValue = expression.rightValue;
                    } else {
                        switch (expression.rightFieldName) {
                            case "现售价":
                                rightValue = model.new_price;
                                break;
                            case "原售价":
                                rightValue = model.old_price;
                                break;
                            case "现进价":
                                rightValue = model.new_income_price;
                                break;
                            case "原进价":
                                rightValue = model.old_income_price;
                                break;
                            case "现会员价":
                                rightValue = model.new_vip_price;
                                break;
                            case "原会员价":
                                rightValue = model.old_vip_price;
                                break;
                            case "现配送价":
                                rightValue = model.new_distribution_price;
                                break;
                            case "原配送价":
                                rightValue = model.old_distribution_price;
                                break;
                            case "批发价":
                                rightValue = model.base_price;
                                break;
                            case "数量":
                                rightValue = model.stock_qty;
                                break;
                            default:
                                rightValue = 0.0;
                                break;
                        }
                    }

                    // An unknown operator leaves result at 0.0, and that 0.0 is still written to
                    // the target field.
                    switch (expression.operator) {
                        case "加":
                            result = leftValue + rightValue;
                            break;
                        case "减":
                            result = leftValue - rightValue;
                            break;
                        case "乘":
                            result = leftValue * rightValue;
                            break;
                        case "除":
                            // Dividing by zero is avoided by keeping the left value: e.g. 12.0
                            // divided by 0 gives 12.0, while 12.0 divided by 4 gives 3.0.
                            if (rightValue != 0) {
                                result = leftValue / rightValue;
                            } else {
                                result = leftValue;
                            }
                            break;
                    }

                    // Reached only when the target label matched no case.
                    if (field == null) continue;

                    // Writes the result into the row through reflection, then redraws and marks
                    // the bill changed once per row.
                    try {
                        field.set(model, result);
                        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
                        mMaster.rowStatus = 3;
                        // On success the loop goes to the next row; the break below is reached
                        // only after an access error, which stops the loop.
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("编辑失败").setContentText(e.getLocalizedMessage()).show();
                    }

                    break;
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        });
        fragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(fragment);
    }

    /**
     * Removes the row the adapter marks as selected, which onItemClick sets on each tap.
     */
    private void removeCurrentRow() {
        if (isApproved()) return;

        final int index = mPriceAdjustmentDetailAdapter.getSelectedIndex();
        // Ignores a missing or stale selection, e.g. a negative index or one past the end after
        // rows were removed or refreshed.
        if (index < 0 || index > mDetails.size() - 1) return;
        mDetails.remove(index);
        mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
        mMaster.rowStatus = 3;
    }

    /**
     * Sends the full master and all rows to the save endpoint; on success the server's master
     * replaces the local one and the bill counts as saved.
     */
    private void save() {
        if (isApproved()) return;

        // The progress dialog is dismissed on every path: first thing in the response callback, or
        // in the catch block if building or sending the request throws.
        final SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "请稍后...");

        try {
            String url = ApplicationContext.getLongWebApi("call/PxSheet/SavePxSheet");

            JSONObject request = new JSONObject();
            // sheet_no is unset for a new bill until this save returns; the device GUID is sent
            // along with it.
            request.put("sheet_no", mMaster.sheet_no);
            request.put("iPadUid", GuidUtil.getGuid(getActivity()));
            request.put("master", mMaster.toJson());

            JSONArray detail = new JSONArray();
            for (final PriceAdjustmentDetailModel model : mDetails) {
                detail.put(model.toJson());
            }
            request.put("detail", detail);

            // The callback receives a result code, the parsed response and a message; the shown
            // code does not say on which thread it runs.
            URLSession.shareInstance().startPostTaskWithEncrypt(url, request, getActivity(), new Handler(), false, (code, response, message) -> {
                progressDialog.dismiss();

                // On failure nothing local changes, so the bill keeps its edits and rowStatus.
                if (code != URLSessionResultCode.SUCCESS) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("保存失败")
                            .setContentText(message)
                            .show();
                    return;
                }

                try {
                    // Expects Data.master to be a single object here, while approve() reads
                    // Data.master as an array.
                    JSONObject master = response.getJSONObject("Data")
                            .getJSONObject("master");
                    // The server's master replaces the local one, so fields the server fills in,
                    // such as sheet_no, appear after the first save.
                    mMaster = new Gson().fromJson(master.toString(), PriceAdjustmentMasterModel.class);
                    // The old adapter still points at the replaced master, so a new adapter is
                    // built and attached; mDetails stays the same list.
                    mPriceAdjustmentDetailAdapter = new PriceAdjustmentDetailAdapter(getActivity(), mMaster, mDetails);
                    theGoodListView.setAdapter(mPriceAdjustmentDetailAdapter);
                    // Set after parsing because rowStatus is local state; the value 1 is what
                    // approve() requires.
                    mMaster.rowStatus = 1;
                    showMasterInfo();

                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("保存成功")
                            .setContentText(message)
                            .show();

                    // From now on delete() is allowed, since the bill exists on the server.
                    mIsNewBill = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("程序异常")
                            .setContentText(e.getLocalizedMessage())
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("程序异常")
                    .setContentText(e.getLocalizedMessage())
                    .show();
        }
    }

    /**
     * Approval checks run in order: already approved, unsaved edits, then the user's grant flag.
     * Only after all pass is the full bill posted to the approve endpoint.
     */
    private void approve() {
        // Uses false so its own message replaces the usual read-only prompt.
        if (isApproved(false)) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("单据已审核")
                    .show();
            return;
        }

        // Any edit since the last load or save sets rowStatus to 3, and a new unsaved bill has 0,
        // so both are sent back to save first.
        if (mMaster.rowStatus != 1) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("请保存后再审核")
                    .show();
            return;
        }

        // The grant string is read from the locally stored system parameters.
        String grantString = DbDao.getSysParms("GrantStringValue");
        // GrantApprovePX is a 1-based position in the grant string, so the flag is read at index
        // GrantApprovePX - 1. Approval is refused when the string does not reach that position or
        // the character there is not '1'.
        if (grantString.length() < Constant.FunctionGrant.GrantApprovePX
                || grantString.charAt(Constant.FunctionGrant.GrantApprovePX - 1) != '1') {
            //没有权限
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("您没有审核权限")
                    .show();
            return;
        }


        // Dismissed on every path, as in save().
        final SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "请稍后...");

        try {
            String url = ApplicationContext.getLongWebApi("call/PxSheet/ApprovePxSheet");

            JSONObject request = new JSONObject();
            request.put("sheet_no", mMaster.sheet_no);
            // The local master and rows are sent again, so the server approves exactly what is
            // shown.
            request.put("master", mMaster.toJson());
            JSONArray detail = new JSONArray();
            for (final PriceAdjustmentDetailModel model : mDetails) {
                JSONObject jsonObject = model.toJson();
                detail.put(jsonObject);
            }
            request.put("detail", detail);


            URLSession.shareInstance().startPostTaskWithEncrypt(url, request, getActivity(), new Handler(), false, (code, response, message) -> {
                progressDialog.dismiss();

                if (code != URLSessionResultCode.SUCCESS) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("审核失败")
                            .setContentText(message)
                            .show();
                    return;
                }

                try {
                    // Here Data.master is an array, and only its first element is used; an empty
                    // array throws JSONException, which shows the error dialog.
                    JSONObject master = response.getJSONObject("Data")
                            .getJSONArray("master").getJSONObject(0);
                    mMaster = new Gson().fromJson(master.toString(), PriceAdjustmentMasterModel.class);
                    mPriceAdjustmentDetailAdapter = new PriceAdjustmentDetailAdapter(getActivity(), mMaster, mDetails);
                    theGoodListView.setAdapter(mPriceAdjustmentDetailAdapter);
                    // rowStatus 2 is never 1, so pressing approve again stops at the
                    // already-approved check if the new master has approve_flag "1", or else at
                    // the save-first check.
                    mMaster.rowStatus = 2;
                    showMasterInfo();

                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("审核成功")
                            .setContentText(message)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("程序异常")
                            .setContentText(e.getLocalizedMessage())
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("程序异常")
                    .setContentText(e.getLocalizedMessage())
                    .show();
        }
    }

    /**
     * Reloads only the rows of this bill from the server by branch and sheet number; the master
     * and its rowStatus are left as they are, and no approved check is made.
     */
    private void refresh() {
        final SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "请稍后...");

        try {
            String url = ApplicationContext.getLongWebApi("call/PxSheet/SelectPxSheetSingle");

            JSONObject request = new JSONObject();
            // For a new bill sheet_no is still unset, so the request carries no bill number.
            request.put("branch_no", mMaster.branch_no);
            request.put("sheet_no", mMaster.sheet_no);

            URLSession.shareInstance().startPostTaskWithEncrypt(url, request, getActivity(), new Handler(), false, (code, response, message) -> {
                progressDialog.dismiss();

                if (code != URLSessionResultCode.SUCCESS) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("刷新失败")
                            .setContentText(message)
                            .show();
                    return;
                }

                try {
                    JSONArray detail = response.getJSONObject("Data")
                            .getJSONArray("detail");
                    // The list is cleared only after "Data.detail" was found, so a response
                    // without it leaves the current rows in place.
                    mDetails.clear();
                    for (int i = 0; i < detail.length(); i++) {
                        JSONObject jsonObject = detail.getJSONObject(i);
                        PriceAdjustmentDetailModel model = new Gson().fromJson(jsonObject.toString()
                                , PriceAdjustmentDetailModel.class);
                        mDetails.add(model);
                    }
                    // The adapter's selected index is not reset, so it may point past the new
                    // list; removeCurrentRow() checks the range before using it.
                    mPriceAdjustmentDetailAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("程序异常")
                            .setContentText(e.getLocalizedMessage())
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("程序异常")
                    .setContentText(e.getLocalizedMessage())
                    .show();
        }
    }

    /**
     * Deletes the whole bill on the server; on success the user confirms and the screen closes.
     */
    private void delete() {
        if (isApproved(false)) {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("温馨提示")
                    .setContentText("单据已审核，不能删除")
                    .show();
            return;
        }

        // A bill that was never saved has nothing on the server to delete, so the user is told to
        // just leave the screen.
        if (mIsNewBill) {
            Utils.showMessageDialog(getActivity(), "温馨提示", "当前单据未保存，不能删单，可直接退出");
            return;
        }

        final SweetAlertDialog progressDialog = new SweetProgressDialog().show(getActivity(), "请稍后...");

        try {
            String url = ApplicationContext.getLongWebApi("call/PxSheet/DelPxSheet");

            final JSONObject request = new JSONObject();
            // Sends the bill number with the logged-in operator's id.
            request.put("sheet_no", mMaster.sheet_no);
            request.put("oper_id", ApplicationContext.getApplicationContext(getActivity()).getLoginOperId());

            URLSession.shareInstance().startPostTaskWithEncrypt(url, request, getActivity(), new Handler(), false, (code, response, message) -> {
                progressDialog.dismiss();

                if (code != URLSessionResultCode.SUCCESS) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("删除单据失败").setContentText(message).show();
                } else {
                    // The screen closes only when the user presses the confirm button, not when
                    // the request succeeds.
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("删除单据成功").setContentText(message).setConfirmText("返回").setConfirmClickListener(sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        mBaseFragmentListener.remove(PriceAdjustmentDetailFragment.this);
                    }).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("程序异常")
                    .setContentText(e.getLocalizedMessage())
                    .show();
        }
    }
}
