package com.vellerel.landiclassplatform.tool.fragment;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.Map;

/**
 * Shows one fragment at a time in a shared container. The previous fragment is hidden rather than
 * removed, so it keeps its state and is found again by tag on the next switch.
 */
public class FragmentHelper implements IFragmentHelper {
    private static final String TAG = "FragmentHelper";
    private FragmentManager fragmentManager;
    @IdRes
    private int fragmentId;
    private Fragment lastFragment;
    @AnimRes
    private int enterAnimation = R.anim.minor_fragment_fade_in;
    @AnimRes
    private int exitAnimation = R.anim.minor_fragment_fade_out;
    private FragmentTransaction trans;
    private boolean animationSupport = true;
    /**
     * This map is consulted only when fragmentManager has no fragment under the tag. After a
     * restore, the manager's existing instance wins over the map's.
     */
    private Map<String, BaseFragment> fragmentMap;

    public FragmentHelper(FragmentManager fragmentManager, Map<String, BaseFragment> fragmentMap) {
        this.fragmentManager = fragmentManager;
        this.fragmentMap = fragmentMap;
    }


    /**
     * 使用tag切换fragment ,
     * <p>
     * 1、以此tag 到缓存中去寻找fragment
     * 2、如果lastFragment==当前缓存中的fragment 则证明当前Fragment就需要展示的fragment ，不做任何处理直接返回此缓存中查询到的fragment
     * 3、如果缓存没有此fragment ，则使用tag到fragmentMap去寻找
     * 3.1、将fragmentMap查询到的fragment，添加到活动中fragmentManager 的缓存中
     * 3.2、隐藏上一个fragment
     * 3.3、将步骤3.1 查询到的fragment 展示出来
     *
     * @param tag 想要展示的fragment的tag ，后台查询时就是以此tag 去找fragment对象
     */
    @Override
    public Fragment changeFragment(String tag) {
        return changeFragment(tag, fragmentId);
    }

    /**
     * 使用tag切换fragment ,
     * <p>
     * 流程与 {@link FragmentHelper#changeFragment(String)}
     * <p>
     * 与上面方法区别：
     * 上面方法使用的共享fragment 的layout 容器id
     * 此方法在不知道应该使用哪个共享layout 容器id时使用
     * 注意：
     * 此方法如果更换容器，那么下次调用之前需要再次调用该方法或调用 {@link FragmentHelper#setFragmentLayoutRes} 方法重新设置
     *
     * @param tag          想要展示的fragment的tag ，后台查询时就是以此tag 去找fragment对象
     * @param fragmentLyId 共享的layout容器id
     */
    @Override
    public Fragment changeFragment(String tag, @IdRes int fragmentLyId) {
        LogUtil.i(TAG, "className:"+TAG+" "+"methodName:changeFragment"+"\t"+"tag:"+tag);
        // The container id is stored before the early return, so it becomes the default for later
        // one-argument calls even when nothing is switched.
        this.fragmentId = fragmentLyId;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            Fragment pending = fragmentMap.get(tag);
            // An add that has not executed yet has already given the instance its tag.
            if (pending != null && tag != null && tag.equals(pending.getTag())) {
                fragment = pending;
            }
        }
        // When the requested fragment is already showing, no transaction or animation runs. The
        // non-null check stops two missing fragments from counting as a match.
        if (lastFragment == fragment && lastFragment != null) {
            return lastFragment;
        }
        if (fragment == null) {
            fragment = fragmentMap.get(tag);
            addFragment(fragment, tag);
        } else {
            showFragment(fragment);
        }
        lastFragment = fragment;
        return fragment;
    }

    /**
     * 重新设置 改变fragment时 使用的共享布局id
     *
     * @param fragmentLyId 需要设置容器id 的资源id
     */
    @Override
    public void setFragmentLayoutRes(@IdRes int fragmentLyId) {
        this.fragmentId = fragmentLyId;
    }

    /**
     * 设置fragment 切换时的动画的功能
     *
     * @param enterAnimation 进入动画
     * @param exitAnimation  离去动画
     */
    @Override
    public void setFragmentChangeAnimation(@AnimRes int enterAnimation, @AnimRes int exitAnimation) {
        this.enterAnimation = enterAnimation;
        this.exitAnimation = exitAnimation;
    }

    /**
     * 设置是否使用动画
     *
     * animationSupport ：true 支持动画
     *                  ：false 不支持动画
     * @param animationSupport 配置动画
     */
    @Override
    public void setAnimationSupport(boolean animationSupport) {
        this.animationSupport = animationSupport;
    }

    /**
     * 将 fragment 添加到fragmentManager 管理的临时缓存中
     *
     * @param fragment 想要创建的fragment
     * @param tag      fragment的标记
     */
    private void addFragment(Fragment fragment, String tag) {
        trans = fragmentManager.beginTransaction();
        // Custom animations apply only to operations added after them, so they must be set before
        // hide and add.
        setAnimation();
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }
        trans.add(fragmentId, fragment, tag);
        // The switch is allowed after state is saved, but it may then be lost if the activity is
        // recreated.
        trans.commitAllowingStateLoss();
    }

    /**
     * 设置动画
     */
    private void setAnimation() {
        if (animationSupport) {
            trans.setCustomAnimations(enterAnimation, exitAnimation);
        }
    }

    /**
     * 展示fragment
     *
     * @param fragment 需要展示的fragment
     */
    private void showFragment(Fragment fragment) {
        trans = fragmentManager.beginTransaction();
        setAnimation();
        if (lastFragment != null) {
            trans.hide(lastFragment);
        }
        trans.show(fragment);
        trans.commitAllowingStateLoss();
    }

}
