/*
 * Fills the feedback-result dialog for remind types "1" and "2". It writes three labelled lines
 * for the issue, the reply and the processing time, the message and footer text, a fixed title,
 * and an action button. The button text depends on whether the notice asks for an evaluation.
 */
package com.vellerel.landiclassplatform.tool.strategy.customer.voice;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.CustomVoiceDialogEntity;
import com.vellerel.landiclassplatform.utils.span.ColorSizeStyleSpanUtil;

public class FeedbackNotificationTemplate implements CustomVoiceStyleTemplate {
    public static final String TITLE = "反馈结果通知";

    public static final String FEEDBACK_CONTENT = "反馈内容:";
    public static final String FEEDBACK_REPLY = "反馈回复:";
    public static final String PROCESS_TIME = "处理时间:";

    public static final String BTN_TEXT_EVALUATE = "立即评价";
    public static final String BTN_TEXT_DETAIL = "查看详情";

    @Override
    public void setDialogTemplate(CustomVoiceDialogDataInterface dataInterface, View view, CustomVoiceContext customVoiceContext) {
        // Throws ClassCastException for any other data type. CustomVoiceContext only calls this
        // method after checking the type.
        CustomVoiceDialogEntity voiceDialogEntity = (CustomVoiceDialogEntity) dataInterface;

        // Each line is the label followed by the value. A null field appends the text "null", for
        // example "反馈内容:null".
        String strContentOne = FEEDBACK_CONTENT + voiceDialogEntity.data.issue_body;
        // The label prefix, the black colour and 14 are passed to the span helper together with
        // the full line.
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentOne, strContentOne, FEEDBACK_CONTENT, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);

        String strContentTwo = FEEDBACK_REPLY + voiceDialogEntity.data.reply_body;
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentTwo, strContentTwo, FEEDBACK_REPLY, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);

        String strContentThree = PROCESS_TIME + voiceDialogEntity.data.process_time;
        ColorSizeStyleSpanUtil.setColor(customVoiceContext.mTvContentThree, strContentThree, PROCESS_TIME, ContextCompat.getColor(MyApplication.getInstance(), R.color.black), 14);
        CustomVoiceDialogEntity.CustomVoiceData voiceData = voiceDialogEntity.data;
        String remindType = voiceData.remind_type;
        customVoiceContext.mtvMessage.setText(voiceData.title);
        // Set explicitly to visible because IssueNotificationTemplate sets this view to GONE.
        customVoiceContext.mTvContentFour.setVisibility(View.VISIBLE);
        customVoiceContext.mTvContentFour.setText(voiceDialogEntity.data.foot_txt);
        customVoiceContext.mTvTitle.setText(TITLE);
        // Only type "2" shows the evaluate text. Type "1", or any other value, shows the detail
        // text.
        if (CustomVoiceContext.TYPE_FEEDBACK_RESULT_EVALUATE.equals(remindType)) {
            customVoiceContext.mTvOperator.setText(BTN_TEXT_EVALUATE);
        } else {
            customVoiceContext.mTvOperator.setText(BTN_TEXT_DETAIL);
        }
    }

}
