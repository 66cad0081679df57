/*
 * Shows a list of cartoon units as rows with a round image and a title, and opens a web practice
 * page for the tapped unit. setNewData replaces the list contents and stores the token. Each row's
 * click handler later reads that token to build the page address, so setNewData should run before
 * rows are tapped. Each Holder sizes its row after layout: the height follows the row's measured
 * width and the bottom margin follows the device height. A tap then opens HomeworkActivity with
 * the address.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.entity.ListCartoonUnitEntity;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * ModuleName : landiclassplatform
 * Comment    : 动画学习适配器
 *******************************************************************************/

public class AnimationLearningAdapter extends RecyclerView.Adapter<AnimationLearningAdapter.Holder> {
    private static final String TAG = "AnimationLearningAdapte";
    private Context mContext;
    /**
     * The constructor keeps the caller's reference, and setNewData clears and refills it in place,
     * so a list passed to the constructor changes along with the adapter.
     */
    private List<ListCartoonUnitEntity.UnitSBean> mList; // 数据
    /**
     * Set only by setNewData and appended to the page address on click; it stays null until then.
     */
    private String mToken;

    public AnimationLearningAdapter(Context context, List<ListCartoonUnitEntity.UnitSBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_animation_learning, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        //将数据和控件绑定
        ListCartoonUnitEntity.UnitSBean sBean = mList.get(position);
        holder.nivHead.setAvatarResuces(sBean.entry_pic, R.drawable.shape_animation_learning_default_circle);
        holder.tvContent.setText(sBean.title);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return mList == null ? 0 : mList.size(); //返回数据总数
    }

    public void setNewData(List<ListCartoonUnitEntity.UnitSBean> list, String token) {
        mToken = token;

        // A null list leaves the current rows untouched and skips the refresh, though the token
        // above is already replaced.
        if (list == null) {
            LogUtil.e(TAG, "className:AnimationLearningAdapter methodName:setNewData list is null");
            return;
        }

        // Creates a list when the constructor was given null, so that clear and addAll have a
        // target.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        mList.clear();
        mList.addAll(list);

        // Rebinds every row, since the whole content may differ.
        notifyDataSetChanged();
    }

    public class Holder extends RecyclerView.ViewHolder {
        NetworkImageView nivHead;
        TextView tvContent;

        public Holder(@NonNull View itemView) {
            super(itemView);
            nivHead = itemView.findViewById(R.id.niv_head);
            tvContent = itemView.findViewById(R.id.tv_content);

            // Runs once per created view, so the click listener and the size change are not
            // repeated when the holder is rebound.
            resetLayout(itemView);
        }

        /**
         * 按照比例设置高度
         */
        private void resetLayout(View itemView) {
            setItemClickListener(itemView);

            //按照原比例设置高度
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // The cast relies on the row sitting in a RecyclerView, whose LayoutParams
                    // extend MarginLayoutParams.
                    ViewGroup.MarginLayoutParams mlp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                    // The product is truncated to int: for example, a width of 1000 px gives
                    // 134.85, so the height is 134 px.
                    mlp.height = (int) (itemView.getWidth() * 0.13485477178423236);
                    mlp.bottomMargin = (int) (DeviceUtil.getDeviceHeight() * 0.026041666666666668);
                    itemView.setLayoutParams(mlp);
                }
            });
        }

        private void setItemClickListener(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than at bind time, so a recycled
                    // holder opens the unit it currently shows.
                    int position = getLayoutPosition();
                    // The page address carries the stored token, the unit's parent_id as the theme
                    // and its id as the unit.
                    ListCartoonUnitEntity.UnitSBean sBean = mList.get(position);

                    //跳转H5页面
                    String webH5Url = "https://www.classroom.example/static-web/mobile/animation_practice/?token="
                            + mToken + "&theme_id=" + sBean.parent_id + "&unit_id=" + sBean.id;
                    LogUtil.i(TAG, "className:Holder methodName:onClick\ttheme_id:" + sBean.parent_id
                            + " unit_id:" + sBean.id);
                    Intent intent = new Intent(mContext, HomeworkActivity.class);
                    // Passes the address and a type of "1" to the activity as string extras.
                    intent.putExtra("INTENT_TAG_HOMEWORK_URL", webH5Url);
                    intent.putExtra("INTENT_TAG_TYPE", "1");
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
