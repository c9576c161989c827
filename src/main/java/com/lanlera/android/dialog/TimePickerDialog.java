/*
 * Lets the user pick an hour and minute on two cyclic wheels, starting from the device clock
 * shifted by a stored offset. On confirm, getResultIntent returns the choice as "hour:minute"
 * under TIME and stores the new offset between that time and the system clock. So the next dialog
 * opens at the time the user picked, not at the raw system time.
 */
package com.lanlera.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.lanlera.android.adapter.WheelAdapter;
import com.lanlera.android.preference.Settings;
import com.lanlera.android.security.R;
import com.lanlera.android.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * 
 * TimePickerDialog can choose time.
 *
 */
public class TimePickerDialog extends BaseDialog {
    /** Hour index. */
    private static final int HOUR_INDEX = 0;
    /** Minute index. */
    private static final int MINUTE_INDEX = 1;
    /** Current hour and minute. */
    private int[] mTime = new int[2];
    /** Default hour. */
    private static final int DEFAULT_HOUR = 8;
    /** Default minute. */
    private static final int DEFAULT_MINUTE = 0;
    /** Time key. */
    public static final String TIME = "time";
    /** Minute views. */
    private WheelView mMinute;
    /** Hour views. */
    private WheelView mHour;
    /** Hour info array. */
    private List<String> mHourArray;
    /** Minutes info array. */
    private List<String> mMinutesArray;
    /** Ten array. */
    private String[] mTenArray;
    /** Minutes WheelAdapter. */
    private WheelAdapter mMinutesAdapter;
    /** Hour WheelAdapter. */
    private WheelAdapter mHourAdapter;

    public TimePickerDialog(Context context, String title,
            Callback callback) {
        super(context, title, callback);
        View mContentView = LayoutInflater.from(context).inflate(
                R.layout.time_picker_layout, null);
        setMyContentView(mContentView);
        // mTenArray must be loaded before initHourAndMinutesArray, because integerToString reads
        // it to label values below 10.
        mTenArray = context.getResources().getStringArray(R.array.ten_array);
        initHourAndMinutesArray();

        mHour = (WheelView)mContentView.findViewById(R.id.hour);
        mMinute = (WheelView)mContentView.findViewById(R.id.minute);
        // Adds the saved offset in seconds to the current Unix time, so a saved offset of 1800
        // shows a time 30 minutes ahead of the system clock.
        String time = DateUtil.getTimeFromUnixTime(
                Settings.getTimeDistance() + DateUtil.getUnixTime());
        // Relies on the formatted time having hour digits at positions 0 to 1 and minute digits at
        // 3 to 4: "09:30" gives hour 9 and minute 30.
        String hourStr = time.substring(0, 2);
        String minuteStr = time.substring(3, 5);
        int curHour = Integer.valueOf(hourStr);
        mTime[HOUR_INDEX] = curHour;
        // The wheel index equals the numeric value, because each list is built from 0 upward, so
        // the parsed hour is used directly as the starting item.
        mHourAdapter = new WheelAdapter(context, mHourArray,
                curHour);
        mHour.setWheelBackground(R.color.white);
        mHour.setViewAdapter(mHourAdapter);
        OnWheelChangedListener mHourListener = new OnWheelChangedListener() {
            // Moves the wheel to the new item with animation, tells the adapter which item is
            // current and redraws the wheel so it shows the new selection.
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                wheel.setCurrentItem(newValue, true);
                mHourAdapter.setCurrentValue(newValue);
                wheel.invalidateWheel(true);
            }
        };
        mHour.addChangingListener(mHourListener);
        mHour.setWheelForeground(R.drawable.wheel_foreground);
        mHour.setDrawShadows(false);
        // Cyclic lets the wheel wrap, so scrolling past 23 returns to 0.
        mHour.setCyclic(true);

        int curMinute = Integer.valueOf(minuteStr);
        mTime[MINUTE_INDEX] = curMinute;
        mMinutesAdapter = new WheelAdapter(
                context, mMinutesArray, curMinute);
        mMinute.setWheelBackground(R.color.white);
        mMinute.setViewAdapter(mMinutesAdapter);
        OnWheelChangedListener mMinuteListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue,
                    int newValue) {
                wheel.setCurrentItem(newValue, true);
                mMinutesAdapter.setCurrentValue(newValue);
                wheel.invalidateWheel(true);
            }
        };
        mMinute.addChangingListener(mMinuteListener);
        mMinute.setWheelForeground(R.drawable.wheel_foreground);
        mMinute.setDrawShadows(false);
        mMinute.setCyclic(true);
    }

    /**
     * Runs when confirm is pressed, through BaseDialog.onClick. Besides building the result, it
     * saves the time offset as a side effect.
     */
    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        int hour = mHour.getCurrentItem();
        int minutes = mMinute.getCurrentItem();
        // Hour 9 and minute 5 give the two list labels joined by a colon.
        String time = mHourArray.get(hour) + ":";
        time += mMinutesArray.get(minutes);
        saveTimeDistance(time);
        intent.putExtra(TIME, time);
        return intent;
    }

    /**
     * Save time distance between setting time and system time to preference.
     * 
     * @param time
     *            Current time set by user.
     */
    private void saveTimeDistance(String time) {
        // Joins today's date with the chosen time and parses it with the yyyy-MM-dd HH:mm pattern,
        // so the labels must be readable as two-digit numbers.
        String dateStr = DateUtil.getCurrentDateByFormat("yyyy-MM-dd");
        String tempStr = dateStr + " " + time;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(tempStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The offset is the chosen time minus now, in seconds: picking 10:00 at 09:30 stores 1800,
        // and picking an earlier time stores a negative value.
        long manualTime = date.getTime() / 1000L;
        long systemTime = DateUtil.getUnixTime();
        Settings.saveTimeDistance((int)(manualTime - systemTime));
    }

    /**
     * Integer to understand String.
     * 
     * @param integer Integer value.
     * @return The understand String.
     */
    private String integerToString(int integer) {
        // Negative input maps to the first array entry, 0 to 9 use the entry at that index, and 10
        // or more use plain decimal digits.
        return integer < 0 ? mTenArray[0] : integer < 10 ? mTenArray[integer]
                : String.valueOf(integer);
    }

    /**
     * Initialize hour and minutes array.
     */
    public void initHourAndMinutesArray() {
        mHourArray = new ArrayList<String>(24);
        mMinutesArray = new ArrayList<String>(60);
        // A single loop fills both lists: 24 hour labels for 0 to 23 and 60 minute labels for 0 to
        // 59.
        for (int i = 0; i < 60; i++) {
            if (i < 24) {
                mHourArray.add(integerToString(i));
            }
            mMinutesArray.add(integerToString(i));
        }
    }

    @Override
    public void show() {
        super.show();
        // Puts the wheels on the stored hour and minute once the dialog is shown.
        if (mHour != null && mMinute != null && mTime != null) {
            mMinute.setCurrentItem(mTime[MINUTE_INDEX]);
            mHour.setCurrentItem(mTime[HOUR_INDEX]);
        } else if (mHour != null && mMinute != null) {
            mMinute.setCurrentItem(DEFAULT_MINUTE);
            mHour.setCurrentItem(DEFAULT_HOUR);
        }
    }
}
