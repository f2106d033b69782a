/*
 * Numeric keypad that builds an amount string in a StringBuffer and mirrors it into an optional
 * TextView and an optional EditText. Every key goes through onClick, which reads the cursor, edits
 * the buffer under a length limit and a two-decimal limit, then calls showData to rewrite both
 * targets and place the EditText cursor. The fields currentIndex and charLength carry the cursor
 * position and the inserted length from onClick into showData, so they must be set before showData
 * runs. The hide and OK keys only forward to listeners the host sets, and a long press on
 * backspace empties the buffer.
 */
package com.taltetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.interfaces.HideKeyBoardListener;
import com.taltetro.interfaces.OnOkClickListener;
import com.taltetro.mobilepos.R;

public class KeyBoardView extends LinearLayout implements View.OnClickListener,View.OnLongClickListener
{
    /**
     * Log tag, used only by the backspace branch.
     */
    private String TAG = "KeyBoardView";

    /**
     * The text being typed and the only source of what both targets show; being public, the host
     * can read it, for example after OK, or change it, and the next key press redraws the targets
     * from it.
     */
    public StringBuffer sbInput = new StringBuffer();
    /**
     * Cursor position in sbInput: the EditText's selection (-1 when it has none), or the end of
     * sbInput when no EditText is attached.
     */
    private int currentIndex = -1;
    /**
     * Number of characters the last key added, which showData uses to move the cursor past them: 1
     * for a digit or dot, 2 for "00", 0 for backspace or a key that adds nothing.
     */
    private int charLength = 1;

    private int maxLength = 20; //最大长度，默认为20，可在外部自行设置
    /**
     * Optional EditText: when set, its selection start decides where keys edit, and showData
     * rewrites its whole text and cursor; its own text is never copied into sbInput, so anything
     * typed into it directly is replaced on the next key.
     */
    private EditText mEtInput;
    /**
     * Optional TextView that only shows the buffer; with it alone, every key edits the end of
     * sbInput.
     */
    private TextView mTvInput;

    /**
     * Key views looked up from the inflated layout in initialize; only mBtnHide is used again
     * later, by showHideButton.
     */
    private Button mBtn0,mBtn1,mBtn2,mBtn3,mBtn4,mBtn5,mBtn6,mBtn7,mBtn8,mBtn9,mBtn00,mBtnDot,mBtnHide,mBtnOk;
    private ImageButton mIbBackSpace;

    /**
     * Called by the hide key; when null, the hide key only redraws the targets.
     */
    private HideKeyBoardListener hideKeyBoardListener;
    /**
     * Receives the buffer text when OK is pressed; when null, OK only redraws the targets.
     */
    private OnOkClickListener okClickListener;

    /**
     * Both shorter constructors delegate here, so initialize runs exactly once per instance
     * whichever constructor is used.
     */
    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public KeyBoardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public KeyBoardView(Context context)
    {
        this(context, null, 0);
    }

    /**
     * Inflates the keypad layout into this view and wires the keys to this object's listeners;
     * each id looked up must exist in l_keyboard, or the following setOnClickListener call fails
     * on a null view.
     */
    private void initialize()
    {
        // attachToRoot true adds the layout's views as children of this LinearLayout, which is why
        // findViewById on this view finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.l_keyboard, this, true);

        mBtn0 = findViewById(R.id.btn_0);
        mBtn1 = findViewById(R.id.btn_1);
        mBtn2 = findViewById(R.id.btn_2);
        mBtn3 = findViewById(R.id.btn_3);
        mBtn4 = findViewById(R.id.btn_4);
        mBtn5 = findViewById(R.id.btn_5);
        mBtn6 = findViewById(R.id.btn_6);
        mBtn7 = findViewById(R.id.btn_7);
        mBtn8 = findViewById(R.id.btn_8);
        mBtn9 = findViewById(R.id.btn_9);
        mBtn00 = findViewById(R.id.btn_00);
        mBtnDot = findViewById(R.id.btn_dot);
        mBtnHide = findViewById(R.id.btn_hide);
        mBtnOk = findViewById(R.id.btn_ok);
        mIbBackSpace = findViewById(R.id.ib_backspace);

        mBtn0.setOnClickListener(this);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        mBtn3.setOnClickListener(this);
        mBtn4.setOnClickListener(this);
        mBtn5.setOnClickListener(this);
        mBtn6.setOnClickListener(this);
        mBtn7.setOnClickListener(this);
        mBtn8.setOnClickListener(this);
        mBtn9.setOnClickListener(this);
        mBtn00.setOnClickListener(this);
        mBtnDot.setOnClickListener(this);
        mBtnHide.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mIbBackSpace.setOnClickListener(this);
        // Backspace is the only key with a long-press action, handled in onLongClick.
        mIbBackSpace.setOnLongClickListener(this);
    }

