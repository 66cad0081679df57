/*
 * Android screen where a student picks a lesson time with one teacher, can follow or unfollow that
 * teacher, and books the chosen time. The teacher, course-set and material ids come either from
 * Serializable intent extras or, when INTENT_CUSTOMER_VOICE is true, from a server lookup by the
 * "key" extra. Either way initialData binds the views, creates TeacherTimeAdapter and then loads
 * the teacher's slots into it. A seven-day header is rebuilt from selectDates each time slots
 * arrive. Booking runs through TeacherTimeConfirmDialog, and requestSuccess carries the result to
 * onDismiss, which leaves the screen.
 */
package com.vellerel.landiclassplatform.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.adapter.TeacherTimeAdapter;
import com.vellerel.landiclassplatform.base.BaseTeachingActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.dialog.TeacherTimeConfirmDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.MaterialPackageDetailEntity;
import com.vellerel.landiclassplatform.entity.TeachingAvailableEntity;
import com.vellerel.landiclassplatform.entity.TeachingMaterialClassPackageEntity;
import com.vellerel.landiclassplatform.entity.TeachingSlotsEntity;
import com.vellerel.landiclassplatform.entity.WebToTeacherChooseEntity;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.tool.RecyclerPositionCheckUtil;
import com.vellerel.landiclassplatform.tool.third.StatisticsOperator;
import com.vellerel.landiclassplatform.utils.ActivityValidateUtil;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.imageview.NetworkImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * className  : TeachingTimeChooseActivity
 * description: 选择时间
 */
public class TeachingTimeChooseActivity extends BaseTeachingActivity implements View.OnClickListener {
	/**
	 * selectDates formats in this zone, so the header dates and weekdays follow GMT+08:00 whatever
	 * the device zone is.
	 */
	public static final String TIME_ZONE = "GMT+08:00";
	private static final String TAG = "TeachingTimeChooseActivity";

	/**
	 * Intent extra read in getIntentData; when true the screen waits for a server lookup by "key"
	 * before building anything.
	 */
	public static final String INTENT_CUSTOMER_VOICE = "INTENT_CUSTOMER_VOICE";

	private TextView tvName;
	private TextView tvNameTitle;
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private Toolbar toolbar;
	private TextView tvOrderClass;
	private FrameLayout flTimeHeader;
	private RecyclerView mRecyclerView;
	private FlexboxLayout flexBoxLayoutTitle;
	private TextView tvCollection;
	private View viewGradient;
	private ImageView iv;
	private CardView mCardView;
	private CoordinatorLayout mCoordinatorLayout;
	private FrameLayout flCollection;
	private NetworkImageView nivHeader;

	private LinearLayoutManager mLinearLayoutManager;
	private TeacherTimeAdapter teacherTimeAdapter;
	private float nameX;                // 名称位置
	private float nameY;
	private float nameTitleX;
	private float nameTitleY;
	private String mTid;
	private TeacherTimeConfirmDialog teacherTimeConfirmDialog;

	/**
	 * 86,400,000 ms; the largest multiple used, 6 * ONE_DAY_IN_MILLIS = 518,400,000, still fits in
	 * int before it is added to the Long time.
	 */
	public static final int ONE_DAY_IN_MILLIS = (24 * 60 * 60 * 1000);

	/**
	 * Filled once when the class loads, then overwritten by setTitleFlexBoxLayoutTitle on every
	 * header rebuild so the labels track the current day.
	 */
	public static String[] titleArrays = selectDates();
	private TeachingMaterialClassPackageEntity.MaterialClassPackage courseSetInfo;
	private String mCourseSetInfoString;
	private MaterialPackageDetailEntity materialInfo;
	private String mMaterialInfoString;
	private TeachingAvailableEntity.TeachingAvailable teacherAvailableData;
	private String mNickname;
	private String mAvatar;
	private String mMainPageUrl;
	/**
	 * Holds the intended follow state; the tv_collect click flips it before the request, and
	 * FavoriteResponseHandler.onFailed flips it back.
	 */
	private boolean isCollected;
	private String mCourseSetInfoId;
	private String mMaterialInfoId;
	private String mMaterialTitle;
	private boolean mCustomerVoice;
	/**
	 * Set only by a successful booking; onDismiss reads it to decide whether to leave the screen.
	 */
	private boolean requestSuccess = false;
	int z = 0;

