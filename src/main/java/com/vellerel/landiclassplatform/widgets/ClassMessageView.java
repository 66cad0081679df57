/*
 * A panel where the user picks a preset message from a list and sends it. init inflates the layout
 * and wires the send and cancel buttons. Send takes the adapter's selected item, builds a student
 * class message from its content_cn and content_en through MsgFactory and sends it with
 * MsgManager. It then appends the text to the chat list given by setAdapter, hides the panel and
 * asks a hosting TeachingActivity to refresh its chat. Cancel only hides the panel.
 */
package com.vellerel.landiclassplatform.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.adapter.ClassMessageContentAdapter;
import com.vellerel.landiclassplatform.chat.ChatAdapter;
import com.vellerel.landiclassplatform.entity.ClassMsgForStudentEntity;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

public class ClassMessageView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "ClassMessageView";

    private RecyclerView mRecyclerView;
    private TextView mTvMessageContentSend;
    private TextView mTvMessageContentCancel;

    private ClassMessageContentAdapter mAdapter;
    private ChatAdapter mChatAdapter;
    private Context mContext;

    public ClassMessageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Needed for a sent message to appear in the chat list. Without it, doSendMessage still sends
     * but stops before updating the list or hiding the panel.
     */
    public void setAdapter(ChatAdapter adapter){
        mChatAdapter=adapter;
    }

    public ClassMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.mContext = context;
        // Inflating with this view as root attaches the layout's views directly to this
        // LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_class_message_content, this);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mTvMessageContentSend = view.findViewById(R.id.tv_message_send);
        mTvMessageContentCancel = view.findViewById(R.id.tv_message_cancel);
        mTvMessageContentCancel.setOnClickListener(this);
        mTvMessageContentSend.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ClassMessageContentAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so other ids never reach here.
        switch (view.getId()) {
            case R.id.tv_message_send:
                sendContentToTeacher();
                break;
            case R.id.tv_message_cancel:
                setVisibility(GONE);
                break;
        }

    }

    private void sendContentToTeacher() {
        ClassMsgForStudentEntity.ClassMsgForStudentBean selectItem = mAdapter.getSelectItem();
        // With no item selected, nothing is sent and a toast is shown.
        if (selectItem == null) {
            ToastUtil.showShort("发送的消息不能为空哦");
            return;
        }
        LogUtil.i(TAG, "ClassMessageView sendContentToTeacher\tselectItem.toString():"+selectItem.toString());
        String content_cn = selectItem.content_cn;
        String content_en = selectItem.content_en;
        LogUtil.i(TAG, "ClassMessageView sendContentToTeacher\tcontent_cn:"+content_cn+"\tcontentEN:"+content_en);
        doSendMessage(content_cn, content_en);
    }

    /**
     * 执行发送消息
     *
     * @param contentCN
     * @param contentEN
     */
    private void doSendMessage(String contentCN, String contentEN) {
        LogUtil.i(TAG, "ClassMessageView Method doSendMessage");
        // Sent before the chat-adapter check, so the message goes out even when the local list
        // cannot be updated.
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().studentSendClassMessage(contentCN, contentEN, false));

        if (mChatAdapter == null) {
            LogUtil.e(TAG, "ClassMessageView Method doSendMessage mChatAdapter is null");
            return;
        }
        // Echoes the sent text into the local chat list.
        mChatAdapter.addContent(null, true, contentCN, contentEN);
        setVisibility(GONE);
        // Any other host context gets no refresh call.
        if (mContext!=null&&mContext instanceof TeachingActivity) {
            ((TeachingActivity) mContext).refreshChatUI();
        }
    }

}
