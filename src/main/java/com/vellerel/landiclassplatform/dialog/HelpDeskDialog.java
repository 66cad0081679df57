/*
 * A problem-report dialog: the user ticks any of seven fixed issue items and an optional "other"
 * item with free text, then commits. On commit, dataProcessing rebuilds two sets from the current
 * ticks: the selected item texts and their type codes. It then validates the input, builds a
 * semicolon-joined title and a type list, and hands both with the current user's id to the message
 * factory and manager for sending. onOtherClick shows or hides the description field as the
 * "other" item toggles. Nothing is sent and the dialog stays open when validation fails.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.widget.NestedScrollView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.message.MsgHelpDesk;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.KeyboardUtils;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.HelpDeskItemView;

import java.util.ArrayList;

/**
 * 错误反馈对话框
 */
public class HelpDeskDialog extends Dialog implements View.OnClickListener, HelpDeskItemView.OnOtherClickListener {
    private static final String TAG = "HelpDeskDialog";
    private HelpDeskItemView hdivCannotHearTeacherVoice;
    private HelpDeskItemView hdivCannotHearMyVoice;
    private HelpDeskItemView hdivCannotSeeTeacher;
    private HelpDeskItemView hdivCannotSeeMyself;
    private HelpDeskItemView hdivCannotSeeMaterial;
    private HelpDeskItemView hdivNoise;
    private HelpDeskItemView hdivStuck;
    /**
     * Holds the seven fixed items only; the "other" item is checked on its own in dataProcessing
     * because it needs the text field.
     */
    private ArrayList<HelpDeskItemView> itemViewList;
    private TextView tvCommit;
    private HelpDeskItemView hdivOther;
    private ImageView ivClose;
    private EditText etDescription;
    private NestedScrollView scrollView;

    /**
     * 要提交上去的类型
     */
    private ArraySet<Integer> typeSet;
    /**
     * 存储选中的content
     */
    private ArraySet<String> contentSet;
    /**
     * Maps each item's content text to a type code; the keys must match the strings the items
     * return from getContent for a lookup to succeed.
     */
    private ArrayMap<String, Integer> map;
    private UserProfileManger manger;
    private UserBean userBean;

