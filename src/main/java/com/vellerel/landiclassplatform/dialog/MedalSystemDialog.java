/*
 * Runs the medal treasury dialog: setData stores the medal list, the current type and the box
 * summary, and refreshData pushes them to the wheel and header whenever the view exists. A wheel
 * click comes back through the listener callbacks into showMedal, which looks the medal up in the
 * list and swaps the right-hand page through a FragmentHelper on the child fragment manager. An
 * unknown or absent medal falls back to the introduction. selectedMedalType records which page is
 * up, and refreshData reads it to tell whether its simulated click already showed the medal.
 */
package com.vellerel.landiclassplatform.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.base.BaseDialogFragment;
import com.vellerel.landiclassplatform.entity.MedalBoxEntity;
import com.vellerel.landiclassplatform.entity.MedalsPickedEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.fragment.medal.AcquireMedalFragment;
import com.vellerel.landiclassplatform.fragment.medal.IntroduceFragment;
import com.vellerel.landiclassplatform.fragment.medal.LittleTreeFragment;
import com.vellerel.landiclassplatform.service.VoicePlayService;
import com.vellerel.landiclassplatform.tool.fragment.FragmentHelper;
import com.vellerel.landiclassplatform.tool.music.VoicePlayerUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.medalsystem.FerrisWheelView;
import com.vellerel.landiclassplatform.widgets.medalsystem.SingleFerrisWheelView;

import java.util.List;

/**
 * @Description:勋章系统的对话框（勋章宝库）
 * <p>
 * Left: the ferris wheel with one wheel per medal kind, lit when the medal is owned (five wheels
 * when there is a micro-class medal, four otherwise). Right: the page of the selected medal. The
 * small-seed medal shows its little tree; every other medal shows how it is acquired. Before any
 * medal is picked, the introduction page is shown. The header shows the medal box summary (my
 * medals, rank, description) and the tape shows the selected medal's title.
 * <p>
 * setData may be called before show; the medal given as current type is selected when the dialog
 * opens.
 */
public class MedalSystemDialog extends BaseDialogFragment implements FerrisWheelView.OnFerrisItemClickListener, View.OnClickListener {

    private static final String TAG = "MedalSystemDialog";

    private static final String TAG_INTRODUCE = "MEDAL_SYSTEM_INTRODUCE_FRAGMENT";
    private static final String TAG_LITTLE_TREE = "MEDAL_SYSTEM_LITTLE_TREE_FRAGMENT";
    private static final String TAG_ACQUIRE_MEDAL = "MEDAL_SYSTEM_ACQUIRE_MEDAL_FRAGMENT";

    /**
     * 子勋章类型（sub_medal_type）
     */
    private static final String TYPE_SMALL_SEED = "1";
    /**
     * All six values are compared as strings with each entry's sub_medal_type; "3" also decides
     * between five and four wheels.
     */
    private static final String TYPE_PREVIEW = "2";
    private static final String TYPE_MICRO_CLASS = "3";
    private static final String TYPE_HOMEWORK = "4";
    private static final String TYPE_CLASS = "5";
    private static final String TYPE_CLOSE_LOOP = "6";

    /**
     * The medal list from setData may be null, and then every lookup finds nothing and the
     * introduction shows.
     */
    private List<MedalsPickedEntity.DetailListBean> data;
    private String currentMedalType;
    private MedalBoxEntity medalBoxEntity;

    private FerrisWheelView ferrisWheelView;
    private TextView tvTape;
    private TextView tvMyMedals;
    private TextView tvRank;
    private TextView tvDescription;

    private FragmentHelper fragmentHelper;
    private IntroduceFragment introduceFragment;
    private LittleTreeFragment littleTreeFragment;
    private AcquireMedalFragment acquireMedalFragment;

    /**
     * The medal whose page is showing, null for the introduction.
     */
    private String selectedMedalType;

    public MedalSystemDialog() {
    }

