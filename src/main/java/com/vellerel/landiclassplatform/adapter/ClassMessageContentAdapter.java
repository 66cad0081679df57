/*
 * Lists the class messages held by UserProfileManger as rows of text with a check icon, and lets
 * the user pick one at a time. The list is taken from the manager once, when the adapter is built.
 * Each bean's chooseStatus flag stores the selection, so anyone else holding that list sees the
 * same flags. Tapping a row's icon clears the other checked flags and refreshes those rows. It
 * then checks the tapped item and records it for getSelectItem.
 */
package com.vellerel.landiclassplatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.entity.ClassMsgForStudentEntity;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.List;

/*******************************************************************************
 * ModuleName : landiclassplatform
 * 适配器
 *******************************************************************************/
public class ClassMessageContentAdapter extends RecyclerView.Adapter<ClassMessageContentAdapter.Holder> {
    private static final String TAG = "ClassMessageContentAdapter";
    private final UserProfileManger mUserProfileManger = UserProfileManger.getInstance();
    /**
     * Fetched once when the adapter is created; the adapter never reloads it.
     */
    private final List<ClassMsgForStudentEntity.ClassMsgForStudentBean> mClassMessageList = mUserProfileManger.getClassMessageForStudent();
    /**
     * Null until the user taps an unchecked item, and never set from flags that were already true
     * in the list.
     */
    private ClassMsgForStudentEntity.ClassMsgForStudentBean selectClassMsg;

    @NonNull
    @Override
    public ClassMessageContentAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClassMessageContentAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_message_content, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClassMessageContentAdapter.Holder holder, int position) {
        ClassMsgForStudentEntity.ClassMsgForStudentBean item = mClassMessageList.get(position);
        holder.tvContent.setText(item.content_cn);
        // The icon follows the bean's flag, so rows refreshed through notifyItemChanged redraw
        // with the new state.
        holder.ivChoose.setImageResource(item.chooseStatus ? R.drawable.icon_message_check : R.drawable.icon_message_uncheck);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows; each call also logs the count.
        int drawableCount = 0;
        if (mClassMessageList != null) {
            drawableCount = mClassMessageList.size();
        }
        LogUtil.i(TAG, TAG + " getItemCount\tsize:" + drawableCount);
        return drawableCount;
    }

    /**
     * Returns the last item chosen by a tap, or null if none has been chosen since the adapter was
     * created.
     */
    public ClassMsgForStudentEntity.ClassMsgForStudentBean getSelectItem() {
        //选中的item
        return selectClassMsg;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView ivChoose;
        TextView tvContent;

        public Holder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            ivChoose = (ImageView) view.findViewById(R.id.iv_choose);
            tvContent = view.findViewById(R.id.tv_content);
            ivChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, so a recycled holder acts on the message it
                    // currently shows.
                    int position = getLayoutPosition();
                    ClassMsgForStudentEntity.ClassMsgForStudentBean item = mClassMessageList.get(position);
                    // Tapping an item that is already checked leaves the selection as it is.
                    if (item.chooseStatus) {
                        LogUtil.i(TAG, "Holder " + "Method onClick already choose");
                        return;
                    }
                    // Clears any earlier choice and redraws only the rows whose flag changed. For
                    // example, with item 2 checked and item 4 tapped, only row 2 is notified here.
                    for (int i = 0; i < mClassMessageList.size(); i++) {
                        ClassMsgForStudentEntity.ClassMsgForStudentBean entityItem = mClassMessageList.get(i);
                        if (entityItem.chooseStatus) {
                            entityItem.chooseStatus = false;
                            notifyItemChanged(i);
                        }
                    }
                    // The tapped row's icon is set directly rather than through notifyItemChanged,
                    // so its holder is not rebound.
                    ivChoose.setImageResource(R.drawable.icon_message_check);
                    item.chooseStatus = true;
                    selectClassMsg = item;
                }
            });
        }
    }
}
