/*
 * Shows a teaching-material package: a header with a cover, a title and an introduction link, a
 * list of theme names, and the lessons of one theme. getIntentData takes the package header and
 * the theme list from the intent. modifyData turns the theme list into an ordered list of theme
 * names and a map from each theme name to its lessons, and it remembers the last lesson flagged as
 * selected. initView binds the header and both lists. setContentData then opens on the remembered
 * theme and lesson position, or on the first theme when no lesson is selected. Clicking a theme
 * calls onThemeClick, which swaps the lesson list and scrolls to that theme's selected lesson.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.TeachingMaterialDetailAdapter;
import com.vellerel.landiclassplatform.adapter.TeachingMaterialThemeAdapter;
import com.vellerel.landiclassplatform.base.BaseTeachingActivity;
import com.vellerel.landiclassplatform.dialog.TeachingMaterialIntroduceDialog;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialPackageThemeEntity;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeachingMaterialDetailActivity extends BaseTeachingActivity implements View.OnClickListener, TeachingMaterialThemeAdapter.OnThemeClickListener {

    private static final String TAG = TeachingMaterialDetailActivity.class.getSimpleName();
    //课件数据
    public static final String INTENT_COURSE_WARE = "INTENT_COURSE_WARE";
    //定义第一个位置
    public static final int INITIAL_POSITION = 0;

    private ImageView ivBack;
    private TextView tvTitleName;
    /**
     * Theme names in the order they arrive in the intent; setContentData hands this list to the
     * theme adapter.
     */
    private List<ThemeData> themeNameList = new ArrayList<>();
    /**
     * Lessons keyed by theme name. A LinkedHashMap keeps the keys in arrival order, so the key
     * index found in setContentData matches the theme's row when names are distinct. A repeated
     * theme name overwrites the earlier lessons.
     */
    private Map<String, ArrayList<MaterialPackageDetailEntity>> themeContentMap = new LinkedHashMap<>();
    private ArrayList<TeachingMaterialPackageThemeEntity.MaterialPackageTheme> materialPackageTheme;
    private NetworkImageView ivBook;
    private TextView tvBookName;
    private TextView tvIntroduce;
    /**
     * Package header read from the INTENT_COURSE_SET_DATA extra. It supplies the cover, the title
     * and the introduction text, and it is also passed to the lesson adapter.
     */
    private TeachingMaterialClassPackageEntity.MaterialClassPackage headerData;
    /**
     * Created on the first introduction click and reused after that.
     */
    private TeachingMaterialIntroduceDialog teachingMaterialIntroduceDialog;
    private RecyclerView recyclerViewTheme;
    private RecyclerView recyclerViewMaterial;
    private TeachingMaterialThemeAdapter teachingMaterialThemeAdapter;
    private TeachingMaterialDetailAdapter teachingMaterialContentAdapter;
    /**
     * Theme that holds the most recently found selected lesson. It is null until one is found, and
     * it stays unchanged when a clicked theme has no selected lesson.
     */
    private String mLastThemeName;
    /**
     * Index of the selected lesson within its theme's list, used to scroll the lesson list. It is
     * reset to 0 each time a theme is rechecked.
     */
    private int mLastContentItemPosition;

    @Override
    public void onThemeClick(String theme) {
        // A null or empty theme name is ignored, so the lessons already shown stay in place.
        if (TextUtils.isEmpty(theme)) {
            return;
        }
        //获取新选择的主题的内容
        ArrayList<MaterialPackageDetailEntity> themeContent = themeContentMap.get(theme);

        // When nothing is stored under the name, the position is not recomputed: the adapter
        // receives null, and the scroll reuses the previous position.
        if (themeContent != null) {
            //检查选择的位置
            checkNewSelectedPosition(theme, themeContent);
        }

        //刷新内容
        teachingMaterialContentAdapter.setNewData(themeContent);
        //刷新界面
        recyclerViewMaterial.scrollToPosition(mLastContentItemPosition);
    }

    /**
     * 初始化界面
     *
     * @param savedInstanceState
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        //初始化界面控件
        initView();
    }

    /**
     * Both extras are optional; a missing or differently typed value is skipped and the field
     * keeps its old value. The theme structures are rebuilt here so that they are ready when
     * initView and setContentData read them.
     */
    @Override
    protected void getIntentData(Intent intent) {
        //获取课程套餐的数据
        Serializable serializableExtra = intent.getSerializableExtra("INTENT_COURSE_SET_DATA");
        if (serializableExtra instanceof TeachingMaterialClassPackageEntity.MaterialClassPackage) {
            //集数据
            headerData = (TeachingMaterialClassPackageEntity.MaterialClassPackage) serializableExtra;
        }
        //获取课程套餐数据
        Serializable serializableExtraResourcePackageTheme = intent.getSerializableExtra("INTENT_PACKAGE_THEME_DATA");
        // The element type of the list cannot be checked at runtime, so modifyData simply reads
        // each element as a theme.
        if (serializableExtraResourcePackageTheme instanceof ArrayList) {
            //主题数据
            this.materialPackageTheme = (ArrayList<TeachingMaterialPackageThemeEntity.MaterialPackageTheme>) serializableExtraResourcePackageTheme;
            //修改数据
            modifyData();
        }
    }

    /**
     * 修改数据
     */
    private void modifyData() {
        //课程数据为空, 直接返回
        if (materialPackageTheme == null) {
            // With no theme data, the previous lists and the remembered selection are kept.
            return;
        }

        //清理主题集合
        themeNameList.clear();
        //清理主题内容集合
        themeContentMap.clear();

        // Clearing the remembered theme stops a selection from earlier data from surviving a
        // rebuild. The lesson position is not cleared here.
        mLastThemeName = null;

        //遍历课程数据
        for (TeachingMaterialPackageThemeEntity.MaterialPackageTheme item :materialPackageTheme) {
            //1.key 是  theme_name
            String theme_name = item.theme_name;

            //2.内容 直接是 MaterialPackageDetailEntity 集合
            ArrayList<MaterialPackageDetailEntity> lessons = item.lessons;

            //检查选中状态-并设置选中状态的位置和主题
            checkLessonHasSelected(theme_name, lessons);

            //添加到主题内容的集合中
            themeContentMap.put(theme_name, lessons);

            //3.主题名字的数据
            ThemeData themeData = new ThemeData(theme_name, false);
            //添加到主题名字的结合中
            themeNameList.add(themeData);
        }

    }

    /**
     * 主题数据类
     */
    public class ThemeData {
        /**
         * 主题名字
         */
        public String themeName;
        /**
         * 是否选中
         */
        public boolean isSelected;

        /**
         * modifyData creates each entry with isSelected set to false; the highlighted index
         * reaches the theme adapter separately.
         */
        public ThemeData(String themeName, boolean isSelected) {
            this.themeName = themeName;
            this.isSelected = isSelected;
        }
    }

    /**
     * 检查当前主题是否有选中的课程
     *
     * @param theme
     * @param lessons
     */
    private void checkLessonHasSelected(String theme, ArrayList<MaterialPackageDetailEntity> lessons) {
        //如果没有数据, 直接返回
        if (lessons == null || lessons.size() == 0) {
            // A theme with no lessons never sets the remembered theme or position.
            return;
        }

        //检查位置
        for (MaterialPackageDetailEntity lesson : lessons) {
            // The scan stops at the first selected lesson and hands the whole list to
            // checkNewSelectedPosition. That method resets the position to 0 and then walks every
            // lesson, so the last selected lesson in the theme wins. modifyData runs this for each
            // theme in order, so the last theme with a selection also wins. Example: theme A with
            // lesson 2 selected and theme B with lesson 1 selected leave theme B and position 1.
            if (lesson.selected) {
                checkNewSelectedPosition(theme, lessons);
                return;
            }
        }
    }

    /**
     * 检查新选择的位置
     *
     * @param lessons
     */
    private void checkNewSelectedPosition(String theme, ArrayList<MaterialPackageDetailEntity> lessons) {
        //设置默认位置
        mLastContentItemPosition = INITIAL_POSITION;

        //数据不为空
        for (int i = 0; i < lessons.size(); i++) {
            //获取每一条数据
            MaterialPackageDetailEntity materialPackageDetailEntity = lessons.get(i);
            //如果有数据选中, 就重新赋值
            if (materialPackageDetailEntity.selected) {
                //记录数据
                mLastThemeName = theme;
                //记录位置
                mLastContentItemPosition = i;
            }
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        //返回按钮
        ivBack = (ImageView) findViewById(R.id.iv_back);
        //添加点击监听
        ivBack.setOnClickListener(this);
        //标题
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        //设置标题
        tvTitleName.setText(R.string.string_teaching_material_detail);
        //书籍
        ivBook = (NetworkImageView) findViewById(R.id.iv_book);
        //书籍名字
        tvBookName = (TextView) findViewById(R.id.tv_book_name);
        //书籍简介
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        //设置书籍封面
        ivBook.setImage(headerData.poster);
        //设置书籍名称
        tvBookName.setText(headerData.title);
        //设置书籍简介显示
        tvIntroduce.setVisibility(View.VISIBLE);
        //添加点击事件
        tvIntroduce.setOnClickListener(this);
        //主题
        recyclerViewTheme = findViewById(R.id.recycler_view_theme);
        //内容
        recyclerViewMaterial = findViewById(R.id.recycler_view_material);

        //主题
        teachingMaterialThemeAdapter = new TeachingMaterialThemeAdapter();
        LinearLayoutManager linearLayoutManagerTheme = new LinearLayoutManager(this);
        recyclerViewTheme.setLayoutManager(linearLayoutManagerTheme);
        recyclerViewTheme.setAdapter(teachingMaterialThemeAdapter);
        //内容
        teachingMaterialContentAdapter = new TeachingMaterialDetailAdapter(this, null);
        // The lesson adapter starts with no items and gets the package header before
        // setContentData supplies the lessons.
        teachingMaterialContentAdapter.setHeaderData(headerData);
        LinearLayoutManager linearLayoutManagerContent = new LinearLayoutManager(this);
        recyclerViewMaterial.setLayoutManager(linearLayoutManagerContent);
        recyclerViewMaterial.setAdapter(teachingMaterialContentAdapter);

        //设置内容数据
        setContentData();
    }

    /**
     * Picks the starting theme. With no remembered theme, it shows the lessons of the first entry
     * in themeNameList and highlights index 0. Otherwise it looks up the remembered theme's
     * lessons and finds its index among the map keys; for example, keys [A, B, C] with B
     * remembered give index 1.
     */
    private void setContentData() {
        int lastSelectedTheme = 0;
        ArrayList<MaterialPackageDetailEntity> lessonsContentData;
        //刚打开时第一个主题中的内容
        if (TextUtils.isEmpty(mLastThemeName)) {
            //设置课程数据-第一个
            lessonsContentData = themeContentMap.get(themeNameList.get(0).themeName);
        } else {
            //获取最后选中位置的数据
            lessonsContentData = themeContentMap.get(mLastThemeName);

            //获取所有的主题
            ArrayList<String> allThemeName = new ArrayList<>(themeContentMap.keySet());
            //获取选中的主题在集合中的位置
            lastSelectedTheme = allThemeName.indexOf(mLastThemeName);
        }

        //设置主题数据-通过是否选择参数进行指定
        teachingMaterialThemeAdapter.setThemeData(themeNameList,lastSelectedTheme);
        //设置主题item点击事件
        teachingMaterialThemeAdapter.setOnThemeClickListener(this);
        //刷新内容
        teachingMaterialContentAdapter.setNewData(lessonsContentData);


        //主题定位
        recyclerViewTheme.scrollToPosition(lastSelectedTheme);
        //内容定位
        recyclerViewMaterial.scrollToPosition(mLastContentItemPosition);
    }

    /**
     * 点击事件完成
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only the back icon and the introduction text register this listener in initView.
        switch (view.getId()) {
            //关闭界面
            case R.id.iv_back:
                finish();
                break;
            //教材简介
            case R.id.tv_introduce:
                if (teachingMaterialIntroduceDialog == null) {
                    //教材简介界面
                    teachingMaterialIntroduceDialog = new TeachingMaterialIntroduceDialog(this);
                }

                // The dialog opens only when it is not already showing and
                // ActivityValidateUtil.isValideta accepts this activity. Its text is set after
                // show, and a null header gives an empty introduction.
                if (!teachingMaterialIntroduceDialog.isShowing() && ActivityValidateUtil.isValideta(this)) {
                    //显示界面
                    teachingMaterialIntroduceDialog.show();
                    //设置简介内容
                    teachingMaterialIntroduceDialog.setMaterialIntroduce(headerData == null ? "" : headerData.description);
                }
                break;
        }
    }

    @Override
    public int initLayout() {
        //设置布局
        return R.layout.activity_teaching_material_detail;
    }
}
