/*
 * Year, month and day picker dialog whose day column follows the chosen year and month. initData
 * must run before the dialog is shown: it fills the three lists, sets the defaults and attaches
 * end-of-scroll listeners. When the year or month changes, getDay rebuilds the shared day list
 * (28, 29, 30 or 31 entries), and the day picker keeps its earlier index, clamped to the new last
 * day. Year and day changes reach OnSelectingListener through a Handler. The confirm button sets
 * isConfirm and dismisses, after which callers read the selection through the getters.
 */
package com.nornelin.icokit.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.selbeno.loopinkit.widget.BaseDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择生日时
 *
 */
public class BirthDialog extends BaseDialog {

    private Context context;
    /**
     * Only the confirm button sets this to true; any other dismissal leaves it as it was, so a
     * caller that reuses the dialog resets it with setIsConfirm.
     */
    private Boolean isConfirm = false;

    private ScrollerNumberPicker yearPicker;
    private ScrollerNumberPicker monthPicker;
    private ScrollerNumberPicker dayPicker;

    private TextView txt_sure;

    /**
     * The day list is cleared and refilled in place by getDay, and each refill is followed by
     * dayPicker.setData.
     */
    private ArrayList<String> year = new ArrayList<>();
    private ArrayList<String> month = new ArrayList<>();
    private ArrayList<String> day = new ArrayList<>();

    /**
     * Last settled index of each picker. Year and month start at -1, so their first settle always
     * counts as a change. The day starts at 0 to match the day picker's default, and it is the
     * index restored whenever the day list is rebuilt.
     */
    private int tempYearIndex = -1,
            tempMonthIndex = -1,
            tempDayIndex = 0;