    public void setTextView(TextView mTvInput) {
        this.mTvInput = mTvInput;
    }

    /**
     * The buffer is not loaded from this EditText's existing text, so the first key press
     * overwrites what it shows with the buffer contents.
     */
    public void setEditText(EditText mEtInput) {
        this.mEtInput = mEtInput;
    }

    /**
     * Checked only when a key adds characters; if the buffer is already longer, for example after
     * a smaller limit is set, adding keys are refused but backspace still works.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHideKeyBoardListener(HideKeyBoardListener hideKeyBoardListener) {
        this.hideKeyBoardListener = hideKeyBoardListener;
    }

    public void setOnOkClickListener(OnOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /**
     * GONE removes the hide key from layout measurement, unlike INVISIBLE, which would keep its
     * space.
     */
    public void showHideButton(boolean show){
        mBtnHide.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Handles every key: edits sbInput, sets charLength for showData, then redraws. Refusals for
     * the length limit and for the dot's decimal check return before showData; a digit refused for
     * too many decimals still redraws.
     */
    @Override
    public void onClick(View v)
    {
        // Read the cursor on every key so the edit lands where the user last placed it; with only
        // a text view, keys go at the end, so the two-decimal check below applies there too.
        if(mEtInput != null){
            currentIndex = mEtInput.getSelectionStart();
        } else {
            currentIndex = sbInput.length();
        }
        // Position of the existing decimal point, or -1; read before the edit, so a digit inserted
        // after the point leaves this index valid for the decimal check.
        int index = sbInput.indexOf(".");
        switch (v.getId()){
            // Digit keys 0 to 9 all follow this same sequence; only the inserted character
            // differs.
            case R.id.btn_0:
                // A full buffer rejects the digit with a toast and returns without redrawing.
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"0");
                    // After inserting behind the point, more than three characters from the point
                    // onward means a third decimal, so the digit is removed again and charLength 0
                    // keeps the cursor still. Example: "12.34" with the cursor at 5 becomes
                    // "12.345", 6 - 2 = 4 > 3, so it is undone; a cursor before the point skips
                    // the check, and so does a point at index 0, since index must be above 0.
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Without a selection the digit is appended and no decimal check runs.
                    sbInput.append("0");
                }
                break;
            case R.id.btn_1:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"1");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("1");
                }
                break;
            case R.id.btn_2:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"2");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("2");
                }
                break;
            case R.id.btn_3:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"3");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("3");
                }
                break;
            case R.id.btn_4:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"4");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("4");
                }
                break;
            case R.id.btn_5:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"5");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("5");
                }
                break;
            case R.id.btn_6:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"6");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("6");
                }
                break;
            case R.id.btn_7:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"7");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("7");
                }
                break;
            case R.id.btn_8:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"8");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("8");
                }
                break;
            case R.id.btn_9:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 1;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"9");
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.deleteCharAt(currentIndex);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("9");
                }
                break;
            case R.id.btn_00:
                // "00" needs room for two characters, so a buffer at maxLength - 1 is refused even
                // though one zero would fit.
                if(sbInput.length() + 2 > maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 2;
                if(currentIndex != -1){
                    sbInput.insert(currentIndex,"00");
                    // If the pair would exceed two decimals both zeros are removed, even when one
                    // would fit: "12.3" with the cursor at the end gives "12.300", 6 - 2 = 4 > 3,
                    // so the buffer returns to "12.3".
                    if(index>0 && currentIndex > index && sbInput.length() - index > 3){
                        sbInput.delete(currentIndex, currentIndex + 2);
                        charLength = 0;
                        Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sbInput.append("00");
                }
                break;
            case R.id.btn_dot:
                if(sbInput.length() >= maxLength) {
                    Toast.makeText(getContext(),"输入超出最大长度:" + maxLength, Toast.LENGTH_SHORT).show();
                    return;
                }
                charLength = 0;
                // A second point is ignored: charLength stays 0 and only the redraw happens.
                if(index<0){
                    charLength = 1;
                    if(currentIndex != -1){
                        // Characters after the cursor would become decimals, so more than two
                        // refuses the point. Example: "1234" with the cursor at 1 leaves 3 after
                        // it and is refused; at 2 it gives "12.34".
                        if(sbInput.length() - currentIndex > 2){
                            Toast.makeText(getContext(),"最多只能存在两位小数",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sbInput.insert(currentIndex,".");
                    }else{
                        // An appended point, with no selection, skips that check.
                        sbInput.append(".");
                    }
                }
                break;
            case R.id.ib_backspace:
                charLength = 0;
                if(sbInput.length() > 0){
                    // Deletes the character before the cursor and steps the cursor back (with no
                    // EditText, the last one). At position 0 the last character is removed instead.
                    if(currentIndex != -1 && currentIndex > 0){
                        Log.e(TAG,"currentIndex = " + currentIndex);
                        sbInput.deleteCharAt(currentIndex - 1);
                        // Keeps currentIndex at the gap left behind, which showData then uses as
                        // the new cursor with charLength 0: "12534" with the cursor at 3 becomes
                        // "1234" with the cursor at 2.
                        currentIndex--;
                    }else{
                        sbInput.deleteCharAt(sbInput.length() - 1);
                    }
                }
                break;
            case R.id.btn_hide:
                // Hide and OK set charLength to 0 and still reach showData, which rewrites the
                // targets with unchanged text.
                charLength = 0;
                if(hideKeyBoardListener != null){
                    hideKeyBoardListener.hideKeyBoard();
                }
                break;
            case R.id.btn_ok:
                charLength = 0;
                if(okClickListener != null){
                    // Hands over a String snapshot of the current text; the buffer is not cleared,
                    // so the host must reset sbInput itself to start a fresh entry.
                    okClickListener.onOkClick(sbInput.toString());
                }
                break;
            default:
                break;
        }
        // Runs for every key that did not return early, including hide, OK and ignored keys.
        showData();
    }

    /**
     * Copies the buffer into whichever targets are attached and, for the EditText, places the
     * cursor from the currentIndex and charLength left by the caller.
     */
    private void showData()
    {
        if(mTvInput != null){
            mTvInput.setText(sbInput.toString());
        }

        if(mEtInput != null){
            mEtInput.setText(sbInput.toString());
            // An empty text gets no explicit selection, as after a long-press clear.
            if(mEtInput.getText().length() > 0)
            {
                //在开头回退或光标已在末尾时，光标移到最后
                if(charLength == 0 && currentIndex == 0) {
                    mEtInput.setSelection(mEtInput.getText().length());
                }else if(currentIndex == sbInput.length()) {
                    mEtInput.setSelection(mEtInput.getText().length());
                }else{
                    // Otherwise the cursor moves past what was inserted: "1234" with the cursor at
                    // 2 and key 5 gives "12534" and selection 2 + 1 = 3.
                    mEtInput.setSelection(currentIndex + charLength);
                }
            }
        }
    }

    /**
     * Clears the whole buffer and redraws; currentIndex and charLength keep their old values,
     * which showData does not use because it sets no selection on empty text.
     */
    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId()){
            case R.id.ib_backspace:
                sbInput.setLength(0);
                showData();
                break;
            default:break;
        }
        // Returning false reports the long press as not consumed.
        return false;
    }
}
