/*
 * Shows the in-class chat between the teacher and the signed-in student in a RecyclerView, growing
 * only by appending through addContent. Local entries are the student's own replies; remote
 * MsgNewChatMessage entries are kept only when to_user matches the current user's id. Each row
 * shows role-prefixed Chinese text, an optional OK button and a circular avatar from the URLs
 * given to setPic. Tapping OK hides the button, appends a local OK row and sends a class message
 * through MsgManager. After each append, refreshUI asks a hosting TeachingActivity to refresh its
 * chat view.
 */
package com.vellerel.landiclassplatform.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.message.MsgNewChatMessage;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.MsgManager;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
    private static final String TAG = "ChatAdapter";
    private Context mContext;
    /**
     * The caller's list is held by reference; this adapter appends to it and notifies, so other
     * changes to it must also be notified to the adapter.
     */
    private List<ChatMessage> chatMsgList;

    /**
     * Avatar URLs stay null until setPic is called; pic_parent is stored as the student's own
     * avatar.
     */
    private String mTeacherPic;
    private String mMePic;
    /**
     * The application context is used for every string lookup, so text does not depend on which
     * context built the adapter.
     */
    private final Context mAppContext;
    private final UserProfileManger mUserProfileManager;
    /**
     * Captured once in the constructor; its id decides which incoming messages are kept, so a
     * later profile change is not seen here.
     */
    private final UserBean mUserBean;

    public ChatAdapter(Context context, List<ChatMessage> chatMsgList) {
        this.mContext = context;
        this.chatMsgList = chatMsgList;

        mAppContext = MyApplication.getInstance().getApplicationContext();
        mUserProfileManager = UserProfileManger.getInstance();
        mUserBean = mUserProfileManager.getUserBean();
    }



    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_message, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        ChatMessage chatMessage = chatMsgList.get(position);
        boolean isTeacher = chatMessage.isTeacher;

        // 显示名称
        String content_cn = chatMessage.content_cn;
        String role = isTeacher
                ? mAppContext.getString(R.string.string_teacher)
                : mAppContext.getString(R.string.string_i);
        // Only content_cn is shown; content_en is stored on the message but not rendered.
        holder.tvClassContent.setText(mAppContext.getString(R.string.string_class_content, role, content_cn));
        // measure(0, 0) measures with UNSPECIFIED specs, but getWidth returns the width from the
        // last layout pass, so the logged width is not the measured one.
        holder.tvClassContent.measure(0,0);
        int width = holder.tvClassContent.getWidth();
        LogUtil.i(TAG,"ChatAdapter onBindViewHolder\twidth:"+width);

        // 显示OK
        boolean shouldShowOk = chatMessage.isShowOk;
        // Both states are set explicitly because holders are recycled and would otherwise keep a
        // previous row's OK visibility.
        if(shouldShowOk){
            holder.tvClassContentOk.setVisibility(View.VISIBLE);
        }else{
            holder.tvClassContentOk.setVisibility(View.GONE);
        }
        // 显示头像
        if(isTeacher){
            setRoundImage(mTeacherPic, holder.ivHead);
        }else{
            setRoundImage(mMePic, holder.ivHead);
        }
    }



    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return chatMsgList == null ? 0 : chatMsgList.size();
    }

    public void addContent(MsgNewChatMessage msgNewChatMessage, boolean isLocal) {
        addContent(msgNewChatMessage, isLocal, null, null);
    }

    /**
     * Messages added through this overload are always treated as remote.
     */
    public void addContent(MsgNewChatMessage msgNewChatMessage) {
        addContent(msgNewChatMessage, false);
    }
    public void addContent(MsgNewChatMessage msgNewChatMessage, boolean isLocal, String cnContent, String enContent) {
        // 如果是本地添加
        if (isLocal){
            // The local path ignores msgNewChatMessage and adds a student row with the given texts
            // and no OK button.
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.isTeacher = false;
            chatMessage.content_cn = cnContent;
            chatMessage.content_en = enContent;
            chatMessage.isShowOk = false;

            chatMsgList.add(chatMessage);
            // The new row's index is the last one; for example, after adding to a list of 3, it is
            // 3.
            notifyItemInserted(chatMsgList.size() - 1);
            refreshUI();
            return;
        }

        // Remote messages missing the message, its data or to_user are logged and dropped without
        // changing the list.
        if (msgNewChatMessage == null) {
            LogUtil.e(TAG,"ChatAdapter Method addContent msgNewChatMessage is null");
            return;
        }
        MsgNewChatMessage.Data data = msgNewChatMessage.data;
        if (data == null) {
            LogUtil.e(TAG,"ChatAdapter Method addContent data is null");
            return;
        }
        // 只显示老师发送的，给学生的消息
        String toUser = data.to_user;
        if (TextUtils.isEmpty(toUser)) {
            LogUtil.e(TAG,"ChatAdapter Method addContent to_user is empty");
            return;
        }
        // TextUtils.equals is null-safe; messages addressed to any other user are only logged.
        if(TextUtils.equals(toUser, mUserBean.id)){
            ChatMessage chatMessage = new ChatMessage();

            // A need_reply of "1" shows OK and "0" hides it; any other value is logged and leaves
            // isShowOk at its default false.
            String needReply = data.need_reply;
            if ("0".equals(needReply)) {
                chatMessage.isShowOk = false;
            } else if ("1".equals(needReply)) {
                chatMessage.isShowOk = true;
            }else{
                LogUtil.e(TAG,"ChatAdapter addContent\tneedReply:"+needReply);
            }
            chatMessage.class_id = data.class_id;
            chatMessage.content_cn = data.content_cn;
            chatMessage.content_en = data.content_en;
            // 设置是老师发送的消息
            chatMessage.isTeacher = true;

            chatMsgList.add(chatMessage);
            notifyItemInserted(chatMsgList.size() - 1);
            refreshUI();
        }else{
            LogUtil.i(TAG,"ChatAdapter addContent teacher send to another student so not operator\ttoUser:"+toUser);
        }
    }

    /**
     * Nothing extra happens when the adapter was not built with a TeachingActivity.
     */
    private void refreshUI() {
        if (mContext instanceof TeachingActivity) {
            ((TeachingActivity)mContext).refreshChatUI();
        }
    }

    /**
     * This is an inner class so the click handlers can read chatMsgList and call addContent and
     * sendMessageToTeacher on this adapter.
     */
    class ChatHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvClassContent;
        TextView tvClassContentOk;

        public ChatHolder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_head);
            tvClassContent = (TextView) itemView.findViewById(R.id.tv_class_content);
            tvClassContentOk = (TextView) itemView.findViewById(R.id.tv_class_content_ok);
            // 添加点击事件
            tvClassContentOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because the holder may have been rebound
                    // to a different row since it was created.
                    int position = getLayoutPosition();
                    ChatMessage chatMessage = chatMsgList.get(position);
                    // 设置【OK】不可见，添加一条【OK】消息，同时发送消息给老师
                    chatMessage.isShowOk = false;
                    tvClassContentOk.setVisibility(View.GONE);
                    // The appended OK row is a local student entry, so it has no OK button of its
                    // own.
                    addContent(null, true, mAppContext.getString(R.string.string_ok_cn), mAppContext.getString(R.string.string_ok_en)) ;
                    sendMessageToTeacher();
                }
            });
            // The text listener is attached only to holders created after setOnTextClickListener;
            // holders built earlier get none.
            if (mOnTextClickListener != null) {
                tvClassContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnTextClickListener.onClick();
                    }
                });
            }
        }
    }
    /**
     * Declared after ChatHolder but read in its constructor, so it must be set before rows are
     * first created.
     */
    private OnTextClickListener mOnTextClickListener;

    public void setPic(String pic_teacher, String pic_parent) {
        this.mTeacherPic = pic_teacher;
        this.mMePic = pic_parent;
    }

    public interface OnTextClickListener{
        void onClick();
    }

    public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
        this.mOnTextClickListener = onTextClickListener;
    }

    /**
     * Sends a class message built by MsgFactory with empty content and ability and needReply set
     * to true.
     */
    private void sendMessageToTeacher() {
        String msgContent = "";
        String ability = "";
        boolean needReply = true;
        MsgManager.getInstance().sendMsg(MsgFactory.getInstance().studentSendClassMessage(msgContent, ability, needReply));
    }

    private void setRoundImage(String url, ImageView ivHead) {
        // The centre-cropped bitmap is wrapped in a circular RoundedBitmapDrawable; the default
        // avatar is used as both placeholder and error image.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .centerCrop()
                .error(R.drawable.icon_avatar_dafault)
                .placeholder(R.drawable.icon_avatar_dafault)
                .into(new BitmapImageViewTarget(ivHead) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivHead.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }


}
