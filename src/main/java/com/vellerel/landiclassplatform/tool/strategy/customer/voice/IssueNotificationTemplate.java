/*
 * Fills the issue-feedback dialog for remind type "0". It writes three labelled lines for the
 * reporter, the time and the description, sets a fixed title and button text, and hides the fourth
 * content line.
 */
package com.vellerel.landiclassplatform.tool.strategy.customer.voice;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.CustomVoiceDialogEntity;
import com.vellerel.landiclassplatform.utils.span.ColorSizeStyleSpanUtil;

public class IssueNotificationTemplate implements CustomVoiceStyleTemplate {

    public static final String TITLE = "问题反馈通知";

    public static final String FEEDBACK_PERSON = "反馈人:";
    public static final String FEEDBACK_TIME = "反馈时间:";
    public static final String PROBLEM_DESCRIPTION = "问题描述:";
    public static final String BTN_TEXT = "点击查看";

    @Override
    public void setDialogTemplate(CustomVoiceDialogDataInterface dataInterface, View view, CustomVoiceContext customVoiceContext) {
        // Throws ClassCastException for any other data type. CustomVoiceContext only calls this
        // method after checking the type.
        CustomVoiceDialogEntity customVoiceDialogEntity = (CustomVoiceDialogEntity) dataInterface;

        // The label is concatenated with the value, so a null student appears as "反馈人:null".
        String strContentOne = FEEDBACK_PERSON + customVoiceDialogEntity.data.student;
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentOne, strContentOne, FEEDBACK_PERSON, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);

        // The time line is filled from process_time.
        String strContentTwo = FEEDBACK_TIME + customVoiceDialogEntity.data.process_time;
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentTwo, strContentTwo, FEEDBACK_TIME, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);

        String strContentThree = PROBLEM_DESCRIPTION + customVoiceDialogEntity.data.issue_body;
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentThree, strContentThree, PROBLEM_DESCRIPTION, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);
        customVoiceContext.mTvTitle.setText(TITLE);
        customVoiceContext.mtvMessage.setText(customVoiceDialogEntity.data.title);
        customVoiceContext.mTvOperator.setText(BTN_TEXT);
        // GONE removes the footer line from the layout. FeedbackNotificationTemplate sets it back
        // to VISIBLE.
        customVoiceContext.mTvContentFour.setVisibility(View.GONE);
    }
}
