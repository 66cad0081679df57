package com.vellerel.landiclassplatform.tool.fragment;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

/**
 * Switches fragments in a shared container by tag. A container id set by the two-argument call or
 * by setFragmentLayoutRes stays in effect for later one-argument calls. Existing fragments are
 * reused, and new ones are created only when none is found.
 */
public interface IFragmentHelper {
    /**
     * 改变fragment的显示， 如果已经存在将复用之前的配置 ，如果之前的已经被销毁那么将新建fragment
     * 注意：改变fragment时使用的布局容器id（fragmentId）复用之前设置的值 如果需要更改 请同时调用 {@link IFragmentHelper#changeFragment(String, int)}
     *
     * @param tag fragment 共同标识 作用类似于 key ，根据这个 tag 去缓存页面中查找数据
     */
    Fragment changeFragment(String tag);

    /**
     * 改变fragment的显示， 如果已经存在 将复用之前的配置， 如果之前的已经被销毁那么将新建fragment
     * 注意：改变fragment时使用的布局容器id（fragmentId）{@param fragmentId} 如果需要之前的值请调用 {@link IFragmentHelper#changeFragment(String)}
     *
     * @param tag          fragment 共同标识 作用类似于 key ，根据这个 tag 去缓存页面中查找数据
     * @param fragmentId 改变fragment时使用的布局容器id（fragmentId）
     */
    Fragment changeFragment(String tag, @IdRes int fragmentId);

    /**
     * 重新设置 改变（切换）fragment时使用的共享布局容器（fragmentId）
     *
     * @param fragmentId 改变（切换）fragment时使用的共享布局容器id
     */
    void setFragmentLayoutRes(@IdRes int fragmentId);

    /**
     * 设置fragment 切换时的动画的功能
     *
     * @param enterAnimation 进入动画的资源id
     * @param exitAnimation  离去动画的资源id
     */
    void setFragmentChangeAnimation(@AnimRes int enterAnimation, @AnimRes int exitAnimation);

    /**
     * 设置动画的功能 true 表示支持动画 false 表示不支持动画 （默认支持）
     *
     * @param animationSupport 是否支持动画
     */
    void setAnimationSupport(boolean animationSupport);
}