    public HelpDeskDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除系统顶部的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help_desk);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The keyboard starts hidden; it is raised only when the "other" item is selected.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        initData();



    }

    private void initData() {
        typeSet = new ArraySet<>();
        contentSet = new ArraySet<>();
        manger = UserProfileManger.getInstance();
        map = new ArrayMap<>();
        // Several items share a code, so, for example, the teacher-voice, own-voice and noise
        // items all map to 1.
        map.put("听不见老师声音", 1);
        map.put("听不见自己声音", 1);
        map.put("看不到老师头像", 2);
        map.put("看不到自己头像", 2);
        map.put("上课看不到教材", 4);
        map.put("上课有回声/杂音", 1);
        map.put("视频/声音卡顿", 3);
    }

    private void initView() {
        itemViewList = new ArrayList<>();
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        scrollView = findViewById(R.id.nest_scroll_view);
        hdivCannotHearTeacherVoice = findViewById(R.id.hdiv_cannot_hear_teacher_voice);
        hdivCannotHearMyVoice = findViewById(R.id.hdiv_cannot_hear_my_voice);
        hdivCannotSeeTeacher = findViewById(R.id.hdiv_cannot_see_teacher);
        hdivCannotSeeMyself = findViewById(R.id.hdiv_cannot_see_myself);
        hdivCannotSeeMaterial = findViewById(R.id.hdiv_cannot_see_material);
        hdivNoise = findViewById(R.id.hdiv_noise);
        hdivStuck = findViewById(R.id.hdiv_stuck);
        hdivOther = findViewById(R.id.hdiv_other);
        hdivOther.setOnOtherClickListener(this);
        etDescription = findViewById(R.id.et_description);
        itemViewList.add(hdivCannotHearTeacherVoice);
        itemViewList.add(hdivCannotHearMyVoice);
        itemViewList.add(hdivCannotSeeTeacher);
        itemViewList.add(hdivCannotSeeMyself);
        itemViewList.add(hdivCannotSeeMaterial);
        itemViewList.add(hdivNoise);
        itemViewList.add(hdivStuck);

        tvCommit = findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_commit:
                dataProcessing();
                break;
            default:
                break;
        }
    }

    private void dataProcessing() {
        // Guards against a commit before initView has filled the list.
        if (itemViewList == null || itemViewList.size() == 0) {
            LogUtil.e(TAG, "HelpDeskDialog Method dataProcessing item view list is empty ");
            return;
        }
        // Both sets are cleared on every commit, so the result reflects only the current ticks and
        // not an earlier attempt.
        typeSet.clear();
        contentSet.clear();
        // Stays true only if none of the seven items is selected.
        boolean noSelect = true;
        for (HelpDeskItemView itemView : itemViewList) {
            int type = itemView.getType();
            boolean select = itemView.isSelect();
            if (select) {
                noSelect = false;
            }
            String content = itemView.getContent();
            LogUtil.i(TAG, "HelpDeskDialog dataProcessing\t" +
                    "type:" + type + "\t" +
                    "select:" + select + "\t" +
                    "content:" + content);
            // Selected items are added to contentSet by their text; duplicate texts collapse to
            // one entry.
            processingEachContent(type, select, content);
        }
        // Validation order: first at least one tick, then, if "other" is ticked, a non-empty
        // description.
        boolean otherSelect = hdivOther.isSelect();
        //如果所有的content都没有选择，并且其他选项也没有选中
        if (noSelect && !otherSelect) {
            LogUtil.i(TAG, "HelpDeskDialog dataProcessing\t not select question");
            ToastUtil.showShort("请选择您遇到的问题");
            return;
        }
        String otherContent = null;
        //如果选中其他
        if (otherSelect) {
            // Read only when "other" is selected, so otherContent stays null otherwise.
            otherContent = etDescription.getText().toString();
            if (TextUtils.isEmpty(otherContent)) {
                ToastUtil.showShort("请描述您遇到的问题");
                return;
            }
            // Code 6 marks the "other" entry and is later used to decide whether the free text
            // goes into the title.
            typeSet.add(6);
        }
        //获取类型
        for (String s : contentSet) {
            // Because typeSet is a set, items sharing a code give one entry; ticking the
            // teacher-voice and noise items yields just [1].
            Integer type = map.get(s);
            typeSet.add(type);
        }
        StringBuilder builder = new StringBuilder();
        // Each selected text is followed by ";", and the order follows the set's iteration, not
        // the order of ticking.
        for (String s : contentSet) {
            builder.append(s).append(";");
        }
        //如果存在其它
        if (typeSet.contains(6)) {
            builder.append("其它:").append(otherContent).append(";");
        }
        String title = builder.toString();
        // The set is copied into a list because the message factory takes an ArrayList.
        ArrayList<Integer> intList = new ArrayList<>(typeSet);

        MsgHelpDesk.UserBean ubean = new MsgHelpDesk.UserBean();
        // The reporter is the user currently held by the profile manager, sent as the single entry
        // of the user list.
        ubean.uid = manger.getUserBean().id;
        ubean.userType = 1;
        ArrayList<MsgHelpDesk.UserBean> beanList = new ArrayList<>();
        beanList.add(ubean);
        // The factory serializes the title, types and users into the JSON string that the message
        // manager sends.
        String json = MsgFactory.getInstance().helpDeskMsg(title, intList, beanList);
        LogUtil.i(TAG, "HelpDeskDialog dataProcessing\tjson:" + json);
        MsgManager.getInstance().sendHelpDeskMsg(json);
        // Reached only after a send; each early return above leaves the dialog open so the user
        // can correct the input.
        dismiss();
    }

    private void processingEachContent(int type, boolean select, String content) {
        // Unticked items are removed if present, so contentSet holds only items selected at this
        // commit.
        if (select) {
            contentSet.add(content);
        } else {
            //如果包含，则移除
            if (contentSet.contains(content)) {
                contentSet.remove(content);
            }
        }
    }


    @Override
    public void onOtherClick(boolean select) {
        if (select) {
            etDescription.setVisibility(View.VISIBLE);
            //滚动到底部
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    KeyboardUtils.showSoftInput(etDescription);
                }
            });
        } else {
            KeyboardUtils.hideSoftInput(etDescription);
            etDescription.setVisibility(View.GONE);
            // Clearing the text means that reselecting "other" starts empty and an old description
            // is not sent later.
            etDescription.setText("");
        }

    }
}
