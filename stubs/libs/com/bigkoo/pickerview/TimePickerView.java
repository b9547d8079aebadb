// Stand-in for com.bigkoo.pickerview.TimePickerView (Android-PickerView 3.x), which no registry
// serves: a dialog with one NumberPicker per field that setType asks for (year, month, day, hour,
// minute, second), kept within setRangDate, which hands the chosen Date and the view given to
// show(view) to OnTimeSelectListener on confirm. Built in code.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the fields in a platform AlertDialog of NumberPickers rather than the library's own wheel
 * panel.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final Calendar current = Calendar.getInstance();

    TimePickerView(Builder builder) {
        this.builder = builder;
        if (builder.date != null) current.setTimeInMillis(builder.date.getTimeInMillis());
        clamp(current);
    }

    public void show(final View v) {
        Context context = builder.context;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Only the year wheel follows setRangDate here. The library also narrows the month, day
        // and time wheels at the ends of the range, whereas this stub lets any value be picked
        // and, on confirm, clamp moves a result outside the range to the nearer bound.
        int[] min = {builder.start != null ? builder.start.get(Calendar.YEAR) : 1900, 1, 1, 0, 0, 0};
        int[] max = {builder.end != null ? builder.end.get(Calendar.YEAR) : 2100, 12, 31, 23, 59, 59};
        final NumberPicker[] pickers = new NumberPicker[6];
        for (int i = 0; i < 6; i++) {
            pickers[i] = new NumberPicker(context);
            pickers[i].setMinValue(min[i]);
            pickers[i].setMaxValue(max[i]);
            pickers[i].setValue(current.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            if (builder.type[i]) {
                row.addView(pickers[i]);
                TextView label = new TextView(context);
                label.setText(builder.labels[i]);
                row.addView(label);
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1,
                                pickers[3].getValue(), pickers[4].getValue(), pickers[5].getValue());
                        // The day wheel always runs to 31; a day past the month's end becomes its last day.
                        picked.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        clamp(picked);
                        current.setTimeInMillis(picked.getTimeInMillis());
                        builder.listener.onTimeSelect(picked.getTime(), v);
                    }
                })
                .create();
        dialog.show();
        if (builder.submitColor != 0) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        if (builder.cancelColor != 0) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    private void clamp(Calendar c) {
        if (builder.start != null && c.before(builder.start)) c.setTimeInMillis(builder.start.getTimeInMillis());
        if (builder.end != null && c.after(builder.end)) c.setTimeInMillis(builder.end.getTimeInMillis());
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};
        private Calendar date, start, end;
        private String cancelText = "取消", submitText = "确定";
        private int submitColor, cancelColor;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** Labels always sit beside their picker here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The platform NumberPicker keeps its own divider. */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        /** The platform NumberPicker keeps its own text size. */
        public Builder setContentSize(int contentSize) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** This picker is a dialog, so it needs no parent view. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