	/**
	 * The back button is wired in every mode. In customer-voice mode the ids and names are still
	 * unknown here, so getIntentData's callback calls initialData once the server answers.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		LogUtil.i(TAG, "className:" + TAG + " methodName:initView\t" +
				"mCustomerVoice:" + mCustomerVoice);
		findViewById(R.id.iv_back).setOnClickListener(this);
		if (mCustomerVoice) {
			// 客带期不直接请求
			return;
		}
		initialData();
	}

	/**
	 * initView() must run before requestData, because the slots callback writes into
	 * teacherTimeAdapter and flexBoxLayoutTitle, which initView() creates or looks up.
	 */
	private void initialData() {
		LogUtil.i(TAG, "className:" + TAG + " methodName:initialData");
		initView();
		autoRefresh();
		requestData();
	}

	/**
	 * Pull-to-refresh simply reloads the teacher's slots.
	 */
	@Override
	public void onSwipeRefreshLayoutRefresh() {
		requestData();
	}

	/**
	 * Slots are requested for mTid, filtered by the course-set and material ids (either may be
	 * null if its extra was absent). onFinish closes the refresh indicator after both success and
	 * failure.
	 */
	private void requestData() {
		// 调用老师的时间接口 然后放入到 recyclerView 中显示
		Apis.getInstance().getTeacherSlots(this, mTid, mCourseSetInfoId, mMaterialInfoId, new AsyncHttpClientUtil.RestResponseHandler<TeachingSlotsEntity>() {
			@Override
			public void onSuccess(TeachingSlotsEntity teachingSlotsEntity) {
				// A null body is only logged, so the list keeps whatever it showed before.
				if (teachingSlotsEntity == null) {
					LogUtil.e(TAG, "className:" + TAG + " methodName:getTeacherSlots onSuccess " +
							" teachingSlotsEntity is null");
					return;
				}
				List<TeachingSlotsEntity.Slots> data = teachingSlotsEntity.data;
				// The header is rebuilt before the adapter gets data, so the date labels are
				// computed at the same moment the slot list is shown.
				setTitleFlexBoxLayoutTitle();
				teacherTimeAdapter.setData(data);
			}

			@Override
			public void onFailed(BaseEntity entity) {
				// On failure the server's message is shown as a toast, and the list stays
				// unchanged.
				super.onFailed(entity);
				int errorCode = entity.getErrorCode();
				String errorMsg = entity.getErrorMsg();
				LogUtil.e(TAG, "className:" + TAG + " methodName:getTeacherSlots onFailed\t" +
						"errorCode:" + errorCode + "\terrorMsg:" + errorMsg);
				ToastUtil.showLong(errorMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeRefresh();
			}
		});
	}

	/**
	 * Binds the header, list and button views. Several later steps depend on this order: the
	 * adapter and layout manager must exist before scrollRecyclerViewAccordingTime reads
	 * positions, and tvCollection must be found before checkTeachersCollectionStatus draws it.
	 */
	private void initView() {
		mCardView = findViewById(R.id.card_view);
		flTimeHeader = findViewById(R.id.fl_time_header);
		tvOrderClass = findViewById(R.id.tv_order_class);
		tvOrderClass.setOnClickListener(this);
		appBarLayout = findViewById(R.id.app_bar_layout);
		collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
		toolbar = findViewById(R.id.toolbar);
		viewGradient = findViewById(R.id.view_gradient);
		mCoordinatorLayout = findViewById(R.id.coordinator_layout);
		setSupportActionBar(toolbar);
		collapsingToolbarLayout.setTitle(mNickname);
		collapsingToolbarLayout.setContentScrim(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_teaching_header_gradient));
		collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
		collapsingToolbarLayout.setExpandedTitleMarginBottom(ConvertUtils.dp2px(38));
		collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
		nivHeader = findViewById(R.id.niv_header);

		// The avatar gets a 1px-wide white border.
		nivHeader.setAvatarResucesWithBorder(mAvatar, 1f, Color.WHITE);
		nivHeader.setOnClickListener(this);
		flCollection = findViewById(R.id.fl_collection);
		setCollectionPosition();
		setAppBarLayoutOffsetChangeListener();

		mRecyclerView = findViewById(R.id.recycler_view);
		teacherTimeAdapter = new TeacherTimeAdapter(this);
		mLinearLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setAdapter(teacherTimeAdapter);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		// Only registers a one-shot layout listener here; the scroll itself happens after the
		// first layout pass.
		scrollRecyclerViewAccordingTime();
		tvCollection = findViewById(R.id.tv_collect);
		tvCollection.setOnClickListener(this);
		flexBoxLayoutTitle = findViewById(R.id.flex_box_layout_title);

		setTitleFlexBoxLayoutTitle();
		// 调整下拉刷新view
		swipeRefreshLayout.setProgressViewOffset(
				false,
				swipeRefreshLayout.getProgressViewStartOffset(),
				swipeRefreshLayout.getProgressViewEndOffset() + ConvertUtils.dp2px(48));
		checkTeachersCollectionStatus();
	}

