/*
 * Shows upcoming classes and finished classes in two grid lists inside a scrolling page with
 * pull-to-refresh and load-more. Data requests go to a NewClassFragmentCallback presenter, and
 * results come back through waitClassResult and classHistoryResult. Those methods switch between
 * the content, placeholder and error panels. After a layout pass, the top positions of the two
 * section titles are measured, and the scroll listener uses them to pin a floating copy of the
 * upcoming title and to move the finished-class header into an overlay once it scrolls past the
 * top. Clicks on the finished and makeup tabs slide an indicator between them.
 */
package com.vellerel.landiclassplatform.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.FinishedClassAdapter;
import com.vellerel.landiclassplatform.adapter.WaitingClassAdapter;
import com.vellerel.landiclassplatform.contract.callback.NewClassFragmentCallback;
import com.vellerel.landiclassplatform.contract.presenter.NewClassFragmentPresenter;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.recyclerview.SpaceItemDecoration;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewClassFragment3 extends BaseFragment implements NewClassFragmentCallback.Callback, View.OnClickListener {

	/**
	 * 日志输出标志
	 **/
	private static final String TAG = "NewClassFragment";


	private TextView tvWaitingClass, tvClassFinish, tvClassMakeup, tvOneContent, tvPlaceholderWaitingClass, tvPlaceholderFinishedClass, tvTwoContent;
	private RelativeLayout rlFinishedClass, rlClassContent, rlFinishedPlaceholder, rlFinishedClassLoad, rlTwoContent;
	private NestedScrollView nestedScrollView;
	private FrameLayout flClassIndicator;
	private LinearLayout llClickToRefresh, llClassError;
	private RecyclerView rvWaitingClass, rvFinishedClass;
	private GridLayoutManager waitLayoutManager, finishedClassLayoutManager;
	private NewClassFragmentCallback.Presenter presenter;
	private WaitingClassAdapter waitingClassAdapter;
	private FinishedClassAdapter finishedClassAdapter;
	private ObjectAnimator translationXAnimator;
	/**
	 * Tab the indicator points at; starts on the finished-class tab.
	 */
	private boolean isInFinishedClass = true;
	/**
	 * False while an indicator slide runs; while it is false, a click on either tab starts a new
	 * slide even on the active tab.
	 */
	private boolean isIndicatorAnimationFinished = true;
	private MaterialHeader materialHeader;
	private ClassicsFooter classicsFooter;
	private SmartRefreshLayout smartRefreshLayout;
	private ImageView ivBg;
	/**
	 * Stays false until the first onResume, so that resume does not repeat the refresh that
	 * initView already started.
	 */
	private boolean isFirstResume;
	/**
	 * Pixel positions within the scroll content, filled by the one-shot layout listener in
	 * stickViewTop; all three are 0 until that layout pass has run.
	 */
	private int waitingClassTop;
	private int curriculumFinishTop;
	private int curriculumHeight;
	/**
	 * Static, so it is shared by every instance; true from onStart until onPause.
	 */
	public static boolean isClassDownload;

	@Override
	public void onStart() {
		super.onStart();
		isClassDownload = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isClassDownload = false;

	}


	public static NewClassFragment newInstance() {
		return new NewClassFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_class2, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The presenter must exist before initView, because initView ends by starting a refresh
		// whose listener calls it.
		presenter = new NewClassFragmentPresenter(mContext, this);
		initView(view);
	}

	private void initView(View view) {
		smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_root);
		materialHeader = (MaterialHeader) view.findViewById(R.id.refresh_header);
		classicsFooter = (ClassicsFooter) view.findViewById(R.id.refresh_footer);
		smartRefreshLayout.setEnableHeaderTranslationContent(true);

		ivBg = (ImageView) view.findViewById(R.id.iv_bg);
		// Glide is called only when the context passes GlideUtil's check; otherwise the background
		// image is left unset.
		if (GlideUtil.isValidContextForGlide(mContext)) {
			Glide.with(this).load(R.drawable.bg_class).into(ivBg);
		}

		tvWaitingClass = (TextView) view.findViewById(R.id.tv_waiting_class);
		tvClassFinish = (TextView) view.findViewById(R.id.tv_class_finished);
		tvClassMakeup = (TextView) view.findViewById(R.id.tv_class_makeup);
		tvClassFinish.setOnClickListener(this);
		tvClassMakeup.setOnClickListener(this);
		//标志位
		flClassIndicator = (FrameLayout) view.findViewById(R.id.fl_class_indicator);
		tvOneContent = (TextView) view.findViewById(R.id.tv_one_content);
		tvTwoContent = (TextView) view.findViewById(R.id.tv_two_content);
		rlFinishedClass = (RelativeLayout) view.findViewById(R.id.rl_finished_class);
		rlTwoContent = (RelativeLayout) view.findViewById(R.id.rl_two_content);
		rlFinishedPlaceholder = (RelativeLayout) view.findViewById(R.id.rl_finished_placeholder);
		nestedScrollView = (NestedScrollView) view.findViewById(R.id.nest_scroll_view);
		//占位符
		tvPlaceholderWaitingClass = (TextView) view.findViewById(R.id.tv_placeholder_waiting_class);
		tvPlaceholderFinishedClass = (TextView) view.findViewById(R.id.tv_placeholder_finished_class);
		//网络刷新
		llClassError = (LinearLayout) view.findViewById(R.id.ll_class_error);
		llClickToRefresh = (LinearLayout) view.findViewById(R.id.ll_click_to_refresh);
		//主界面内容
		rlClassContent = (RelativeLayout) view.findViewById(R.id.rl_class_content);
		rlFinishedClassLoad = (RelativeLayout) view.findViewById(R.id.rl_finished_class_load);
		// The retry panel asks the presenter for fresh data directly, without the download check
		// that pull-to-refresh applies.
		llClickToRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				presenter.refreshData();
			}
		});

		rvWaitingClass = (RecyclerView) view.findViewById(R.id.rv_waiting_class);
		rvFinishedClass = (RecyclerView) view.findViewById(R.id.rv_finished_class);
		// Nested scrolling is turned off on both lists so that the outer NestedScrollView does the
		// scrolling.
		rvWaitingClass.setNestedScrollingEnabled(false);
		rvFinishedClass.setNestedScrollingEnabled(false);
		rvWaitingClass.setHasFixedSize(true);
		rvFinishedClass.setHasFixedSize(true);
		ViewCompat.setNestedScrollingEnabled(rvWaitingClass, false);
		ViewCompat.setNestedScrollingEnabled(rvFinishedClass, false);
		// Grids and adapters are created here before refreshLoadData, because the results land in
		// these adapters.
		calcRVWidth();
		stickViewTop();
		refreshLoadData();
	}

	/**
	 * 计算recyclerview的列数
	 */
	private void calcRVWidth() {
		int width = ScreenUtils.widthPixels(mContext);
		int height = ScreenUtils.heightPixels(mContext);
		int gravity = ConvertUtils.dp2px(80);
		//屏幕两侧外边距
		int margin = ConvertUtils.dp2px(32);
		//两个item之间的间距
		int padding = ConvertUtils.dp2px(24);
		//待上课程的recyclerview
		calcWaitClassRecyclerView(width, gravity, margin, padding);
		//已上课程和待补课程
		calcFinishedClassAndMakeupRecyclerView(width, gravity, margin, padding);

	}

	private void calcFinishedClassAndMakeupRecyclerView(int width, int gravity, int margin, int padding) {
		float itemWidth = getResources().getDimension(R.dimen.dimen_class_finished_item_width);
		LogUtil.i(TAG, "NewClassFragment calcFinishedClassAndMakeupRecyclerView\twidth:" + width + "\titemWidth:" + itemWidth);
		// Columns are the usable width divided by one item plus its gap, truncated; e.g. width
		// 1920, gravity 160, margin 64, padding 48, itemWidth 300 gives (1920 − 160 − 128) / 348 =
		// 4.69, so 4 columns.
		int columnNum = (int) ((width - gravity - 2 * margin) / (padding + itemWidth));
		LogUtil.i(TAG, "NewClassFragment calcFinishedClassAndMakeupRecyclerView\tcolumnNum:" + columnNum);
		// GridLayoutManager needs a span count of at least 1, so the usable width must fit at
		// least one item plus padding.
		finishedClassLayoutManager = new GridLayoutManager(mContext, columnNum);
		rvFinishedClass.setLayoutManager(finishedClassLayoutManager);
		//recycler动画
		((SimpleItemAnimator) rvFinishedClass.getItemAnimator()).setSupportsChangeAnimations(false);
		// Starts with no data; classHistoryResult later fills it with setNewData on refresh or
		// addNewData on load-more.
		finishedClassAdapter = new FinishedClassAdapter(mContext, null);
		// Each grid gets its own decoration instance, built from the same padding.
		HashMap<String, Integer> itemSpaceDivider = getItemSpaceDivider(padding);
		rvFinishedClass.addItemDecoration(new SpaceItemDecoration(itemSpaceDivider));
		rvFinishedClass.setAdapter(finishedClassAdapter);
	}

	/**
	 * 待上课程的recyclerview
	 *
	 * @param width
	 * @param gravity
	 * @param margin
	 * @param padding
	 */
	private void calcWaitClassRecyclerView(int width, int gravity, int margin, int padding) {
		float itemWidth = getResources().getDimension(R.dimen.dimen_class_item_width);
		LogUtil.i(TAG, "NewClassFragment calcWaitClassRecyclerView\twidth:" + width + "\titemWidth:" + itemWidth);
		// Same formula as the finished grid but with the upcoming-class item width, so the two
		// grids can end up with different column counts.
		int columnNum = (int) ((width - gravity - 2 * margin) / (padding + itemWidth));
		LogUtil.i(TAG, "NewClassFragment calcRVWidth\tcolumnNum:" + columnNum);
		waitLayoutManager = new GridLayoutManager(mContext, columnNum);
		rvWaitingClass.setLayoutManager(waitLayoutManager);
		//recycler动画
		((SimpleItemAnimator) rvWaitingClass.getItemAnimator()).setSupportsChangeAnimations(false);
		waitingClassAdapter = new WaitingClassAdapter(mContext, null);
		HashMap<String, Integer> space_divider = getItemSpaceDivider(padding);
		rvWaitingClass.addItemDecoration(new SpaceItemDecoration(space_divider));
		rvWaitingClass.setAdapter(waitingClassAdapter);
	}

	@NonNull
	private HashMap<String, Integer> getItemSpaceDivider(int padding) {
		// Builds the key-to-size map passed to SpaceItemDecoration, with the same padding value
		// under all four keys.
		HashMap<String, Integer> space_divider = new HashMap<>();
		space_divider.put("top_decoration", padding);
		space_divider.put("bottom_decoration", padding);
		space_divider.put("left_decoration", padding);
		space_divider.put("right_decoration", padding);
		return space_divider;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skips the first resume, because initView has already started a refresh.
		if (!isFirstResume) {
			isFirstResume = true;
		} else {
			refreshLoadData();
		}
	}

	private void refreshLoadData() {
		// Starts the header refresh; the listener below is set again on every call and replaces
		// the one set before.
		autoRefresh();
		//上拉下拉刷新
		smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				// A pull while the finished-class adapter reports a download closes the header
				// with a toast instead of requesting data.
				if (finishedClassAdapter != null && finishedClassAdapter.isDownloadNow()) {
					ToastUtil.showShort(getString(R.string.string_downloading));
					smartRefreshLayout.finishRefresh();
					return;
				}
				presenter.refreshData();
			}

			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// While a download runs, the footer is closed and a toast is shown; otherwise the next
				// page of finished classes is requested.
				if (finishedClassAdapter != null && finishedClassAdapter.isDownloadNow()) {
					ToastUtil.showShort(getString(R.string.string_downloading));
					smartRefreshLayout.finishLoadMore();
					return;
				}
				presenter.loadMoreData(true);
			}
		});
	}

	/**
	 * 自动刷新
	 */
	private void autoRefresh() {
		smartRefreshLayout.autoRefresh();
	}

	private void stickViewTop() {
		// The listener removes itself on its first call, so each stickViewTop call measures the
		// title positions once, after the next layout pass.
		nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				nestedScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// 待上课程的标题 置顶
				waitingClassTop = tvWaitingClass.getTop();
				//已上课程标题 置顶
				curriculumFinishTop = rlFinishedClass.getTop();
				// 待上课程标题的高度
				curriculumHeight = tvWaitingClass.getHeight();
				LogUtil.i(TAG, "NewClassFragment onGlobalLayout\twaitingClassTop:" + waitingClassTop + "\tcurriculumFinishTop:" + curriculumFinishTop + "\tcurriculumHeight:" + curriculumHeight);
			}
		});
		// Setting the scroll listener replaces any earlier one, so repeated stickViewTop calls do
		// not stack listeners.
		nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Three zones: above the upcoming title, between it and the finished title, and
				// past the finished title. With waitingClassTop 100 and curriculumFinishTop 800,
				// scrollY 50, 400 and 900 fall into them in that order.
				if (scrollY > waitingClassTop) {
					if (scrollY > curriculumFinishTop) {
						LogUtil.i(TAG, "NewClassFragment Method onScrollChange scrollY > curriculumFinishTop" + scrollY);
						// Past the finished title, the second floating header follows the scroll
						// but stays hidden, and the real finished header is moved into the
						// overlay.
						rlTwoContent.setY(scrollY);
						rlTwoContent.setVisibility(View.INVISIBLE);
						finishedClassShow(true);
					} else {
						// The finished header goes back into its in-flow container while the
						// upcoming title is still the one pinned.
						finishedClassShow(false);
						if (scrollY + curriculumHeight > curriculumFinishTop) {
							LogUtil.i(TAG, "NewClassFragment Method onScrollChange scrollY + curriculumHeight > curriculumFinishTop" + scrollY);
							// The expression reduces to curriculumFinishTop − curriculumHeight, so
							// the pinned title stops just above the finished title and is pushed
							// up by it; e.g. finishTop 800 and height 50 put it at 750 for any
							// scrollY from 751 to 800.
							tvOneContent.setY(scrollY - (scrollY + curriculumHeight - curriculumFinishTop));
							rlTwoContent.setY(curriculumFinishTop);
							rlTwoContent.setVisibility(View.INVISIBLE);
						} else {
							LogUtil.i(TAG, "NewClassFragment Method onScrollChange scrollY + curriculumHeight < curriculumFinishTop" + scrollY);
							// Pins the floating upcoming title at the top of the viewport by
							// placing it at the current scroll offset.
							tvOneContent.setY(scrollY);
							tvOneContent.setVisibility(View.VISIBLE);
							rlTwoContent.setY(curriculumFinishTop);
							rlTwoContent.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					LogUtil.i(TAG, "NewClassFragment Method onScrollChange scrollY < waitingClassTop" + scrollY);
					// Above the upcoming title, the floating copy is parked at the title's own
					// position and hidden, so only the real title shows.
					tvOneContent.setY(waitingClassTop);
					tvOneContent.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 已上课程置顶显示
	 *
	 * @param isShow
	 */
	private void finishedClassShow(boolean isShow) {
		// Moves rlFinishedPlaceholder between the in-flow rlFinishedClass and the overlay
		// rlFinishedClassLoad. Nothing happens when the placeholder has no parent. It runs on
		// every scroll event past the upcoming title.
		ViewParent parent = rlFinishedPlaceholder.getParent();
		if (parent != null) {
			ViewGroup parent1 = (ViewGroup) parent;
			int finished_loadvisibility = rlFinishedClass.getVisibility();
			int count1 = rlFinishedClass.getChildCount();
			int finished_allvisibility = rlFinishedClassLoad.getVisibility();
			int count2 = rlFinishedClassLoad.getChildCount();

			if (isShow) {
				// Detaching comes first because an Android view can have only one parent, and
				// addView throws if it still has one.
				parent1.removeView(rlFinishedPlaceholder);
				rlFinishedClassLoad.addView(rlFinishedPlaceholder);
				rlFinishedClassLoad.setVisibility(View.VISIBLE);
			} else {
				parent1.removeView(rlFinishedPlaceholder);
				rlFinishedClass.addView(rlFinishedPlaceholder);
				rlFinishedClassLoad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void waitClassResult(ArrayList<CommonResultEntity> result, boolean isSuccess) {
		// The header is closed first, on both success and failure.
		smartRefreshLayout.finishRefresh();
		if (!isSuccess) {
			ivBg.setVisibility(View.GONE);
			llClassError.setVisibility(View.VISIBLE);
			rlClassContent.setVisibility(View.GONE);
		} else {
			ivBg.setVisibility(View.VISIBLE);
			llClassError.setVisibility(View.GONE);
			rlClassContent.setVisibility(View.VISIBLE);
			// Title positions are measured again, since list contents change where the
			// finished-class title sits.
			stickViewTop();
			// An empty result shows the placeholder and leaves the adapter's earlier items in it.
			if (result.size() == 0) {
				waitClassDataStatus(false);
			} else {
				waitClassDataStatus(true);
				waitingClassAdapter.setNewData(result);
			}
		}
	}

	private void waitClassDataStatus(boolean isShow) {
		tvPlaceholderWaitingClass.setVisibility(isShow ? View.GONE : View.VISIBLE);
		rvWaitingClass.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void finishedClassDataStatus(boolean isShow) {
		tvPlaceholderFinishedClass.setVisibility(isShow ? View.GONE : View.VISIBLE);
		rvFinishedClass.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void classHistoryResult(List<CommonResultEntity> result, boolean isSuccess, boolean isRefresh) {
		if (!isSuccess) {
			ivBg.setVisibility(View.GONE);
			llClassError.setVisibility(View.VISIBLE);
			rlClassContent.setVisibility(View.GONE);
			// A failed refresh only closes the header; a failed load-more closes the footer in the
			// no-more-data state.
			if (isRefresh) {
				smartRefreshLayout.finishRefresh();
			} else {
				smartRefreshLayout.finishLoadMoreWithNoMoreData();
			}
		} else {
			ivBg.setVisibility(View.VISIBLE);
			llClassError.setVisibility(View.GONE);
			rlClassContent.setVisibility(View.VISIBLE);
			// As in waitClassResult, the title positions are measured again after the content
			// changes.
			stickViewTop();
			int dataSize = result.size();
			LogUtil.i(TAG, "NewClassFragment classHistoryResult\tisRefresh:" + isRefresh);
			if (isRefresh) {
				smartRefreshLayout.finishRefresh();
				if (dataSize == 0) {
					finishedClassDataStatus(false);
				} else {
					finishedClassDataStatus(true);
					finishedClassAdapter.setNewData(result);
				}
			} else {
				// An empty page after loaded items marks the end of the list; an empty page with
				// nothing loaded shows the placeholder and closes the footer normally.
				if (dataSize == 0) {
					List<CommonResultEntity> finishList = finishedClassAdapter.getList();
					if (finishList != null && finishList.size() != 0) {
						smartRefreshLayout.finishLoadMoreWithNoMoreData();
					} else {
						finishedClassDataStatus(false);
						smartRefreshLayout.finishLoadMore();
					}

				} else {
					smartRefreshLayout.finishLoadMore();
					finishedClassDataStatus(true);
					// Load-more appends to the existing items, whereas a refresh replaces them
					// through setNewData.
					finishedClassAdapter.addNewData(result);
				}
			}

		}
	}

	@Override
	public void makeupClassResult(List<CommonResultEntity> result, boolean isSuccess, boolean isRefresh) {
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		int vId = v.getId();
		// The makeup tab's offset is the finished tab's width plus an 8dp gap; e.g. a 100px tab at
		// density 2 gives 100 + 16 = 116px.
		int margin = ConvertUtils.dp2px(8);
		int classFinishWidth = tvClassFinish.getWidth();
		int classCatchupWidth = classFinishWidth + margin;
		switch (vId) {
			//已上课
			case R.id.tv_class_finished: {
				// Slides the indicator from the makeup position back to 0. If a slide is still
				// running, a click restarts the slide from the far end.
				if (!isInFinishedClass || !isIndicatorAnimationFinished) {
					isInFinishedClass = true;
					translationXAnimator = ObjectAnimator.ofFloat(flClassIndicator, View.TRANSLATION_X, classCatchupWidth, 0);
					translationXAnimator.setDuration(250);
					translationXAnimator.start();
					isIndicatorAnimationFinished = false;
					translationXAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							isIndicatorAnimationFinished = true;
						}
					});
					LogUtil.i(TAG, "className:NewClassFragment methodName:onClick\t已上课");
				}
			}
			break;
			//补课
			case R.id.tv_class_makeup:
				// Mirror of the finished case: slides the indicator from 0 out to the makeup
				// offset.
				if (isInFinishedClass || !isIndicatorAnimationFinished) {
					isInFinishedClass = false;
					translationXAnimator = ObjectAnimator.ofFloat(flClassIndicator, View.TRANSLATION_X, 0, classCatchupWidth);
					translationXAnimator.setDuration(250);
					translationXAnimator.start();
					isIndicatorAnimationFinished = false;
					translationXAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							isIndicatorAnimationFinished = true;
						}
					});
					LogUtil.i(TAG, "className:NewClassFragment methodName:onClick\t待补课");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the vertical gap between the bottom of view1 and the top of view2 in screen
	 * coordinates; e.g. view1 at y 200 with height 50 and view2 at y 400 gives |250 − 400| = 150.
	 * The absolute value hides which view is lower.
	 */
	public static int getDistanceBetweenViews(View view1, View view2) {
		int[] view1Position = new int[2];
		int[] view2Position = new int[2];
		// measure(0, 0) passes UNSPECIFIED specs in both directions, so the height used is the
		// view's preferred height, not necessarily its laid-out height.
		view1.measure(0, 0);
		view1.getLocationOnScreen(view1Position); // 获取在屏幕上的绝对坐标
		view2.getLocationOnScreen(view2Position);
		int view1Y = view1.getMeasuredHeight() + view1Position[1]; // 控件1的底部
		int view2Y = view2Position[1]; // 控件2的顶部
		return Math.abs(view1Y - view2Y);
	}


}
