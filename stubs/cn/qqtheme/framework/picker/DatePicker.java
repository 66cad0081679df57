// Small replacement of the AndroidPicker library cn.qqtheme.framework (not served here), written
// from the app's calls: a year/month picker shown in a Dialog (two NumberPickers and
// cancel/confirm buttons). Confirm hands the chosen year and the two-digit month ("05") to the
// listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds its year and month wheels from the platform's NumberPicker inside a plain Dialog, unlike
 * AndroidPicker, which draws its own WheelView wheels in its own popup, so the look, any styling
 * setters and the scrolling behaviour of the real library are not imitated here; only the chosen
 * year and month reach the listener.
 */
public class DatePicker {

    /** 年月选择 */
    public static final int YEAR_MONTH = 1;

    public interface OnYearMonthPickListener {
        void onDatePicked(String year, String month);
    }

    private final Activity activity;
    private int gravity = Gravity.BOTTOM;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int startYear;
    private int startMonth = 1;
    private int endYear;
    private int endMonth;
    private int selectedYear;
    private int selectedMonth;
    private OnYearMonthPickListener onYearMonthPickListener;
    private Dialog dialog;

    /** Only the year/month mode ({@link #YEAR_MONTH}) is used by the app, so mode is not read. */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar calendar = Calendar.getInstance();
        startYear = 1970;
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = endYear;
        selectedMonth = endMonth;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** 可选范围的起点；年月模式下 day 不用 */
    public void setRangeStart(int startYear, int startMonth, int startDay) {
        this.startYear = startYear;
        this.startMonth = startMonth;
    }

    /** 可选范围的终点；年月模式下 day 不用 */
    public void setRangeEnd(int endYear, int endMonth, int endDay) {
        this.endYear = endYear;
        this.endMonth = endMonth;
    }

    public void setSelectedItem(int year, int month) {
        this.selectedYear = year;
        this.selectedMonth = month;
    }

    public void setOnDatePickListener(OnYearMonthPickListener listener) {
        this.onYearMonthPickListener = listener;
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
        dialog.show();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        final NumberPicker yearPicker = new NumberPicker(activity);
        final NumberPicker monthPicker = new NumberPicker(activity);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return twoDigits(value);
            }
        });
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(Math.max(startYear, endYear));
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(clamp(selectedYear, yearPicker.getMinValue(), yearPicker.getMaxValue()));
        updateMonthRange(monthPicker, yearPicker.getValue(), selectedMonth);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMonthRange(monthPicker, newVal, monthPicker.getValue());
            }
        });

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(yearPicker);
        wheels.addView(createLabel("年"));
        wheels.addView(monthPicker);
        wheels.addView(createLabel("月"));
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedYear = yearPicker.getValue();
                selectedMonth = monthPicker.getValue();
                dialog.dismiss();
                if (onYearMonthPickListener != null) {
                    onYearMonthPickListener.onDatePicked(String.valueOf(selectedYear), twoDigits(selectedMonth));
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The first and last year of the range limit the months to the range's months. */
    private void updateMonthRange(NumberPicker monthPicker, int year, int month) {
        int min = year == startYear ? startMonth : 1;
        int max = year == endYear ? endMonth : 12;
        if (max < min) {
            max = min;
        }
        monthPicker.setMinValue(min);
        monthPicker.setMaxValue(max);
        monthPicker.setValue(clamp(month, min, max));
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return label;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
