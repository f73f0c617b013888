/*
 * Shows the time, the date and, in 12-hour mode, an AM/PM label, sized from stored font sizes.
 * Construction inflates the layout, reads the 24-hour setting once and applies the sizes. The text
 * is filled when refreshTime and refreshDate are called from outside. In 12-hour mode refreshTime
 * also pads the AM/PM label once to line it up with the hour.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.caldano.lockscreentemplate.callback.TimeUpdatable;
import com.caldano.lockscreentemplate.util.DateTimeProvider;
import com.caldano.lockscreentemplate.util.DisplayUtils;
import com.caldano.lockscreentemplate.util.LockScreenSettings;
import com.caldano.lockscreentemplate.util.TimeInfo;
import com.beldezo.ios.main.util.FeedbackStorage;
import com.vera.iphone.lockscreen.R;

public class TimeDateView extends RelativeLayout implements TimeUpdatable {

    private TextViewWithFont hourText;
    private TextViewWithFont dateText;
    private TextViewWithFont ampmText;
    /**
     * use24Hour is read once during construction, so later changes to the setting are not seen by
     * this view.
     */
    private boolean use24Hour, paddingApplied = false;

    private Display display;

    public TimeDateView(Context context) {
        super(context);
        initView();
    }

    public TimeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.view_time_date, this);
        hourText = (TextViewWithFont) findViewById(R.id.v_time_date_hour_text);
        dateText = (TextViewWithFont) findViewById(R.id.v_time_date_date_text);
        ampmText = (TextViewWithFont) findViewById(R.id.v_time_date_pmam_text);
    }

    private void initView() {
        inflateViews();
        updateAmPmVisibility();
        updateTextSizes();

        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private void updateAmPmVisibility() {
        use24Hour = LockScreenSettings.is24HourFormat(getContext());
        if (use24Hour) {
            ampmText.setVisibility(GONE);
        } else {
            ampmText.setVisibility(VISIBLE);
        }
    }

    private void updateTextSizes() {

        float timeFontSize = FeedbackStorage.getTimeTextSize(getContext());
        float dateFontSize = FeedbackStorage.getDateTextSize(getContext());
        // Example: stored sizes of 100 and 30 px give 100, 30 and 20 in 24-hour mode, and 90, 27
        // and 18 in 12-hour mode, where the AM/PM size follows the reduced time size.
        float ampmFontSize = timeFontSize / 5f;

        // Depends on updateAmPmVisibility having set use24Hour first.
        if (!use24Hour) {
            timeFontSize *= 0.9f;
            dateFontSize *= 0.9f;
            ampmFontSize = timeFontSize / 5f;
        }

        hourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeFontSize);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateFontSize);
        ampmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ampmFontSize);
    }

    private void updateTimeText() {
        String time = DateTimeProvider.getTime();
        if (hourText != null) {
            hourText.setText(time);
        }
    }

    private void updateTimeAndAmPm() {
        TimeInfo timeInfo = DateTimeProvider.getTimeInfo();
        if (hourText != null) {
            hourText.setText(timeInfo.getTime());
            ampmText.setText(timeInfo.getAmPm());
        }
    }

    // aligns the AM/PM label vertically with the hour text, once
    private void applyAmPmPadding() {
        if (!paddingApplied) {
            // Each height is the measured line height minus the glyph height, which is the spare
            // space around the text. The label is pushed down by half the difference between the
            // hour's and its own. The result depends on the current text, so this runs after the
            // text is set in refreshTime.
            int ampmHeight = this.measureTextHeight(ampmText) - this.textBoundsHeight(ampmText);
            int hourHeight = this.measureTextHeight(hourText) - this.textBoundsHeight(hourText);
            ampmText.setPaddingRelative(0, hourHeight / 2 - ampmHeight / 2, 0, 0);
            paddingApplied = true;
        }
    }

    private int measureTextHeight(TextViewWithFont view) {
        // Measured with the display width as the upper bound and no height limit.
        view.measure(MeasureSpec.makeMeasureSpec(DisplayUtils.getWidth(display), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private int textBoundsHeight(TextViewWithFont view) {
        Rect textBounds = new Rect();
        view.getPaint().getTextBounds((String) view.getText(), 0, view.getText().length(), textBounds);
        return textBounds.height();
    }

    @Override
    public void refreshTime() {
        if (use24Hour) {
            updateTimeText();
        } else {
            updateTimeAndAmPm();
            applyAmPmPadding();
        }
    }

    @Override
    public void refreshDate() {
        String date = DateTimeProvider.getDate();
        if (dateText != null) {
            dateText.setText(date);
        }
    }
}
