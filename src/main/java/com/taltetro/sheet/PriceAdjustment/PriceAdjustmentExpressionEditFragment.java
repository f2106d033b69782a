/*
 * Builds one bulk-edit formula of the form target = left operator right, where right is either
 * another column or a typed number. init fills the target column list from a flag string passed in
 * the arguments. The number pad on the value box and the second column spinner each set which kind
 * of right operand is active. On confirm, the spinner selections are copied into an Expression,
 * which is handed to the callback given to newInstance. rightType records whichever of those two
 * inputs was used last: 1 for a number, 0 for a column.
 */
package com.taltetro.sheet.PriceAdjustment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.frags.NumberInputFragment;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class PriceAdjustmentExpressionEditFragment extends BaseFragment implements AdapterView.OnItemSelectedListener
{
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theModifyColSpinner)
    Spinner     theModifyColSpinner;
    @BindView(R.id.theColNameSpinner)
    Spinner     theColNameSpinner;
    @BindView(R.id.theOperatorSpinner)
    Spinner     theOperatorSpinner;
    @BindView(R.id.theSecondColNameSpinner)
    Spinner     theSecondColNameSpinner;
    @BindView(R.id.theExpressionValueEditText)
    EditText    theExpressionValueEditText;
    @BindView(R.id.theConfirmButton)
    Button      theConfirmButton;

    private ArrayList<String>                               mModifyColumns  = new ArrayList<>();
    /**
     * Default flag string when no arguments arrive; a '1' at certain character positions switches
     * a target column on.
     */
    private String                                          mChgType        = "000000";
    private AsyncCompleteBlockWithParcelable<Expression>    mCompleteBlock;
    /**
     * Filled in place and handed to the callback on confirm; before that, the value pad and the
     * second column spinner change its rightType.
     */
    private Expression                                      mExpression     = new Expression();
    /**
     * False until the second column spinner has reported its initial selection after layout.
     */
    private boolean                                         mSecondColReady = false;

    Unbinder unbinder;

    // 新建实例
    public static PriceAdjustmentExpressionEditFragment newInstance(String chgType, AsyncCompleteBlockWithParcelable<Expression> completeBlock)
    {
        Bundle bundle = new Bundle();

        bundle.putString("chgType", chgType);
        bundle.putParcelable("completeBlock", completeBlock);

        PriceAdjustmentExpressionEditFragment fragment = new PriceAdjustmentExpressionEditFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_price_adjustment_expression_edit, container, false);

        unbinder = ButterKnife.bind(this, view);

        init();
        return view;
    }

    //初始化
    private void init()
    {
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            mChgType        = bundle.getString("chgType");
            mCompleteBlock  = bundle.getParcelable("completeBlock");
        }

        // Quantity (数量) is always offered, and positions 0, 2, 3 and 4 of mChgType add 现进价, 现售价,
        // 现会员价 and 现配送价 in that order. For example, "101000" gives 数量, 现进价 and 现售价. The string
        // must have at least five characters.
        mModifyColumns.add("数量");
        if (mChgType.charAt(0) == '1')
        {
            mModifyColumns.add("现进价");
        }
        if (mChgType.charAt(2) == '1')
        {
            mModifyColumns.add("现售价");
        }
        if (mChgType.charAt(3) == '1')
        {
            mModifyColumns.add("现会员价");
        }
        if (mChgType.charAt(4) == '1')
        {
            mModifyColumns.add("现配送价");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mModifyColumns);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        theModifyColSpinner.setAdapter(adapter);

        // Reset before the listener is attached so that the spinner's first selection callback is
        // swallowed and does not overwrite the value box.
        mSecondColReady = false;
        theSecondColNameSpinner.setOnItemSelectedListener(this);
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

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked()
    {
        mExpression.targetFieldName = (String)theModifyColSpinner.getSelectedItem();
        mExpression.leftFieldName   = (String)theColNameSpinner.getSelectedItem();
        mExpression.operator        = (String)theOperatorSpinner.getSelectedItem();

        // rightType decides which input is read: 0 takes the second column's name and leaves
        // rightValue unchanged; any other value parses the box text as the number.
        if(mExpression.rightType == 0)
        {
            mExpression.rightFieldName  = (String)theSecondColNameSpinner.getSelectedItem();
        }
        else
        {
            mExpression.rightValue      = ExtFunc.parseDouble(theExpressionValueEditText.getText().toString());
        }

        // The fragment is removed first, and then the filled Expression is passed to the callback
        // with success set to true.
        mBaseFragmentListener.remove(this);
        mCompleteBlock.onComplete(true, mExpression, null);
    }

    @OnClick(R.id.theExpressionValueEditText)
    public void onTheValueEditTextClicked()
    {
        NumberInputFragment fragment = new NumberInputFragment();
        fragment.maxInputLen         = 8;
        fragment.hint                = "请输入公式值";
        // Choosing a value on the pad shows it in the box and switches the right operand back to a
        // number; input is limited to 8 characters.
        fragment.setActionBlock((value) ->
        {
            theExpressionValueEditText.setText(ExtFunc.formatDoubleValue(value));
            mExpression.rightType = 1;
        });

        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The first call is the spinner's initial selection on layout, not a user pick.
        if (!mSecondColReady)
        {
            mSecondColReady = true;
            return;
        }
        // Later picks copy the column name into the value box for display and switch the right
        // operand to a column.
        theExpressionValueEditText.setText((CharSequence)theSecondColNameSpinner.getSelectedItem());
        mExpression.rightType = 0;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * The defaults describe 数量 as both target and left column, 乘 as the operator, and a numeric
     * right operand of 0.
     */
    class Expression
    {
        String  targetFieldName = "数量";
        String  leftFieldName   = "数量";
        String  operator        = "乘";
        String  rightFieldName  = "";
        double  rightValue      = 0;
        int     rightType       = 1;
    }
}
