/*
 * Shows material class packages as covers, optionally preceded by one header row that is a blue
 * image 160 dp tall. Tapping a cover asks the server for that package's theme list through Apis,
 * with the host activity's loading dialog shown around the request. If the list is non-empty, the
 * adapter opens the detail screen with the package and its themes. The header offset from
 * getAdditionalItemCount is applied in binding, clicks and the item count, which together map
 * adapter positions to list indexes.
 */
package com.vellerel.landiclassplatform.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.TeachingMaterialActivity;
import com.vellerel.landiclassplatform.activity.TeachingMaterialDetailActivity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialPackageThemeEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class TeachingMaterialAdapter extends RecyclerView.Adapter<TeachingMaterialAdapter.Holder> {
    /**
     * The activity serves as the context for the request, the loading dialog and the navigation,
     * so it must outlive any request it started.
     */
    private TeachingMaterialActivity teachingMaterialActivity;
    private List<TeachingMaterialClassPackageEntity.MaterialClassPackage> list;
    private boolean isNeedHeader;
    /**
     * Header rows use type 0 and cover rows use type 1; getItemViewType decides which type a
     * position has.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_MATERIAL = 1;
    private static final String TAG = "TeachingMaterialAdapter";

    public TeachingMaterialAdapter(TeachingMaterialActivity teachingMaterialActivity, List<TeachingMaterialClassPackageEntity.MaterialClassPackage> teachingMaterialPackageList) {
        this.teachingMaterialActivity = teachingMaterialActivity;
        this.list = teachingMaterialPackageList;
    }

    /**
     * This does not notify the adapter, so a change after the list is shown takes effect only
     * after the next refresh, such as setNewData.
     */
    public void setNeedHeader(boolean isNeedHeader) {
        this.isNeedHeader = isNeedHeader;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setBackgroundColor(Color.BLUE);
            // The header height is 160 dp converted to pixels, and its width fills the parent.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(160.0F)));
            return new Holder(imageView, true);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_teacher_material_cover, parent, false);
        return new Holder(view, false);
    }

    @Override
    public void onBindViewHolder(TeachingMaterialAdapter.Holder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType != VIEW_TYPE_HEADER) {
            // The header offset shifts indexes; with a header, adapter position 3 maps to list
            // index 2, and without one it maps to index 3.
            TeachingMaterialClassPackageEntity.MaterialClassPackage data = list.get(position - getAdditionalItemCount());
            holder.ivBook.setImage(data.poster);
            holder.tvBookName.setText(data.title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while isNeedHeader is true.
        if (isNeedHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_MATERIAL;
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView headerImage;
        NetworkImageView ivBook;
        TextView tvBookName;

        public Holder(View itemView, boolean isHeader) {
            super(itemView);
            if (isHeader) {
                // A header holder leaves ivBook and tvBookName null, which is safe because binding
                // and clicks skip the header type.
                headerImage = (ImageView) itemView;
            } else {
                ivBook = itemView.findViewById(R.id.iv_book);
                tvBookName = itemView.findViewById(R.id.tv_book_name);
                setBookClick(itemView);
            }
        }

        /**
         * 设置教材包的点击事件
         */
        private void setBookClick(View itemView) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    int itemViewType = TeachingMaterialAdapter.this.getItemViewType(position);
                    // Taps on the header row are ignored because of this type check.
                    if (itemViewType == VIEW_TYPE_MATERIAL) {
                        position -= getAdditionalItemCount();
                        LogUtil.i(TAG, "className:Holder methodName:onClick\tlayoutPosition:" + position);
                        TeachingMaterialClassPackageEntity.MaterialClassPackage materialClassPackage = list.get(position);
                        // 教材包中主题列表信息
                        getMaterialPackageTheme(materialClassPackage);
                    }
                }
            });
        }

        /**
         * 获取教材包中的主题列表信息
         */
        private void getMaterialPackageTheme(final TeachingMaterialClassPackageEntity.MaterialClassPackage materialClassPackage) {
            // The package id is sent as the course-set id of the theme request.
            String courseSetId = materialClassPackage.id;
            Apis.getInstance().getMaterialsByCourseSetTheme(teachingMaterialActivity, courseSetId, new AsyncHttpClientUtil.RestResponseHandler<TeachingMaterialPackageThemeEntity>() {
                @Override
                public void onSuccess(TeachingMaterialPackageThemeEntity teachingMaterialPackageThemeEntity) {
                    // A null response is only logged, so the user gets no message and stays on
                    // this screen.
                    if (teachingMaterialPackageThemeEntity == null) {
                        LogUtil.i(TAG, "className:Holder methodName: getMaterialsByCourseSetTheme onSuccess teachingMaterialPackageThemeEntity is null");
                        return;
                    }
                    ArrayList<TeachingMaterialPackageThemeEntity.MaterialPackageTheme> data = teachingMaterialPackageThemeEntity.data;
                    // A null or empty theme list shows a "no data" toast and does not navigate.
                    if (data == null || data.size() == 0) {
                        LogUtil.e(TAG, "className:Holder methodName:onSuccess data is null ");
                        ToastUtil.showLong("暂无数据");
                        return;
                    }
                    Intent intent = new Intent(teachingMaterialActivity, TeachingMaterialDetailActivity.class);
                    intent.putExtra("INTENT_COURSE_SET_DATA", materialClassPackage);
                    intent.putExtra("INTENT_PACKAGE_THEME_DATA", data);
                    teachingMaterialActivity.startActivity(intent);
                }

                @Override
                public void onStart() {
                    // The loading dialog is shown when the request starts and closed in onFinish.
                    teachingMaterialActivity.showLoadingDialog();
                    super.onStart();
                }

                @Override
                public void onFailed(BaseEntity errorEntity) {
                    super.onFailed(errorEntity);
                    // The server's error message is shown to the user as it stands, and the
                    // loading dialog is still closed in onFinish.
                    String errorMsg = errorEntity.getErrorMsg();
                    LogUtil.e(TAG, "className:Holder methodName:onFailed\terrorMsg:" + errorMsg + "\terrorCode:" + errorEntity.getErrorCode());
                    ToastUtil.showLong(errorMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    teachingMaterialActivity.closeLoadingDialog();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is the header count plus the number of packages, for example 1 + 5 = 6 with a
        // header; a null list yields just the header count.
        int headerNumber = getAdditionalItemCount();
        if (list != null) {
            return headerNumber + list.size();
        }
        return headerNumber;
    }

    /**
     * Returns 1 or 0 depending on isNeedHeader, and that value is the offset used everywhere a
     * position becomes a list index.
     */
    private int getAdditionalItemCount() {
        if (isNeedHeader) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Null data is logged and the current rows are kept; otherwise the held list is cleared and
     * refilled in place, and the whole view is refreshed.
     */
    public void setNewData(List<TeachingMaterialClassPackageEntity.MaterialClassPackage> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (data == null) {
            LogUtil.e(TAG, "className:TeachingMaterialAdapter methodName:setNewData data is null");
            return;
        }
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }
}
