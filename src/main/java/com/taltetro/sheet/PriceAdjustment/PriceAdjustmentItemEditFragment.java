/*
 * Edits one price adjustment line. It shows the item's old prices and lets the user enter new
 * sale, income, distribution and member prices, plus a quantity, through a number pad. init copies
 * the model from the arguments into the views. Each pad callback writes into that model and
 * refreshes its own field, and showDiffValue recomputes the totals and margin from the model. Save
 * hands the edited model to the callback and delete hands null, and both then remove the screen;
 * back and cancel remove it without calling the callback.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.frags.NumberInputFragment;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.ScrollableLayout;

public class PriceAdjustmentItemEditFragment extends BaseFragment
{
    @BindView(R.id.theBackImageButton)
    ImageButton     theBackImageButton;
    @BindView(R.id.theItemNameTextView)
    TextView        theItemNameTextView;
    @BindView(R.id.theItemUnitTextView)
    TextView        theItemUnitTextView;
    @BindView(R.id.theContentScrollLayout)
    ScrollableLayout theContentScrollLayout;
    @BindView(R.id.theOldSalePriceTextView)
    TextView        theOldSalePriceTextView;
    @BindView(R.id.theNewSalePriceEditText)
    EditText        theNewSalePriceEditText;
    @BindView(R.id.theOldIncomePriceTextView)
    TextView        theOldIncomePriceTextView;
    @BindView(R.id.theNewIncomePriceEditText)
    EditText        theNewIncomePriceEditText;
    @BindView(R.id.theOldDistributionPriceTextView)
    TextView        theOldDistributionPriceTextView;
    @BindView(R.id.theNewDistributionPriceEditText)
    EditText        theNewDistributionPriceEditText;
    @BindView(R.id.theOldVipPriceTextView)
    TextView        theOldVipPriceTextView;
    @BindView(R.id.theNewVipPriceEditText)
    EditText        theNewVipPriceEditText;
    @BindView(R.id.theIncomePriceDiffTextView)
    TextView        theIncomePriceDiffTextView;
    @BindView(R.id.theSalePriceDiffTextView)
    TextView        theSalePriceDiffTextView;
    @BindView(R.id.theGrossProfitRatioTextView)
    TextView        theGrossProfitRatioTextView;
    @BindView(R.id.theHoleSalePriceTextView)
    TextView        theHoleSalePriceTextView;
    @BindView(R.id.theSalePriceLayout)
    LinearLayout    theSalePriceLayout;
    @BindView(R.id.theIncomePriceLayout)
    LinearLayout    theIncomePriceLayout;
    @BindView(R.id.theDistributionPriceLayout)
    LinearLayout    theDistributionPriceLayout;
    @BindView(R.id.theVipPriceLayout)
    LinearLayout    theVipPriceLayout;
    @BindView(R.id.theCancelButton)
    Button          theCancelButton;
    @BindView(R.id.theSaveButton)
    Button          theSaveButton;
    @BindView(R.id.theItemStockQtyEditText)
    EditText        theItemStockQtyEditText;
    @BindView(R.id.theStockLayout)
    LinearLayout    theStockLayout;
    @BindView(R.id.theDeleteButton)
    Button          theDeleteButton;

    /**
     * Read from the arguments in init; every pad callback changes it directly, and showDiffValue
     * reads from it.
     */
    private PriceAdjustmentDetailModel                          mModel;
    private AsyncCompleteBlockWithParcelable<PriceAdjustmentDetailModel> mCompleteBlock;

    Unbinder unbinder;

    // 新建实例
    public static PriceAdjustmentItemEditFragment newInstance(PriceAdjustmentDetailModel model, AsyncCompleteBlockWithParcelable<PriceAdjustmentDetailModel> callback)
    {
        Bundle bundle = new Bundle();

        bundle.putParcelable("model", model);
        bundle.putParcelable("completeBlock", callback);

        PriceAdjustmentItemEditFragment fragment = new PriceAdjustmentItemEditFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_price_adjustment_item_edit, container, false);

        unbinder = ButterKnife.bind(this, view);

        init();
        return view;
    }

    //初始化
    @SuppressLint("DefaultLocale")
    private void init()
    {
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            mModel = (PriceAdjustmentDetailModel)bundle.getParcelable("model");
            mCompleteBlock = (AsyncCompleteBlockWithParcelable<PriceAdjustmentDetailModel>)bundle.getParcelable("completeBlock");
            if(mModel != null)
            {
                // The item number and name are trimmed and shown as [number]name; for example,
                // item_no "001 " and item_name "Milk" give "[001]Milk".
                theItemNameTextView.setText(String.format("[%s]%s", mModel.item_no.trim(), mModel.item_name.trim()));
                theItemUnitTextView.setText(mModel.unit_no);
                theItemStockQtyEditText.setText(ExtFunc.formatDoubleValueEx(mModel.stock_qty));
                theOldSalePriceTextView.setText(ExtFunc.formatDoubleValueEx(mModel.old_price));
                theNewSalePriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_price));
                theOldIncomePriceTextView.setText(ExtFunc.formatDoubleValueEx(mModel.old_income_price));
                theNewIncomePriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_income_price));
                theOldDistributionPriceTextView.setText(ExtFunc.formatDoubleValueEx(mModel.old_distribution_price));
                theNewDistributionPriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_distribution_price));
                theOldVipPriceTextView.setText(ExtFunc.formatDoubleValueEx(mModel.old_vip_price));
                theNewVipPriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_vip_price));
                theHoleSalePriceTextView.setText(ExtFunc.formatDoubleValueEx(mModel.base_price));
                // Totals and margin are computed here once so that they reflect the starting
                // values before any edit.
                showDiffValue();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked()
    {
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theItemStockQtyEditText)
    public void onTheItemStockQtyEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        // The quantity pad accepts up to 5 characters, and the price pads accept up to 8.
        fragment.maxInputLen         = 5;
        fragment.hint                = "请输入数量";
        fragment.setActionBlock((stock_qty) ->
        {
            // The quantity is stored in the model before showDiffValue runs, because both
            // difference totals are multiplied by it.
            mModel.stock_qty = stock_qty;
            theItemStockQtyEditText.setText(ExtFunc.formatDoubleValueEx(mModel.stock_qty));
            showDiffValue();
        });

        fragment.show(getFragmentManager(), null);
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theNewSalePriceEditText)
    public void onTheNewSalePriceEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        fragment.maxInputLen         = 8;
        fragment.hint                = "请输入售价";
        fragment.setActionBlock((new_price) ->
        {
            // The new sale price feeds the sale difference and the margin, so it is stored before
            // they are recomputed.
            mModel.new_price = new_price;
            theNewSalePriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_price));
            showDiffValue();
        });

        fragment.show(getFragmentManager(), null);
    }

    @SuppressLint("DefaultLocale")
    @OnClick(R.id.theNewIncomePriceEditText)
    public void onTheNewIncomePriceEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        fragment.maxInputLen         = 8;
        fragment.hint                = "请输入进价";
        fragment.setActionBlock((new_income_price) ->
        {
            // The new income price feeds the income difference and the margin, so it is stored
            // before they are recomputed.
            mModel.new_income_price = new_income_price;
            theNewIncomePriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_income_price));
            showDiffValue();
        });

        fragment.show(getFragmentManager(), null);
    }

    @OnClick(R.id.theNewDistributionPriceEditText)
    public void onTheNewDistributionPriceEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        fragment.maxInputLen         = 8;
        fragment.hint                = "请输入配送价";
        fragment.setActionBlock((new_distribution_price) ->
        {
            // Only this field is refreshed; none of the values that showDiffValue computes depend
            // on the distribution price.
            mModel.new_distribution_price = new_distribution_price;
            theNewDistributionPriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_distribution_price));
        });

        fragment.show(getFragmentManager(), null);
    }

    @OnClick(R.id.theNewVipPriceEditText)
    public void onTheNewVipPriceEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        fragment.maxInputLen         = 8;
        fragment.hint                = "请输入会员价";
        fragment.setActionBlock((new_vip_price) ->
        {
            // Only this field is refreshed; none of the values that showDiffValue computes depend
            // on the member price.
            mModel.new_vip_price = new_vip_price;
            theNewVipPriceEditText.setText(ExtFunc.formatDoubleValueEx(mModel.new_vip_price));
        });

        fragment.show(getFragmentManager(), null);
    }

    @OnClick(R.id.theCancelButton)
    public void onTheCancelButtonClicked()
    {
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theSaveButton)
    public void onTheSaveButtonClicked()
    {
        // The callback receives true and the edited model; the call is skipped when no callback
        // was passed, and the screen is removed either way.
        if(mCompleteBlock != null)
        {
            mCompleteBlock.onComplete(true, mModel, null);
        }

        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theDeleteButton)
    public void onTheDeleteButtonClicked()
    {
        if(mCompleteBlock != null)
        {
            // The callback receives true with a null model, which is what tells the caller this
            // was delete rather than save.
            mCompleteBlock.onComplete(true, null, null);
        }

        mBaseFragmentListener.remove(this);
    }

    @SuppressLint("DefaultLocale")
    private void showDiffValue()
    {
        // The income difference is (new − old income price) × quantity; for example, 5.5 and 5
        // with quantity 10 gives 5. The sale difference is computed the same way. The margin is
        // 100 × (new sale − new income) / new sale, printed with two decimals and a percent sign;
        // for example, sale 10 and income 7.5 give "25.00%". A new sale price of 0 takes the 0
        // branch, which widens to a double, so it prints "0.00%" instead of dividing by zero.
        theIncomePriceDiffTextView.setText(ExtFunc.formatDoubleValueEx((mModel.new_income_price - mModel.old_income_price) * mModel.stock_qty));
        theSalePriceDiffTextView.setText(ExtFunc.formatDoubleValueEx((mModel.new_price - mModel.old_price) * mModel.stock_qty));
        theGrossProfitRatioTextView.setText(String.format("%.2f%%", (mModel.new_price != 0) ? 100 * ((mModel.new_price - mModel.new_income_price) / mModel.new_price) : 0));
    }
}
