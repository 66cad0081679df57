/*
 * Finds the dialog's text views once, then fills them through a template chosen by the data's
 * remind_type. The constructor maps type "0" to IssueNotificationTemplate and maps both "1" and
 * "2" to one shared FeedbackNotificationTemplate instance. setDialogStyle hands the data, the root
 * view and this context to the chosen template, which writes into the public TextView fields.
 */
package com.vellerel.landiclassplatform.tool.strategy.customer.voice;

import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.CustomVoiceDialogEntity;

import java.util.Map;

public class CustomVoiceContext {
    public static final String TYPE_ISSUE_FEEDBACK = "0";//问题反馈
    public static final String TYPE_FEEDBACK_RESULT = "1";//反馈结果
    public static final String TYPE_FEEDBACK_RESULT_EVALUATE = "2";//反馈结果通知-评价
    /**
     * Templates keyed by remind_type. They are stateless, so one instance can serve two keys.
     */
    public Map<String, CustomVoiceStyleTemplate> mTemplateMap;
    /**
     * The views are public so that templates can write to them directly.
     */
    public TextView mTvContentOne;
    public TextView mTvContentTwo;
    public TextView mTvContentThree;
    public TextView mTvContentFour;
    public TextView mTvOperator;
    public TextView mtvMessage;
    public TextView mTvTitle;
    private View mView;
    private CustomVoiceStyleTemplate mCustomVoice;
    private CustomVoiceDialogDataInterface mCustomVoiceDialogDataInterface;

    public CustomVoiceContext(CustomVoiceDialogDataInterface dataInterface, View view) {
        mCustomVoiceDialogDataInterface = dataInterface;
        mView = view;
        // Every id must exist in the given layout. findViewById returns null otherwise, and the
        // templates then fail when they write to that view.
        mTvContentOne = view.findViewById(R.id.tv_content_one);
        mTvContentTwo = view.findViewById(R.id.tv_content_two);
        mTvContentThree = view.findViewById(R.id.tv_content_three);
        mTvContentFour = view.findViewById(R.id.tv_content_four);
        mTvOperator = view.findViewById(R.id.tv_operator);
        mtvMessage = view.findViewById(R.id.tv_message);
        mTvTitle = view.findViewById(R.id.tv_title);
        mTemplateMap = new ArrayMap<>();
        FeedbackNotificationTemplate feedbackNotificationTemplate = new FeedbackNotificationTemplate();
        mTemplateMap.put(TYPE_ISSUE_FEEDBACK, new IssueNotificationTemplate());
        //结果通知与评价结果通知共用同一模板
        mTemplateMap.put(TYPE_FEEDBACK_RESULT, feedbackNotificationTemplate);
        mTemplateMap.put(TYPE_FEEDBACK_RESULT_EVALUATE, feedbackNotificationTemplate);
    }

    public void setDialogStyle() {
        // Nothing happens when the data is not a CustomVoiceDialogEntity, or when its remind_type
        // is null or has no mapped template.
        if (mCustomVoiceDialogDataInterface instanceof CustomVoiceDialogEntity) {
            String remindType = ((CustomVoiceDialogEntity) mCustomVoiceDialogDataInterface).data.remind_type;
            CustomVoiceStyleTemplate template = mTemplateMap.get(remindType);
            if (null != template) {
                template.setDialogTemplate(mCustomVoiceDialogDataInterface, mView, this);
            }
        }
    }
}
