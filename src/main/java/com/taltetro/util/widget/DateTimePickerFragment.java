/*
 * Full-screen picker fragment that pairs a date picker with a 24-hour time picker and reports the
 * chosen moment as a Date. The caller sets the starting hour, minute and CompleteBlock before the
 * view is created, because setupControl reads them once. Confirm builds the Date and removes the
 * fragment through mBaseFragmentListener; back removes it without reporting. While the fragment is
 * shown inside MainPageActivity, that activity's side sliding is turned off, and onStop turns it
 * back on.
 */
package com.taltetro.util.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends BaseFragment {

    private ImageButton theBackImageButton;
    private Button theConfirnButton;
    private DatePicker datePicker1;
    private TimePicker timePicker1;

    /**
     * Defaults of 0 open the time picker at 00:00; the date picker keeps its own default.
     */
    private int currentHour = 0;
    private int currentMinute = 0;
    private CompleteBlock completeBlock;

    public void setCompleteBlock(CompleteBlock completeBlock) {
        this.completeBlock = completeBlock;
    }

    public void setCurrentHour(int currentHour) {
        this.currentHour = currentHour;
    }

    public void setCurrentMinute(int currentMinute) {
        this.currentMinute = currentMinute;
    }

    @Override
    public View onCreateView(LayoutInflater inflate,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().getAttributes().windowAnimations = R.style.TimestampDialogAnimation;
        View view = inflate.inflate(R.layout.fragment_datetime_picker, container,false);
        setupControl(view);
        // 时间控件禁止滑动
        if (getActivity() instanceof MainPageActivity) {
            ((MainPageActivity) getActivity()).getRlSide().setSlideEnable(false);
        }
        return view;
    }

    @Override
    public void onStop() {
        // 时间控件开启滑动
        if (getActivity() instanceof MainPageActivity) {
            ((MainPageActivity) getActivity()).getRlSide().setSlideEnable(true);
        }
        super.onStop();
    }

    private void setupControl(View view) {
        theBackImageButton = (ImageButton)view.findViewById(R.id.theBackImageButton);
        theConfirnButton = (Button)view.findViewById(R.id.theConfirmButton);
        datePicker1 = (DatePicker)view.findViewById(R.id.datePicker1);
        timePicker1 = (TimePicker)view.findViewById(R.id.timePicker1);
        timePicker1.setIs24HourView(true);
        timePicker1.setCurrentHour(currentHour);
        timePicker1.setCurrentMinute(currentMinute);

        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values change by scrolling rather than typing.
        datePicker1.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker1.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        theBackImageButton.setOnClickListener((view12) -> {
            mBaseFragmentListener.remove(this);
        });

        theConfirnButton.setOnClickListener((view1) -> {
            if (completeBlock != null) {
                // Starts from the current time and overwrites year through second. DatePicker
                // months are zero-based like Calendar's, so they pass through unchanged; for
                // example, hour 14 and minute 5 yield 14:05:00 on the picked day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker1.getYear(),
                        datePicker1.getMonth(),
                        datePicker1.getDayOfMonth(),
                        timePicker1.getCurrentHour().intValue(),
                        timePicker1.getCurrentMinute().intValue(),
                        0);
                completeBlock.onComplete(calendar.getTime());
            }
            // The fragment is removed whether or not a block is set.
            mBaseFragmentListener.remove(this);
        });
    }

    public interface CompleteBlock {
        void onComplete(Date date);
    }
}