    /**
     * @param data             已获得/未获得的勋章列表
     * @param currentMedalType 打开时选中的勋章（sub_medal_type），为空时显示介绍
     * @param medalBoxEntity   勋章宝库的概要
     */
    public void setData(List<MedalsPickedEntity.DetailListBean> data, String currentMedalType, MedalBoxEntity medalBoxEntity) {
        this.data = data;
        this.currentMedalType = currentMedalType;
        this.medalBoxEntity = medalBoxEntity;
        // Before the view is built, only the values are stored and initView calls refreshData
        // later. After onDestroyView the wheel is null, so a late call also only stores.
        if (ferrisWheelView != null && isAdded()) {
            refreshData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_medal_system;
    }

    @Override
    protected void dialogSpecificConfig(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void defaultConfigData() {
    }

    @Override
    protected void initView(View view) {
        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ferrisWheelView = view.findViewById(R.id.ferris_wheel_view);
        tvTape = view.findViewById(R.id.tv_tape);
        tvMyMedals = view.findViewById(R.id.tv_my_medals);
        tvRank = view.findViewById(R.id.tv_rank);
        tvDescription = view.findViewById(R.id.tv_description);

        // New pages every time the view is built: the old ones went with the old child manager.
        introduceFragment = IntroduceFragment.newInstance();
        littleTreeFragment = LittleTreeFragment.newInstance();
        acquireMedalFragment = AcquireMedalFragment.newInstance();
        // The three pages and the wheel all receive the same gainValue inherited from the base
        // dialog.
        introduceFragment.setGainValue(gainValue);
        littleTreeFragment.setGainValue(gainValue);
        acquireMedalFragment.setGainValue(gainValue);
        ArrayMap<String, BaseFragment> fragmentMap = new ArrayMap<>();
        fragmentMap.put(TAG_INTRODUCE, introduceFragment);
        fragmentMap.put(TAG_LITTLE_TREE, littleTreeFragment);
        fragmentMap.put(TAG_ACQUIRE_MEDAL, acquireMedalFragment);
        // The keys of this map are the names changeFragment takes; the pages go into
        // fl_medal_content through the child manager, so they live and die with this dialog's
        // view.
        fragmentHelper = new FragmentHelper(getChildFragmentManager(), fragmentMap);
        fragmentHelper.setFragmentLayoutRes(R.id.fl_medal_content);
        // The fresh pages show nothing yet, so no medal counts as selected.
        selectedMedalType = null;

        ferrisWheelView.setGainValue(gainValue);
        ferrisWheelView.setFragmentHelper(fragmentHelper);
        ferrisWheelView.setOnFerrisItemClickListener(this);

        // Applies any data that setData stored before the dialog was shown.
        refreshData();
    }

    /**
     * Shows the data on the wheel and the header, then selects the current medal.
     */
    private void refreshData() {
        LogUtil.i(TAG, "className:" + TAG + " methodName:refreshData\tcurrentMedalType:" + currentMedalType);
        // There are five wheels only when the list holds an entry with sub_medal_type "3"; a list
        // with types 1, 2, 4 and 5 gives four.
        ferrisWheelView.changeFerrisWheelNumber(hasMedalType(TYPE_MICRO_CLASS)
                ? FerrisWheelView.FerrisNumber.FIVE : FerrisWheelView.FerrisNumber.FOUR);
        ferrisWheelView.setFerrisWheelViewData(data);
        setMedalBox();

        String type = currentMedalType;
        SingleFerrisWheelView wheel = getWheel(type);
        // A null, empty or unknown type has no wheel, and a known type missing from the list has
        // no data; both cases show the introduction.
        if (wheel == null || findMedal(type) == null) {
            showIntroduce();
            return;
        }
        // A click lights the wheel and lands in the listener below. A wheel that is already lit
        // ignores the click, so its page is refreshed directly.
        selectedMedalType = null;
        // performClick delivers the click synchronously, so when the wheel passes it on, showMedal
        // has already set selectedMedalType by the next line; for type "4", onHomework sets "4"
        // and the check below is false.
        wheel.performClick();
        if (!type.equals(selectedMedalType)) {
            showMedal(type);
        }
    }

    private void setMedalBox() {
        // A null box blanks all three header texts rather than leaving earlier values in place.
        MedalBoxEntity box = medalBoxEntity;
        setText(tvMyMedals, box == null ? null : box.my_medals);
        setText(tvRank, box == null ? null : box.rank);
        setText(tvDescription, box == null ? null : box.description);
    }

    private void setText(TextView textView, String text) {
        // The views are null after onDestroyView, so text set after that is dropped.
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    private boolean hasMedalType(String type) {
        return findMedal(type) != null;
    }

    private MedalsPickedEntity.DetailListBean findMedal(String type) {
        // A null list or an empty type finds nothing; when several entries share a type, the first
        // non-null match wins.
        if (data == null || TextUtils.isEmpty(type)) {
            return null;
        }
        for (MedalsPickedEntity.DetailListBean bean : data) {
            if (bean != null && type.equals(bean.sub_medal_type)) {
                return bean;
            }
        }
        return null;
    }

    private SingleFerrisWheelView getWheel(String type) {
        // A null type has to return here, because a switch on a null String throws
        // NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {
            case TYPE_SMALL_SEED:
                return ferrisWheelView.getIvMedalSmallSeed();
            case TYPE_PREVIEW:
                return ferrisWheelView.getIvMedalPreview();
            case TYPE_MICRO_CLASS:
                return ferrisWheelView.getIvMedalMicroClass();
            case TYPE_HOMEWORK:
                return ferrisWheelView.getIvMedalHomework();
            case TYPE_CLASS:
                return ferrisWheelView.getIvMedalClass();
            case TYPE_CLOSE_LOOP:
                return ferrisWheelView.getIvMedalCloseLoop();
            default:
                return null;
        }
    }

    private void showIntroduce() {
        // Nothing is selected while the introduction is up, and the tape is blanked because it
        // shows a medal's title.
        selectedMedalType = null;
        if (tvTape != null) {
            tvTape.setText("");
        }
        fragmentHelper.changeFragment(TAG_INTRODUCE, R.id.fl_medal_content);
    }

    /**
     * 显示某个勋章的页面；没有这个勋章的数据时显示介绍
     */
    private void showMedal(String type) {
        MedalsPickedEntity.DetailListBean bean = findMedal(type);
        LogUtil.i(TAG, "className:" + TAG + " methodName:showMedal\ttype:" + type + "\thasData:" + (bean != null));
        // A click on a wheel whose medal is not in the list also ends up here and shows the
        // introduction.
        if (bean == null) {
            showIntroduce();
            return;
        }
        selectedMedalType = type;
        // The little tree page receives the tape view itself, so this branch sets no title on it.
        if (TYPE_SMALL_SEED.equals(type)) {
            littleTreeFragment.setMedalData(bean);
            littleTreeFragment.setTapeView(tvTape);
            fragmentHelper.changeFragment(TAG_LITTLE_TREE, R.id.fl_medal_content);
        } else {
            // The other five types share one acquire page; only its medal data and the tape title
            // change.
            acquireMedalFragment.setMedalData(bean);
            tvTape.setText(bean.title);
            fragmentHelper.changeFragment(TAG_ACQUIRE_MEDAL, R.id.fl_medal_content);
        }
    }

    /**
     * Each wheel callback maps to its fixed type and goes through showMedal, so clicks get the
     * same data lookup and introduction fallback as refreshData.
     */
    @Override
    public void onMedalSmallSeedClick() {
        showMedal(TYPE_SMALL_SEED);
    }

    @Override
    public void onMedalPreviewClick() {
        showMedal(TYPE_PREVIEW);
    }

    @Override
    public void onMedalCloseLoop() {
        showMedal(TYPE_CLOSE_LOOP);
    }

    @Override
    public void onMedalClass() {
        showMedal(TYPE_CLASS);
    }

    @Override
    public void onMedalMicroClass() {
        showMedal(TYPE_MICRO_CLASS);
    }

    @Override
    public void onHomework() {
        showMedal(TYPE_HOMEWORK);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected void resetDialogSize() {
        // window comes from the base dialog and may be null before the dialog exists; when set,
        // the dialog fills the screen.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroyView() {
        // A medal's voice may still be playing from its introduction.
        if (VoicePlayService.isPlaying()) {
            VoicePlayerUtil.getInstance().release();
        }
        // Clearing these fields makes setData stop refreshing and turns setText into a no-op for a
        // destroyed view.
        ferrisWheelView = null;
        tvTape = null;
        tvMyMedals = null;
        tvRank = null;
        tvDescription = null;
        super.onDestroyView();
    }
}
