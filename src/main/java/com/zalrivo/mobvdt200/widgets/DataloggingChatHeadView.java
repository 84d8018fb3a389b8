/*
 * Header view for a datalogging record that fills labelled fields from a DataloggingBean and
 * toggles a panel of extra details. setDataloggingValues writes every field, shows "--" for any
 * empty value, and formats the creation time in local time with the app's date pattern and locale.
 * Clicks on the expand button toggle the details in place. Clicks on the edit and back buttons go
 * to an optional DataloggingChatHeadListener and do nothing when none is set. The VIN is shown
 * twice, and the toggle decides which copy is visible.
 */
package com.zalrivo.mobvdt200.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivo.common.LanguageManager;
import com.zalrivo.mobvdt200.R;
import com.zalrivo.mobvdt200.bean.DataloggingBean;
import com.zalrivo.mobvdt200.datalogging.media.DataloggingTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataloggingChatHeadView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts false, so the first press of the expand button shows the details panel.
     */
    private boolean showMoreView = false;
    private ImageButton moreOrLessButton;
    private View moreView, spaceLine, vinLine;
    private TextView dataloggingNameText, openStatusText, timeText, vinTopText, engineText,customText, telText, mailText,
            yearText, makeText, carText, vinBottomText;
    private ImageView statusImg;

    private DataloggingChatHeadListener listener;

    public interface DataloggingChatHeadListener {
        void onPressEdit();
        void onPressBack();
    }

    public DataloggingChatHeadView(Context context) {
        this(context, null);
    }

    public DataloggingChatHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with attachToRoot true, so the layout's views become children of this view, and
        // every lookup below depends on those ids existing in that layout.
        LayoutInflater.from(context).inflate(R.layout.datalogging_char_head, this, true);

        moreView = findViewById(R.id.dataloggingMoreView);
        // The edit and back buttons are not kept as fields; their clicks are told apart by id in
        // onClick.
        findViewById(R.id.editDatalogging).setOnClickListener(this);
        findViewById(R.id.chart_back_button).setOnClickListener(this);
        moreOrLessButton = (ImageButton) findViewById(R.id.moreOrLessButton);
        moreOrLessButton.setOnClickListener(this);

        dataloggingNameText = (TextView)findViewById(R.id.dataloggingName);
        statusImg = (ImageView) findViewById(R.id.dataloggingStatusImg);
        openStatusText = (TextView)findViewById(R.id.dataloggingStatusText);
        vinTopText = (TextView) findViewById(R.id.dataloggingVin);
        timeText = (TextView)findViewById(R.id.dataloggingCreateTime);
        yearText = (TextView)findViewById(R.id.dataloggingCarYear);
        makeText = (TextView)findViewById(R.id.dataloggingCarMake);
        carText = (TextView)findViewById(R.id.dataloggingCar);
        vinBottomText = (TextView) findViewById(R.id.dataloggingCarVin);
        engineText = (TextView)findViewById(R.id.dataloggingCarEngine);
        customText = (TextView)findViewById(R.id.dataloggingCustom);
        telText = (TextView)findViewById(R.id.dataloggingTel);
        mailText = (TextView)findViewById(R.id.dataloggingMail);
        vinLine = findViewById(R.id.dataloggingVinLine);
        spaceLine = findViewById(R.id.dataloggingSpaceLine);
    }

    /**
     * curBean must be non-null; each field passes through getShowText, so null or empty values
     * appear as "--".
     */
    public void setDataloggingValues(DataloggingBean curBean){
        dataloggingNameText.setText(getShowText(curBean.getTitle()));
        // Only the exact string "0" counts as open; null or any other value shows the closed
        // label.
        boolean isOpen = "0".equals(curBean.getOpenCloseSataus());
        openStatusText.setText(isOpen ? R.string.datalogging_status_open : R.string.datalogging_status_close);
        statusImg.setImageResource(R.drawable.datalogging_open);
        vinTopText.setText("VIN:"+getShowText(curBean.getVin()));
        // The stored creation time is converted to local time first. A new formatter is built on
        // each call, so it always follows the current language settings.
        long localTime = DataloggingTimeHelper.getInstance().toLocalTime(curBean.getCreateTime());
        SimpleDateFormat format = new SimpleDateFormat(LanguageManager.getDateTimeFormat(), LanguageManager.getLocale());
        timeText.setText(getShowText(format.format(new Date(localTime))));
        yearText.setText(getShowText(curBean.getYear()));
        makeText.setText(getShowText(curBean.getMake()));
        carText.setText(getShowText(curBean.getModel()));
        // This lower VIN lives in the details panel; the VIN at the top carries a "VIN:" prefix
        // and is shown only while the panel is collapsed.
        vinBottomText.setText(getShowText(curBean.getVin()));
        engineText.setText(getShowText(curBean.getEngine()));
        customText.setText(getShowText(curBean.getShopName()));
        telText.setText(getShowText(curBean.getTel()));
        mailText.setText(getShowText(curBean.getEmail()));
    }

    public void setDataloggingChatHeadListener(DataloggingChatHeadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moreOrLessButton) {
            changeMoreViewVisible();
        } else if (id == R.id.editDatalogging) {
            editDatalogging();
        }else if (id == R.id.chart_back_button) {
            back();
        }
    }

    private void editDatalogging() {
        if (listener != null)
            listener.onPressEdit();
    }

    private void back() {
        if (listener != null)
            listener.onPressBack();
    }

    /**
     * Expanding shows the details and the spacer line and hides the top VIN row, because the VIN
     * then appears inside the details. Collapsing reverses all four changes and swaps the button
     * icon back.
     */
    private void changeMoreViewVisible() {
        showMoreView = !showMoreView;
        if (showMoreView) {
            moreView.setVisibility(View.VISIBLE);
            spaceLine.setVisibility(VISIBLE);
            moreOrLessButton.setImageResource(R.drawable.chat_expanded);
            vinLine.setVisibility(View.GONE);
            vinTopText.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.GONE);
            spaceLine.setVisibility(GONE);
            moreOrLessButton.setImageResource(R.drawable.chat_collapse);
            vinLine.setVisibility(View.VISIBLE);
            vinTopText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: null or "" gives "--", and "ABC" is returned unchanged.
     */
    private String getShowText(String text){
        return TextUtils.isEmpty(text)?"--":text;
    }
}