    private OnSelectingListener onSelectingListener;
    private final static int REFRESH_VIEW = 0x001;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the dialog; selected(true) is queued and arrives after the scroll callback returns, not
     * inside it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_VIEW:
                    if (onSelectingListener != null)
                        onSelectingListener.selected(true);
                    break;
            }
        }
    };

    public BirthDialog(Context context, int requestId) {
        super(context, R.style.DialogStyle, requestId);
        this.context = context;
        setContentView(R.layout.loopin_dialog_birth);
        yearPicker = (ScrollerNumberPicker) findViewById(R.id.yearPicker);
        monthPicker = (ScrollerNumberPicker) findViewById(R.id.monthPicker);
        dayPicker = (ScrollerNumberPicker) findViewById(R.id.dayPicker);
        txt_sure = (TextView) findViewById(R.id.txt_sure);
        txt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BirthDialog.this != null) {
                    // Set before dismiss so that a dismiss handler calling getIsConfirm already
                    // sees true.
                    isConfirm = true;
                    BirthDialog.this.dismiss();
                }
            }
        });
    }

    public Boolean getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(Boolean isConfirm) {
        this.isConfirm = isConfirm;
    }

    /**
     * Fills the lists anew on each call, since the dialog is reused on every opening.
     */
    public void initData() {
        year.clear(); month.clear(); day.clear();
        Calendar c = Calendar.getInstance();
        int tempYear = c.get(Calendar.YEAR);
        int yearDefault = 0;
        // With current year Y the years run from 1960 to Y-2, which is Y-1961 entries. 1990 sits
        // at index 30 and becomes the default; if Y-2 were below 1990, the default would stay at
        // index 0.
        for (int i = 1960; i < tempYear - 1; i ++) {
            year.add(String.valueOf(i));
            if (i == 1990)
                yearDefault = year.size() - 1;
        }

        for (int i = 1; i <= 12; i ++) {
            // Adding the int 0 to a string concatenates, so 5 becomes "05" rather than a sum.
            if (i < 10)
                month.add(0 + String.valueOf(i));
            else
                month.add(String.valueOf(i));
        }

        // All 31 days are offered at first, whatever the default month; the list is trimmed only
        // once a year or month settle calls getDay.
        for (int i = 1; i <= 31; i ++) {
            if (i < 10)
                day.add(0 + String.valueOf(i));
            else
                day.add(String.valueOf(i));
        }

        yearPicker.setData(year);
        yearPicker.setDefault(yearDefault);

        monthPicker.setData(month);
        monthPicker.setDefault(0);

        dayPicker.setData(day);
        dayPicker.setDefault(0);

        yearPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The message is built before the guards; when a guard returns early, nothing is
                // sent and tempYearIndex keeps its old value.
                Message message = new Message();
                message.what = REFRESH_VIEW;
                if (text == null || text.equals(""))
                    return;
                // Only a changed index rebuilds the days, and only once a month is selected,
                // because setDayWithYear parses that month's text.
                if (tempYearIndex != id) {
                    String selectDay = monthPicker.getSelectedText();
                    if (selectDay == null || selectDay.equals(""))
                        return;
                    Log.i("zzj", "endSelect  year = " + text);
                    setDayWithYear(text);
                    //判断是否滚动到最后一行
                    int lastDay = Integer.valueOf(yearPicker.getListSize());
                    // Clamps an index beyond the list size back to the last entry, size - 1.
                    if (id > lastDay)
                        yearPicker.setDefault(lastDay - 1);
                }
                tempYearIndex = id;
                handler.sendMessage(message);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        monthPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // Mirrors the year listener with the roles swapped, but sends no refresh message,
                // so OnSelectingListener is not told of month changes.
                if (tempMonthIndex != id) {
                    String selectDay = yearPicker.getSelectedText();
                    if (selectDay == null || selectDay.equals(""))
                        return;
                    setDayWithMonth(text);
                    Log.i("zzj", "endSelect  month = " + text);
                    //判断是否滚动到最后一行
                    int lastDay = Integer.valueOf(monthPicker.getListSize());
                    if (id > lastDay)
                        monthPicker.setDefault(lastDay - 1);
                }
                tempMonthIndex = id;
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        dayPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                // The day list itself is not rebuilt here; both other pickers must hold a
                // selection before the clamp runs.
                if (tempDayIndex != id) {
                    String selectDay = yearPicker.getSelectedText();
                    if (selectDay == null || selectDay.equals(""))
                        return;
                    selectDay = monthPicker.getSelectedText();
                    if (selectDay == null || selectDay.equals(""))
                        return;
                    int lastDay = Integer.valueOf(dayPicker.getListSize());
                    if (id > lastDay)
                        dayPicker.setDefault(lastDay - 1);
                }
                // Recorded whenever the guards pass, and then followed by a refresh message.
                tempDayIndex = id;
                Message message = new Message();
                message.what = REFRESH_VIEW;
                handler.sendMessage(message);
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
    }

    /**
     * The month text is zero-padded, e.g. "02", and Integer.valueOf parses it as 2. The previous
     * day index is kept when it fits: index 30 (day 31) with February of a non-leap year gives a
     * 28-entry list, so index 27, day 28, is shown instead.
     */
    private void setDayWithYear(String text) {
        getDay(Integer.valueOf(text), Integer.valueOf(monthPicker.getSelectedText()));
        dayPicker.setData(day);

        Log.i("zzj", "setDayWithYear  tempDayIndex = " + tempDayIndex);

        if (tempDayIndex >= day.size())
            dayPicker.setDefault(day.size() - 1);
        else
            dayPicker.setDefault(tempDayIndex);
    }

    /**
     * Same as setDayWithYear, except the year is read from its picker and the month comes from the
     * argument.
     */
    private void setDayWithMonth(String text) {
        getDay(Integer.valueOf(yearPicker.getSelectedText()), Integer.valueOf(text));
        dayPicker.setData(day);

        if (tempDayIndex >= day.size())
            dayPicker.setDefault(day.size() - 1);
        else
            dayPicker.setDefault(tempDayIndex);
    }

    /**
     * Gregorian rule: divisible by 4 but not by 100, or divisible by 400. So 1960 is leap, 1900 is
     * not, and 2000 is.
     */
    private boolean isLeapYear(int year) {
        if ((year % 4 == 0 && year % 100 != 0)
                        || (year % 400 == 0))
            return true;
        else
            return false;
    }

    /**
     * Rebuilds the shared day list in place for the given month. Month 2 gives 28 or 29 entries,
     * the seven listed months give 31, and every other value gives 30, including 4, 6, 9 and 11 or
     * a month outside 1 to 12.
     */
    private void getDay(int year, int month) {
        Log.i("zzj", "isLeapYear =" + isLeapYear(year));
        Log.i("zzj", "selectMonth = " + month);
        day.clear();
        if (month == 2) {
            if (isLeapYear(year)) {
                for (int i = 1; i <= 29; i++) {
                    if (i < 10)
                        day.add(0 + String.valueOf(i));
                    else
                        day.add(String.valueOf(i));
                }
            } else {
                for (int i = 1; i <= 28; i++) {
                    if (i < 10)
                        day.add(0 + String.valueOf(i));
                    else
                        day.add(String.valueOf(i));
                }
            }
        } else if (  month == 1 ||
                            month == 3 ||
                            month == 5 ||
                            month == 7 ||
                            month == 8 ||
                            month == 10 ||
                            month == 12) {
            for (int i = 1; i <= 31; i++) {
                if (i < 10)
                    day.add(0 + String.valueOf(i));
                else
                    day.add(String.valueOf(i));
            }
        } else {
            for (int i = 1; i <= 30; i++) {
                if (i < 10)
                    day.add(0 + String.valueOf(i));
                else
                    day.add(String.valueOf(i));
            }
        }
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    /**
     * The getters return the zero-padded picker text, such as "1990", "05" or "09", and log it as
     * a side effect.
     */
    public String getYearPicker() {
        Log.i("zzj", "year=" + yearPicker.getSelectedText());
        return yearPicker.getSelectedText();
    }

    public String getMonthPicker() {
        Log.i("zzj", "month=" + monthPicker.getSelectedText());
        return monthPicker.getSelectedText();
    }

    public String getdayPicker() {
        Log.i("zzj", "day=" + dayPicker.getSelectedText());
        Log.i("zzj", "getdayPicker  tempDayIndex = " + tempDayIndex);
        return dayPicker.getSelectedText();
    }

    /**
     * Called with true after a year or day settles.
     */
    public interface OnSelectingListener {
        void selected(boolean selected);
    }

}