	/**
	 * 根据当前时间滚动到对应时间段
	 */
	private void scrollRecyclerViewAccordingTime() {
		TimeUtil.getHourOfToday();
		// The listener removes itself on its first call, so the scroll-and-collapse runs once
		// rather than on every later layout.
		appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// 获取到高度
				int appBarLayoutHeight = appBarLayout.getHeight();
				int flTimeHeaderHeight = flTimeHeader.getHeight();
				toolbar.getHeight();
				// 根据完全可见的 item 以及 appBarLayout 的高度计算需要滚动到的位置
				int firstPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
				int lastPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
				View itemView = mLinearLayoutManager.findViewByPosition(firstPosition);
				// With no fully visible row yet (for example, before any slots are loaded) there
				// is nothing to measure, so no scroll is done.
				if (itemView == null) {
					return;
				}
				// Row pitch is taken as the row height plus 20dp. For example, a 100px row at
				// density 3 gives 100 + 60 = 160px.
				float result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
				int viewHeight = (int) (itemView.getHeight() + result);
				LogUtil.i(TAG, TAG + ">>>" + "appBarLayoutHeight:" + appBarLayoutHeight + "\t" +
						"flTimeHeaderHeight:" + flTimeHeaderHeight + "\t" +
						"firstPosition:" + firstPosition + "\t" +
						"lastPosition:" + lastPosition );
				LogUtil.i(TAG, TAG + ">>>" + "viewHeight:" + viewHeight);

				// Subtracts the number of rows the app bar covers. With a 480px app bar and a
				// 160px pitch that is 3 rows, so a last visible position of 10 becomes 7.
				int realLastPosition = lastPosition - (appBarLayoutHeight / (viewHeight));
				LogUtil.i(TAG, TAG + ">>>" + "realLastPosition:" + realLastPosition);
				int position = RecyclerPositionCheckUtil.recyclerTimePositionCheck(firstPosition, lastPosition, realLastPosition);
				LogUtil.i(TAG, "className:" + TAG + " methodName:" +
						"onGlobalLayout\t" +
						"position:" + position);
				// When the checked position is 0, the list is not moved and the app bar stays
				// expanded.
				if (position == 0) {
					return;
				}
				mLinearLayoutManager.scrollToPosition(position);
				// The app bar is collapsed together with the scroll.
				appBarLayout.setExpanded(false);
			}
		});
	}

	private void checkTeachersCollectionStatus() {
		setCollectionStatus();
	}

	/**
	 * 设置监听事件
	 */
	private void setAppBarLayoutOffsetChangeListener() {
		// The offset runs from 0 (fully expanded) down to -totalScrollRange (fully collapsed), so
		// fraction runs from 0 to -1. With a range of 300 and an offset of -150, fraction is -0.5
		// and the gradient alpha is 0.5.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
				int totalScrollRange = appBarLayout.getTotalScrollRange();
				double fraction = (offset * 1.0) / totalScrollRange;
				// Only at full collapse does the gradient view switch to a flat colour; at every
				// other offset it shows the gradient drawable.
				if (Math.abs(fraction) == 1.0) {
					// 渐变隐藏
					viewGradient.setBackgroundColor(Color.parseColor("#f7f7f7"));
				} else {
					// 滑动显示
					viewGradient.setBackground(ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_teaching_header_gradient));
				}
				viewGradient.setAlpha((float) (1 - Math.abs(fraction)));

				// Pull-to-refresh is enabled only while the app bar is fully expanded, so a
				// downward drag first opens the header before it can trigger a refresh.
				if (swipeRefreshLayout != null) {
					if (offset >= 0) {
						swipeRefreshLayout.setEnabled(true);
					} else {
						swipeRefreshLayout.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Posted so it runs after layout, when nivHeader.getTop() holds a measured value; the
	 * collection frame's top margin is then set to match the avatar's top.
	 */
	private void setCollectionPosition() {
		nivHeader.post(new Runnable() {
			@Override
			public void run() {
				int top = nivHeader.getTop();
				CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) flCollection
						.getLayoutParams();
				layoutParams.topMargin = top;
				flCollection.setLayoutParams(layoutParams);
			}
		});
	}

	/**
	 * Each LinearLayout child of the flex box takes the next selectDates entry, split as "date
	 * weekday". The day number from the date goes to child 0 and the weekday to child 1, except
	 * that the first entry is labelled "今天". Non-LinearLayout children are skipped without using
	 * up a date, so there must be at most seven LinearLayout children.
	 */
	private void setTitleFlexBoxLayoutTitle() {
		int childCount = flexBoxLayoutTitle.getChildCount();
		titleArrays = selectDates();
		LogUtil.i(TAG, "className:" + TAG + " methodName:setTitleFlexBoxLayoutTitle\t" +
				"title:" + Arrays.toString(titleArrays));
		for (int i = 0,selectDatePos = 0; i < childCount; i++) {
			View view = flexBoxLayoutTitle.getChildAt(i);
			if (view instanceof LinearLayout) {
				String date = titleArrays[selectDatePos].split(" ")[0];
				String dayOfWeek = titleArrays[selectDatePos].split(" ")[1];
				String monthInDate = date.split("-")[1];
				String dayInDate = date.split("-")[2];
				LinearLayout linearLayout = (LinearLayout) view;
				TextView tvContent = (TextView) linearLayout.getChildAt(0);
				TextView tvTitle = (TextView) linearLayout.getChildAt(1);
				if (selectDatePos == 0) {
					tvTitle.setText("今天");
				} else {
					tvTitle.setText(dayOfWeek);
				}
				tvContent.setText(dayInDate);
				selectDatePos ++;
			}
		}
	}

	@Override
	public int initLayout() {
		return R.layout.activity_teaching_time_choose;
	}

	/**
	 * Has two sources. In customer-voice mode only the "key" lookup is started and the method
	 * returns. Otherwise up to three Serializable extras supply the ids, titles and teacher
	 * details.
	 */
	@Override
	protected void getIntentData(Intent intent) {
		mCustomerVoice = intent.getBooleanExtra(INTENT_CUSTOMER_VOICE, false);
		String key = intent.getStringExtra("key");
		if (mCustomerVoice) {
			// 通过 key 值调用接口重新获取数据
			Apis.getInstance().getWebToTeacherChoose(this, key, new AsyncHttpClientUtil.RestResponseHandler<WebToTeacherChooseEntity>() {
				@Override
				public void onSuccess(WebToTeacherChooseEntity webToTeacherChooseEntity) {
					LogUtil.i(TAG, "className:" + TAG + " methodName:onSuccess");
					if (webToTeacherChooseEntity != null) {
						WebToTeacherChooseEntity.WebToTeacherChooseData webToTeacherChooseData = webToTeacherChooseEntity.data;
						if (webToTeacherChooseData != null) {
							TeachingTimeChooseActivity.this.mTid = webToTeacherChooseData.tid;
							TeachingTimeChooseActivity.this.mAvatar = webToTeacherChooseEntity.data.avatar;
							TeachingTimeChooseActivity.this.mCourseSetInfoId = webToTeacherChooseEntity.data.coursesetID;
							TeachingTimeChooseActivity.this.mMaterialInfoId = webToTeacherChooseEntity.data.mid;
							TeachingTimeChooseActivity.this.mMaterialTitle = webToTeacherChooseEntity.data.mtitle;
							TeachingTimeChooseActivity.this.mNickname = webToTeacherChooseEntity.data.nickname;
							TeachingTimeChooseActivity.this.mMainPageUrl = webToTeacherChooseEntity.data.main_page_url;
							TeachingTimeChooseActivity.this.isCollected = webToTeacherChooseEntity.data.isFavourite;
							initialData();
							return;
						}
					}

					// 存在异常
					LogUtil.e(TAG, "className:" + TAG + " methodName:onSuccess");
				}
			});
			return;
		}

		// Each extra is optional; the instanceof checks leave the matching fields null when an
		// extra is missing or of another type.
		Serializable courseSetInfoExtra = intent.getSerializableExtra("INTENT_COURSE_SET_INFO");
		if (courseSetInfoExtra instanceof TeachingMaterialClassPackageEntity.MaterialClassPackage) {
			courseSetInfo = (TeachingMaterialClassPackageEntity.MaterialClassPackage) courseSetInfoExtra;
			mCourseSetInfoId = courseSetInfo.id;
			mCourseSetInfoString = courseSetInfo.toString();
			LogUtil.i(TAG, "className:" + TAG + " methodName:getIntentData\t" +
					"courseSetInfoString" + ":" + mCourseSetInfoString);
		}

		Serializable materialInfoExtra = intent.getSerializableExtra("INTENT_MATERIAL_INFO");
		if (materialInfoExtra instanceof MaterialPackageDetailEntity) {
			materialInfo = (MaterialPackageDetailEntity) materialInfoExtra;
			mMaterialInfoId = materialInfo.id;
			mMaterialTitle = materialInfo.title;
			mMaterialInfoString = materialInfo.toString();
			LogUtil.i(TAG, "className:" + TAG + " methodName:getIntentData\t" +
					"materialInfoString" + ":" + mMaterialInfoString);
		}
		Serializable teacherInfoExtra = intent.getSerializableExtra("INTENT_TEACHER_INFO");
		if (teacherInfoExtra instanceof TeachingAvailableEntity.TeachingAvailable) {
			// 提取 teacher 数据
			teacherAvailableData = (TeachingAvailableEntity.TeachingAvailable) teacherInfoExtra;
			mAvatar = teacherAvailableData.avatar;
			mNickname = teacherAvailableData.nickname;
			mMainPageUrl = teacherAvailableData.main_page_url;
			mTid = teacherAvailableData.tid;
			isCollected = teacherAvailableData.isFavourite;
			LogUtil.i(TAG, "className:" + TAG + " methodName:getIntentData\t" +
					"avatar:" + mAvatar + "\t" +
					"nickname:" + mNickname + "\t" +
					"tid:" + mTid);
		}
	}

	/**
	 * Returns seven "yyyy-MM-dd EE" strings for today and the next six days, each built by adding
	 * whole 24-hour steps to the current time in GMT+08:00. The weekday text comes from the
	 * default locale.
	 */
	public static String[] selectDates() {
		Long now = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd EE");
		formatter.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
		SimpleDateFormat hour = new SimpleDateFormat("H");
		hour.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

		String dateNow = formatter.format(now);

		Long tomorrow = now + ONE_DAY_IN_MILLIS;
		String dateTomorrow = formatter.format(tomorrow);

		Long after2Day = now + 2 * ONE_DAY_IN_MILLIS;
		String dateAfter2Day = formatter.format(after2Day);

		Long after3Day = now + 3 * ONE_DAY_IN_MILLIS;
		String dateAfter3Day = formatter.format(after3Day);

		Long after4Day = now + 4 * ONE_DAY_IN_MILLIS;
		String dateAfter4Day = formatter.format(after4Day);

		Long after5Day = now + 5 * ONE_DAY_IN_MILLIS;
		String dateAfter5Day = formatter.format(after5Day);

		Long after6Day = now + 6 * ONE_DAY_IN_MILLIS;
		String dateAfter6Day = formatter.format(after6Day);

		String[] dates = new String[7];
		dates[0] = dateNow;
		dates[1] = dateTomorrow;
		dates[2] = dateAfter2Day;
		dates[3] = dateAfter3Day;
		dates[4] = dateAfter4Day;
		dates[5] = dateAfter5Day;
		dates[6] = dateAfter6Day;
		return dates;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.niv_header:
				// Without a homepage URL the avatar click does nothing: no tracking event and no
				// page.
				if (TextUtils.isEmpty(mMainPageUrl)) {
					LogUtil.i(TAG, "className:" + TAG + " methodName:onClick" +
							" teacherAvailableData is null");
					return;
				}
				// 埋点
				StatisticsOperator.getInstance().getDefault().vellerel1V1TeacherDetailClickTime(this);
				// 老师详情h5页面
				WebActivity.startWebActivity(this, mMainPageUrl, "老师详情");
				break;
			case R.id.tv_collect:
				// isRequesting is raised and cleared by FavoriteResponseHandler's onStart and
				// onFinish, so repeated taps cannot fire overlapping follow requests.
				if (isRequesting) {
					// 请求接口过程中 不接受任何点击事件
					return;
				}
				// The button changes at once, before the server answers; requestCollectionData
				// then picks add or delete from the new value.
				isCollected = !isCollected;
				setCollectionStatus();
				requestCollectionData();
				break;
			case R.id.tv_order_class:
				if (ActivityValidateUtil.isValideta(this)) {
					// 订课
					// 获取到用户选中的时间 进行订课
					String[] selectedValue = teacherTimeAdapter.getSelectedValue();
					// A null value means no slot was chosen, so the dialog is not opened.
					if (selectedValue == null) {
						LogUtil.e(TAG, "className:" + TAG + " methodName:" +
								"tv_order_class onClick selectedValue is null student choose no time");
						ToastUtil.showLong("请选择课程时间哦");
						return;
					}
					// 显示弹窗 -- 取消提交时间
					if (teacherTimeConfirmDialog == null) {
						teacherTimeConfirmDialog = new TeacherTimeConfirmDialog(this);
					}
					if (!teacherTimeConfirmDialog.isShowing()) {
						teacherTimeConfirmDialog.show();
					}
					teacherTimeConfirmDialog.setData(mMaterialTitle, mNickname , selectedValue);
					teacherTimeConfirmDialog.setOnSubmitClickListener(new TeacherTimeConfirmDialog.OnSubmitClickListener() {
						@Override
						public void onSubmitClick(String selectTime) {
							doSubmitTeachingClass(selectTime);
						}
					});

				}
				break;
			default:
				break;
		}
	}

	private boolean isRequesting;

	/**
	 * Shared handler for both add and delete follow requests; it tracks the in-flight flag and
	 * undoes the toggle on failure.
	 */
	class FavoriteResponseHandler extends AsyncHttpClientUtil.RestResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			isRequesting = true;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			isRequesting = false;
		}

		@Override
		public void onSuccess(BaseEntity entity) {
			// isCollected already holds the new state here, so true means a follow succeeded and
			// false means an unfollow succeeded.
			ToastUtil.showLong(isCollected ?
					getString(R.string.string_collection_teacher_successful) :
					getString(R.string.string_collection_teacher_not_successful));
			LogUtil.i(TAG, "className:" + "FavoriteResponseHandler" +
					" methodName:onSuccess");
		}

		@Override
		public void onFailed(BaseEntity entity) {
			super.onFailed(entity);
			String errorMsg = entity.getErrorMsg();
			int errorCode = entity.getErrorCode();
			ToastUtil.showLong(errorMsg);
			LogUtil.e(TAG, "className:" + "'FavoriteResponseHandler'" +
					" methodName:onFailed\t" +
					"errorMsg:" + errorMsg + "\t" +
					"errorCode:" + errorCode);
			// 恢复状态
			isCollected = !isCollected;
			setCollectionStatus();
		}

	}

	/**
	 * Must run after isCollected has been toggled: true calls addFavourite and false calls
	 * deleteFavourite, both for mTid.
	 */
	private void requestCollectionData() {
		ApisInterface apisInterface = Apis.getInstance();
		FavoriteResponseHandler favoriteResponseHandler = new FavoriteResponseHandler();
		if (isCollected) {
			// 收藏
			apisInterface.addFavourite(this, mTid, favoriteResponseHandler);
		} else {
			// 取消收藏
			apisInterface.deleteFavourite(this, mTid, favoriteResponseHandler);
		}
	}

	/**
	 * 改变收藏按钮的状态
	 */
	private void setCollectionStatus() {
		if (isCollected) {
			// 已收藏
			Drawable drawable = ContextCompat
					.getDrawable(this, R.drawable.icon_teacher_collection);
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(
					drawable,
					null,
					null,
					null);
			tvCollection.setText(R.string.string_teacher_concerned);
		} else {
			Drawable drawable = ContextCompat
					.getDrawable(this, R.drawable.icon_teacher_collection_not);
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(
					drawable,
					null,
					null,
					null);
			tvCollection.setText(R.string.string_teacher_concern);
		}
	}

	/**
	 * Books selectTime with the current teacher, material and course set, with a loading dialog
	 * shown from onStart to onFinish. Success only sets requestSuccess; leaving the screen waits
	 * until a dialog is dismissed.
	 */
	private void doSubmitTeachingClass(String selectTime) {
		// 根据选中的时间 进行订课请求
		LogUtil.i(TAG, "className:" + TAG + " methodName:"
				+ "doSubmitTeachingClass");
		Apis.getInstance().teachingClassSubmit(this, mTid, selectTime, mMaterialInfoId, 
				mCourseSetInfoId, new AsyncHttpClientUtil.RestResponseHandler<BaseEntity>() {
			@Override
			public void onSuccess(BaseEntity baseEntity) {
				// 订课成功
				LogUtil.i(TAG, "className:" + TAG + " methodName:" +
						"onSuccess teachingClassSubmit");
				// 弹窗关闭时据此返回
				requestSuccess = true;
			}

			@Override
			public void onFailed(BaseEntity entity) {
				super.onFailed(entity);
				// 订课失败
				int errorCode = entity.getErrorCode();
				String errorMsg = entity.getErrorMsg();
				LogUtil.e(TAG, "className:" + TAG + " methodName:"
						+ "teachingClassSubmit onFailed\t"
						+ "errorCode:" + errorCode + "\terrorMsg:" + errorMsg);
				// On failure the server's message is shown as a toast, and requestSuccess stays
				// false so the screen remains open.
				ToastUtil.showLong(errorMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.i(TAG, "className:" + TAG + " methodName:" +
						"doSubmitTeachingClass onStart");
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LogUtil.i(TAG, "className:" + TAG + " methodName:" +
						"doSubmitTeachingClass onFinish");
				closeLoadingDialog();
			}
		});
	}

	/**
	 * Enables the order button when isSelect is true and disables it otherwise.
	 */
	public void setOrderClassButtonStatus(boolean isSelect) {
		tvOrderClass.setEnabled(isSelect);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		LogUtil.i(TAG, "className:" + TAG + " methodName:" +
				"onDismiss\trequestSuccess:" + requestSuccess);
		if (requestSuccess) {
			backToRNActivity();
		}
	}

}
