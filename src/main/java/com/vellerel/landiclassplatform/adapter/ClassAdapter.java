/*
 * Drives one RecyclerView of lesson cards in two sections: upcoming lessons under a first header,
 * then finished or makeup lessons under a second header whose tab picks the list. getItemCount
 * derives the section sizes and the offset beforeAccount, getItemViewType maps each position to a
 * header, placeholder or card, and binding subtracts 1 or beforeAccount to reach the list entry.
 * Card buttons open preview, micro-class, homework and playback screens, passing the list index,
 * the adapter position and a source code ("1" finished, "2" makeup, "3" upcoming). Finished-lesson
 * playback fetches details through PlaybackDetailExecutor, then downloads through one shared
 * PlaybackDownload whose progress is redrawn into the row.
 */
package com.vellerel.landiclassplatform.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.InteractivePreviewActivity;
import com.vellerel.landiclassplatform.activity.MicroClassActivity;
import com.vellerel.landiclassplatform.activity.PlaybackClassActivity;
import com.vellerel.landiclassplatform.activity.PreviewPadActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.dialog.EyeProtectionDialog;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonLessonStateEntity;
import com.vellerel.landiclassplatform.entity.CommonMaterialEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonTeacherEntity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.entity.DownloadHistoryProgressEntity;
import com.vellerel.landiclassplatform.entity.MakeupEventsEntity;
import com.vellerel.landiclassplatform.entity.PreviewOldMaterialsEntity;
import com.vellerel.landiclassplatform.fragment.NewClassFragment;
import com.vellerel.landiclassplatform.global.download.playback.PlaybackDownload;
import com.vellerel.landiclassplatform.global.download.playback.SimplePlaybackDownloadListener;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDataManager;
import com.vellerel.landiclassplatform.interfaces.playback.PlaybackDetailExecutor;
import com.vellerel.landiclassplatform.interfaces.playback.ResultListener;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.utils.ConvertUtils;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.GlideUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.TimeUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.FrameClassFunctionalityView;
import com.vellerel.landiclassplatform.widgets.recyclerview.StickHeaderItemDecoration;
import com.vellerel.landiclassplatform.widgets.recyclerview.flowdrag.FlowDragLayoutManager;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements StickyHeaderInterface so StickHeaderItemDecoration can ask which positions are
 * headers, which header governs a row and which layout to inflate for it; the answers depend on
 * headerFinishMakeupPosition, which getItemViewType keeps current.
 */
public class ClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		StickHeaderItemDecoration.StickyHeaderInterface {

	private static final String TAG = "ClassAdapter";
	/**
	 * Owning fragment: asked whether the makeup tab may be clicked, told about tab switches, asked
	 * to reload after a cancellation, and used to start the makeup micro-class screen for a
	 * result.
	 */
	private NewClassFragment classFragment;
	private Context context;
	/**
	 * Set through setRecyclerViewSize; holders size themselves from this width in their
	 * constructors, so it must be set before the first holder is created, or every computed width,
	 * height and margin comes out as 0.
	 */
	private int recyclerWidth;
	private int recyclerHeight;
	//待上课的数据
	private List<CommonResultEntity> waitClassList;
	//已完课的数据
	private List<CommonResultEntity> finishClassList;
	//待补课的数据
	private List<CommonResultEntity> makeupClassList;

	/**
	 * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
	 * onBindViewHolder; each needs a distinct value, because the same code selects both the layout
	 * to inflate and the holder class it is cast to.
	 */
	public final int VIEW_TYPE_HEADER_WAIT_CLASS = 0;
	public final int VIEW_TYPE_CONTENT_EMPTY_WAIT_CLASS = 1;
	public static final int NUMBER_WAIT_CLASS = 3;
	/**
	 * 待上课局域
	 */
	public final int VIEW_TYPE_CONTENT_WAIT_CLASS = 2;
	public final int VIEW_TYPE_HEADER_FINISH_AND_MAKEUP_CLASS = 3;
	public final int VIEW_TYPE_CONTENT_EMPTY_FINISH_CLASS = 4;
	public final int VIEW_TYPE_CONTENT_EMPTY_MAKEUP_CLASS = 5;
	public final int VIEW_TYPE_CONTENT_FINISH_CLASS = 6;
	public final int VIEW_TYPE_CONTENT_MAKEUP_CLASS = 7;

	/**
	 * Selects which list fills the second section: true shows finishClassList, false shows
	 * makeupClassList. The header holder's tab methods flip it and then call notifyDataSetChanged,
	 * so getItemCount recomputes the section from the other list.
	 */
	private boolean isFinishClass = true;

	/**
	 * Row counts recomputed on every getItemCount call; an empty or null list counts as 1, because
	 * its section then shows a single placeholder row.
	 */
	private int waitClassCount = 0;
	private int finishClassCount = 0;
	private int makeupClassCount = 0;

	/**
	 * Set together with the counts in getItemCount and read by getItemViewType, so getItemCount
	 * must have run for the current data before view types are asked for.
	 */
	private boolean isShowWaitClassEmpty = false;
	private boolean isShowFinishClassEmpty = false;
	private boolean isShowMakeupClassEmpty = false;
	/**
	 * Number of rows before the first finished or makeup card: the top header, the upcoming rows
	 * (or their placeholder) and the second header. Subtracting it from an adapter position gives
	 * the index into finishClassList or makeupClassList; with 3 upcoming lessons it is 5, so
	 * position 5 maps to index 0.
	 */
	private int beforeAccount;
	/**
	 * 标记上次点击下载的item位置
	 */
	private int mLastDownloadPosition = -1;
	private int headPos;
	/**
	 * 表示最后一个头部
	 */
	private int headerFinishMakeupPosition = 0;

	private boolean canMakeupClick = false;

	/**
	 * Chooses between the day and night colours of the header titles; changed through
	 * changeDayTheme, which redraws both headers.
	 */
	private boolean isDayTime;

	/**
	 * Reported by the owner through recyclerViewScrolledStatus; while true, download progress
	 * callbacks skip redrawing the row.
	 */
	private boolean isScroll;

	private Resources resources;
	private float dimenHeightLow;
	private float dimenHeightTall;
	private float ratioLow;
	private float ratioTall;
	/**
	 * Codes compared against the entity's can_cancel_class in cancelClassStatus and in the cancel
	 * click handler.
	 */
	public static final String CAN_CANCEL_CLASS_CAN_CANCEL = "1";
	public static final String CAN_CANCEL_CLASS_CAN_NOT_CANCEL = "2";
	public static final String CAN_CANCEL_CLASS_NOT_SHOW = "0";

	/**
	 * Null lists are replaced by empty ones, so the first layout pass never reads null; the
	 * setters can still store null later, which getItemCount treats as empty. Also builds the
	 * playback executor, the image ratios, the download-status labels, the adapter-level dialog
	 * and the single PlaybackDownload shared by every finished row.
	 */
	public ClassAdapter(NewClassFragment fragment, Context context, List<CommonResultEntity> waitClassList, List<CommonResultEntity> finishClassList, List<CommonResultEntity> makeupClassList, FlowDragLayoutManager flowDragLayoutManager) {
		classFragment = fragment;
		this.context = context;
		this.waitClassList = waitClassList == null ? new ArrayList<CommonResultEntity>() : waitClassList;
		this.finishClassList = finishClassList == null ? new ArrayList<CommonResultEntity>() : finishClassList;
		this.makeupClassList = makeupClassList == null ? new ArrayList<CommonResultEntity>() : makeupClassList;
		this.flowDragLayoutManager = flowDragLayoutManager;
		mExecutor = new PlaybackDetailExecutor();
		initialImageRatio();
		initMapData();
		eyeProtectionDialog = new EyeProtectionDialog(context);
		mPlaybackDownload = new PlaybackDownload();
	}

	/**
	 * Treats beginTime as Unix seconds and formats a 25-minute slot as start date-time, a dash,
	 * then end time: a lesson starting at 10:00 reads "yyyy-MM-dd 10:00-10:25" with the real date.
	 * An unparseable or zero value returns an empty string.
	 */
	public String getTime(String beginTime) {
		long unLong = NumberUtil.toLong(beginTime,0);
		if (unLong == 0) {
			return "";
		}

		// Slot length in seconds; it is added before multiplying by 1000 because TimeUtil takes
		// milliseconds.
		int timeLength = 25 * 60;
		StringBuilder timeBuilder = new StringBuilder();
		timeBuilder.append(TimeUtil.getDateTimeString(unLong * 1000, "yyyy-MM-dd HH:mm"));
		timeBuilder.append("-");
		timeBuilder.append(TimeUtil.getDateTimeString((unLong + timeLength) * 1000, "HH:mm"));
		return timeBuilder.toString();
	}

	/**
	 * Finished and makeup cards inflate the same layout but get different holders, because each
	 * holder attaches its own click handlers and list. An unknown type leaves the holder null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
			case VIEW_TYPE_HEADER_WAIT_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_header_wait_class, parent, false);
				holder = new ViewHolderHeaderWaitClass(view);
				break;
			case VIEW_TYPE_CONTENT_EMPTY_WAIT_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_empty_wait_class, parent, false);
				holder = new ViewHolderContentEmptyWaitClass(view);
				break;
			case VIEW_TYPE_CONTENT_WAIT_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_wait_class_modify, parent, false);
				// The holder's click handlers read the adapter's waitClassList field when clicked,
				// so a list replaced by setWaitClassNewData is what they index into.
				holder = new ViewHolderContentWaitClass(view, waitClassList);
				break;
			case VIEW_TYPE_HEADER_FINISH_AND_MAKEUP_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_header_finish_and_makeup_class, parent, false);
				holder = new ViewHolderHeaderFinishAndMakeupClass(view);
				break;
			case VIEW_TYPE_CONTENT_EMPTY_FINISH_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_empty_finish_class, parent, false);
				holder = new ViewHolderContentEmptyFinishClass(view);
				break;
			case VIEW_TYPE_CONTENT_EMPTY_MAKEUP_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_empty_makeup_class, parent, false);
				holder = new ViewHolderContentEmptyMakeupClass(view);
				break;
			case VIEW_TYPE_CONTENT_FINISH_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_finish_makeup_class_modify, parent, false);
				holder = new ViewHolderContentFinishClass(view);
				break;
			case VIEW_TYPE_CONTENT_MAKEUP_CLASS:
				view = LayoutInflater.from(context).inflate(R.layout.layout_view_type_content_finish_makeup_class_modify, parent, false);
				holder = new ViewHolderContentMakeupClass(view);
				break;
			default:
				break;
		}

		return holder;
	}

	/**
	 * Switches on the holder's own type rather than on a fresh getItemViewType result, so each
	 * holder is bound with the layout it was created for.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = holder.getItemViewType();
		switch (viewType) {
			case VIEW_TYPE_HEADER_WAIT_CLASS:
				ViewHolderHeaderWaitClass headerWaitClassHolder = (ViewHolderHeaderWaitClass) holder;
				if (isDayTime) {
					headerWaitClassHolder.tvTitleWaitClass.setTextColor(context.getResources().getColor(R.color.class_title_color));
				} else {
					headerWaitClassHolder.tvTitleWaitClass.setTextColor(context.getResources().getColor(R.color.color_tv_class_item_bg_color));
				}
				break;
			case VIEW_TYPE_CONTENT_EMPTY_WAIT_CLASS:
				ViewHolderContentEmptyWaitClass emptyWaitClassHolder = (ViewHolderContentEmptyWaitClass) holder;
				emptyWaitClassHolder.itemView.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_CONTENT_WAIT_CLASS:
				ViewHolderContentWaitClass contentWaitClassHolder = (ViewHolderContentWaitClass) holder;

				// Upcoming rows start at position 1, right after the top header, so position - 1
				// is the list index: row 1 reads index 0.
				CommonResultEntity entity = waitClassList.get(position - 1);

				String canCancelClass = entity.can_cancel_class;
				CommonTeacherEntity teacher = entity.teacher;
				CommonMaterialEntity materialEntity = entity.materials;
				CommonLessonStateEntity lessonState = entity.lesson_state;
				String time = TimeUtil.getTimeFormat(entity.begin_time);

				contentWaitClassHolder.tvClassTime.setText(time);
				contentWaitClassHolder.tvClassName.setText(materialEntity.cname);

				cancelClassStatus(contentWaitClassHolder, canCancelClass);
				contentWaitClassHolder.tvMaterialName.setText(materialEntity.mname);
				contentWaitClassHolder.tvTeacherName.setText(teacher.nickname);
				// Runs on every bind of an upcoming card and registers each of its videos for
				// background download (see startDownload in this holder).
				contentWaitClassHolder.startDownload(entity);
				String freeTry = entity.free_try;
				String mainPageUrl = teacher.main_page_url;
				// free_try "2" marks a trial lesson and "100" a debugging lesson, each with its
				// own label image; any other value hides the label. The teacher name gets the
				// highlight colour only when a main page URL exists, matching when
				// teacherDetailClick can open it; debugging lessons always get the plain colour
				// because that click returns early for them.
				if ("2".equals(freeTry)) {
					contentWaitClassHolder.ivLabelClass.setImageResource(R.drawable.icon_class_label_experience_class);
					contentWaitClassHolder.ivLabelClass.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(mainPageUrl)) {
						contentWaitClassHolder.tvTeacherName.setTextColor(context.getResources().getColor(R.color.class_subtitle_tv_color));
					} else {
						contentWaitClassHolder.tvTeacherName.setTextColor(context.getResources().getColor(R.color.color_teacher_name_detail));
					}
				} else if ("100".equals(freeTry)) {
					contentWaitClassHolder.ivLabelClass.setImageResource(R.drawable.icon_class_label_debugging);
					contentWaitClassHolder.ivLabelClass.setVisibility(View.VISIBLE);
					contentWaitClassHolder.tvTeacherName.setTextColor(context.getResources().getColor(R.color.class_subtitle_tv_color));
				} else {
					contentWaitClassHolder.ivLabelClass.setVisibility(View.GONE);
					if (TextUtils.isEmpty(mainPageUrl)) {
						contentWaitClassHolder.tvTeacherName.setTextColor(context.getResources().getColor(R.color.class_subtitle_tv_color));
					} else {
						contentWaitClassHolder.tvTeacherName.setTextColor(context.getResources().getColor(R.color.color_teacher_name_detail));
					}
				}

				setMaterialCover(contentWaitClassHolder.ivMaterial, materialEntity.cover);

				boolean hasOldPreviewSys = entity.has_old_preview_sys;
				// Visibility of each functionality button comes from entity flags here, before
				// setWaitClassStatus fills in its checked and notice state.
				setLearningMaterialVisible(contentWaitClassHolder.fcfvLearningMaterial, hasOldPreviewSys);
				setInteractivePreviewVisible(contentWaitClassHolder.fcfvInteractivePreview, entity);
				setMicroClassVisible(contentWaitClassHolder.fcfvMicroClass, entity);
				boolean canEnterClass = entity.can_enter_class;
				contentWaitClassHolder.fcfvGoToClass.setVisibility(canEnterClass ? View.VISIBLE : View.GONE);

				setWaitClassStatus(entity, lessonState, contentWaitClassHolder);
				break;
			case VIEW_TYPE_HEADER_FINISH_AND_MAKEUP_CLASS:
				// Kept in a field so isHeaderFinishClick can drive the tab indicator later; it
				// holds whichever header holder was bound last.
				holderHFAMC = (ViewHolderHeaderFinishAndMakeupClass) holder;
				// The makeup tab text is greyed when the fragment says makeup cannot be clicked;
				// the same fragment check gates the tab's click handler.
				boolean shouldClick = classFragment.isMakeupClassShouldClick();
				LogUtil.i(TAG, "className:ClassAdapter methodName:onBindViewHolder	makeupClassShouldClick:" + shouldClick + "	isDayTime:" + isDayTime);
				if (shouldClick) {
					if (isDayTime) {
						holderHFAMC.tvClassMakeup.setTextColor(context.getResources().getColor(R.color.class_title_color));
					} else {
						holderHFAMC.tvClassMakeup.setTextColor(context.getResources().getColor(R.color.color_tv_class_item_bg_color));
					}
				} else {
					holderHFAMC.tvClassMakeup.setTextColor(context.getResources().getColor(R.color.class_subtitle_tv_color));
				}


				if (isDayTime) {
					holderHFAMC.tvClassFinish.setTextColor(context.getResources().getColor(R.color.class_title_color));
				} else {
					holderHFAMC.tvClassFinish.setTextColor(context.getResources().getColor(R.color.color_tv_class_item_bg_color));
				}

				// When the user can order lessons, the makeup tab and its notice become INVISIBLE
				// rather than GONE, so they keep their space in the header.
				boolean canOrderLesson = UserProfileManger.getInstance().getCanOrderClass();
				if (canOrderLesson) {
					holderHFAMC.tvClassMakeup.setVisibility(View.INVISIBLE);
					holderHFAMC.tvMakeupNotice.setVisibility(View.INVISIBLE);
				}else{
					holderHFAMC.tvClassMakeup.setVisibility(View.VISIBLE);
					holderHFAMC.tvMakeupNotice.setVisibility(View.VISIBLE);
				}
				break;
			case VIEW_TYPE_CONTENT_EMPTY_FINISH_CLASS:
				ViewHolderContentEmptyFinishClass emptyFinishClassHolder = (ViewHolderContentEmptyFinishClass) holder;
				emptyFinishClassHolder.itemView.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_CONTENT_EMPTY_MAKEUP_CLASS:
				ViewHolderContentEmptyMakeupClass emptyMakeupClassHolder = (ViewHolderContentEmptyMakeupClass) holder;
				emptyMakeupClassHolder.itemView.setVisibility(View.VISIBLE);
				break;
			case VIEW_TYPE_CONTENT_FINISH_CLASS:
				LogUtil.i(TAG, "className:ClassAdapter methodName:onBindViewHolder VIEW_TYPE_CONTENT_FINISH_CLASS 	position:" + position);

				// Stored in a field because setFinishMakeupClassStatus writes the playback
				// download label through holderCFC.
				holderCFC = (ViewHolderContentFinishClass) holder;
				if (finishClassList == null) {
					return;
				}

				// Second-section rows start at beforeAccount, so subtracting it yields the
				// finishClassList index.
				CommonResultEntity commonFinishResultEntity = finishClassList.get(position - beforeAccount);
				holderCFC.tvClassName.setText(commonFinishResultEntity.materials.cname);
				holderCFC.tvMaterialName.setText(commonFinishResultEntity.materials.mname);
				holderCFC.tvTeacherTime.setText(getTime(commonFinishResultEntity.begin_time));

				setMaterialCover(holderCFC.ivMaterial, commonFinishResultEntity.materials.cover);
				boolean hasMicroClass = commonFinishResultEntity.has_micro_lesson;
				String finishFreeTry = commonFinishResultEntity.free_try;
				if ("2".equals(finishFreeTry)) {
					holderCFC.ivLabelClass.setVisibility(View.VISIBLE);
				} else {

					holderCFC.ivLabelClass.setVisibility(View.GONE);
				}
				boolean lessonStatus = commonFinishResultEntity.lesson_final_state;

				// Status background: the complete image when lesson_final_state is true, otherwise
				// the incomplete one; the incomplete image shows while loading and the complete
				// image on a load error.
				Glide.with(context)
					.load(lessonStatus ? R.drawable.icon_finish_makeup_status_complete : R.drawable.icon_finish_makeup_status_un_complete)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.icon_finish_makeup_status_un_complete)
					.error(R.drawable.icon_finish_makeup_status_complete)
					.dontAnimate()
					.into(holderCFC.ivBg);
				holderCFC.tvFinishContent.setVisibility(lessonStatus ? View.VISIBLE : View.GONE);

				// A message is drawn on each bind but stored on the entity only the first time, so
				// a card keeps the same message across rebinds and scrolling.
				String randomContentForCompleteTag = getRandomContentForCompleteTag();
				if (TextUtils.isEmpty(commonFinishResultEntity.finishClassContentTag)) {
					holderCFC.tvFinishContent.setText(randomContentForCompleteTag);
					commonFinishResultEntity.finishClassContentTag = randomContentForCompleteTag;
				} else {
					holderCFC.tvFinishContent.setText(commonFinishResultEntity.finishClassContentTag);
				}

				// Sets the visibility and state of the six functionality buttons first, then hides
				// the arrow of the last visible one; the order matters because the arrow pass
				// looks at visibility.
				setFinishMakeupClassStatus(commonFinishResultEntity, holderCFC.fcfvLearningmaterial, holderCFC.fcfvInteractivePreview, holderCFC.fcfvPlayback, holderCFC.fcfvMicroClass,
					holderCFC.fcfvHomework, holderCFC.fcfvGoOutConfirm);
				setFrameClassFunctionalityArrow(holderCFC.llFunctionality);
				break;
			case VIEW_TYPE_CONTENT_MAKEUP_CLASS:
				LogUtil.i(TAG, "className:ClassAdapter methodName:onBindViewHolder VIEW_TYPE_CONTENT_MAKEUP_CLASS 	position:" + position);

				ViewHolderContentMakeupClass contentMakeupClassHolder = (ViewHolderContentMakeupClass) holder;
				if (makeupClassList == null) {
					return;
				}

				CommonResultEntity commonMakeUpResultEntity = makeupClassList.get(position - beforeAccount);
				String isWebTest = commonMakeUpResultEntity.free_try;
				contentMakeupClassHolder.tvMaterialName.setText(commonMakeUpResultEntity.materials.mname);
				String beginTime = commonMakeUpResultEntity.begin_time;
				// A missing or "0" begin time shows the not-selected-time text instead of an empty
				// getTime result.
				String tvString = (!TextUtils.isEmpty(beginTime) && !"0".equals(beginTime)) ? getTime(beginTime) : context.getString(R.string.string_not_selected_time);
				contentMakeupClassHolder.tvTeacherTime.setText(tvString);
				setMaterialCover(contentMakeupClassHolder.ivMaterial, commonMakeUpResultEntity.materials.cover);
				boolean makeupHasMicroClass = commonMakeUpResultEntity.has_micro_lesson;
				String microLessonStatus = commonMakeUpResultEntity.micro_lesson_status;
				String previewStatus = commonMakeUpResultEntity.status;

				// Makeup cards never show the trial label.
				contentMakeupClassHolder.ivLabelClass.setVisibility(View.GONE);
				boolean makeupLessonStatus = commonMakeUpResultEntity.lesson_final_state;

				Glide.with(context)
					.load(makeupLessonStatus ? R.drawable.icon_finish_makeup_status_complete : R.drawable.icon_finish_makeup_status_un_complete)
					.into(contentMakeupClassHolder.ivBg);
				contentMakeupClassHolder.tvFinishContent.setVisibility(makeupLessonStatus ? View.VISIBLE : View.GONE);

				String randomContentForCompleteTag1 = getRandomContentForCompleteTag();
				if (TextUtils.isEmpty(commonMakeUpResultEntity.finishClassContentTag)) {
					contentMakeupClassHolder.tvFinishContent.setText(randomContentForCompleteTag1);
					commonMakeUpResultEntity.finishClassContentTag = randomContentForCompleteTag1;
				} else {
					contentMakeupClassHolder.tvFinishContent.setText(commonMakeUpResultEntity.finishClassContentTag);
				}
				setFinishMakeupClassStatus(commonMakeUpResultEntity, contentMakeupClassHolder.fcfvLearningmaterial, contentMakeupClassHolder.fcfvInteractivePreview,
					contentMakeupClassHolder.fcfvPlayback, contentMakeupClassHolder.fcfvMicroClass,
					contentMakeupClassHolder.fcfvHomework, contentMakeupClassHolder.fcfvGoOutConfirm);
				// Playback is hidden for makeup cards after setFinishMakeupClassStatus has run,
				// overriding whatever state it gave the button.
				contentMakeupClassHolder.fcfvPlayback.setVisibility(View.GONE);
				setFrameClassFunctionalityArrow(contentMakeupClassHolder.llFunctionality);
				break;
			default:
				break;
		}
	}

	/**
	 * Scans children from last to first and hides the arrow of the first visible
	 * FrameClassFunctionalityView it meets, which is the last visible one; earlier visible views
	 * keep their arrows. With A and B visible and C gone, only B loses its arrow.
	 */
	private void setFrameClassFunctionalityArrow(LinearLayout llFunctionality) {
		for (int index = llFunctionality.getChildCount() - 1; index >= 0; index--) {
			View child = llFunctionality.getChildAt(index);
			if (child instanceof FrameClassFunctionalityView) {
				FrameClassFunctionalityView frameClassFunctionalityView = (FrameClassFunctionalityView) child;
				if (frameClassFunctionalityView.getVisibility() == View.VISIBLE) {
					//如果是可见的，隐藏其箭头
					frameClassFunctionalityView.setArrowGone();
					break;

				}
			}
		}
	}

	/**
	 * 设置等待上课状态
	 * 学案：old_preview_status
	 * 互动：h5_preview_status
	 *
	 * @param entity
	 * @param waitLessonStatus
	 * @param contentWaitClassHolder
	 */
	private void setWaitClassStatus(CommonResultEntity entity, CommonLessonStateEntity waitLessonStatus, ViewHolderContentWaitClass contentWaitClassHolder) {
		// Preview states are nullable Booleans: null leaves that button's checked and notice state
		// as it was. For web-test lessons every button is forced unchecked with no notice;
		// otherwise checked follows the status and the notice shows while it is not done. All
		// arrows in the flexbox are then hidden, not only the last one as on finished cards.
		if (waitLessonStatus == null) {
			LogUtil.e(TAG, "className:ClassAdapter methodName:setWaitClassStatus	waitLessonStatus is null");
			return;
		}
		if (entity == null) {
			LogUtil.e(TAG, "className:ClassAdapter methodName:setWaitClassStatus	 classList is null");
			return;
		}

		boolean isWebTest = entity.is_web_test;

		Boolean oldPreviewStatus = waitLessonStatus.old_preview_status;
		Boolean h5PreviewStatus = waitLessonStatus.h5_preview_status;
		boolean microLessonStatus = waitLessonStatus.micro_lesson_status;
		if (oldPreviewStatus != null) {
			if (isWebTest) {
				contentWaitClassHolder.fcfvLearningMaterial.setIsChecked(false);
				contentWaitClassHolder.fcfvLearningMaterial.setIsNotice(false);
			} else {
				contentWaitClassHolder.fcfvLearningMaterial.setIsChecked(oldPreviewStatus);
				contentWaitClassHolder.fcfvLearningMaterial.setIsNotice(!oldPreviewStatus);
			}
		}
		if (h5PreviewStatus != null) {
			if (isWebTest) {
				contentWaitClassHolder.fcfvInteractivePreview.setIsChecked(false);
				contentWaitClassHolder.fcfvInteractivePreview.setIsNotice(false);
			} else {
				contentWaitClassHolder.fcfvInteractivePreview.setIsChecked(h5PreviewStatus);
				contentWaitClassHolder.fcfvInteractivePreview.setIsNotice(!h5PreviewStatus);
			}
		}

		if (isWebTest) {
			contentWaitClassHolder.fcfvMicroClass.setIsChecked(false);
			contentWaitClassHolder.fcfvMicroClass.setIsNotice(false);
		}else{
			contentWaitClassHolder.fcfvMicroClass.setIsChecked(microLessonStatus);
			contentWaitClassHolder.fcfvMicroClass.setIsNotice(!microLessonStatus);
		}

		ViewGroup childrenView = contentWaitClassHolder.flexboxLayout;
		for (int index = childrenView.getChildCount() - 1; index >= 0; index--) {
			View child = childrenView.getChildAt(index);
			if (child instanceof FrameClassFunctionalityView) {
				FrameClassFunctionalityView frameClassFunctionalityView = (FrameClassFunctionalityView) child;
				frameClassFunctionalityView.setArrowGone();
			}
		}
	}

	/**
	 * 设置是否能够取消课程
	 *
	 * @param contentWaitClassHolder
	 * @param canCancelClass
	 */
	private void cancelClassStatus(ViewHolderContentWaitClass contentWaitClassHolder, String canCancelClass) {

		/**
		 * can_cancel_class 取消课程操作 value:1可以取消 2:不能取消 0:不显示
		 * */
		if (CAN_CANCEL_CLASS_CAN_CANCEL.equals(canCancelClass)) {
			// Code 1 shows the underlined cancel text in one colour, code 2 shows it in a second
			// colour, and any other value, null included, hides it.
			contentWaitClassHolder.tvCancelClass.setVisibility(View.VISIBLE);
			contentWaitClassHolder.tvCancelClass.setTextColor(Color.parseColor("#FFCC5F"));

		} else if (CAN_CANCEL_CLASS_CAN_NOT_CANCEL.equals(canCancelClass)) {
			contentWaitClassHolder.tvCancelClass.setVisibility(View.VISIBLE);
			contentWaitClassHolder.tvCancelClass.setTextColor(Color.parseColor("#AAAAAA"));
		} else {
			contentWaitClassHolder.tvCancelClass.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置完课补课学习资料的状态
	 *
	 * @param commonFinishResultEntity
	 * @param fcfvLearningmaterial
	 * @param fcfvInteractivePreview
	 * @param fcfvPlayback
	 * @param fcfvMicroClass
	 * @param fcfvHomework
	 * @param fcfvGoOutConfirm
	 */
	private void setFinishMakeupClassStatus(CommonResultEntity commonFinishResultEntity, FrameClassFunctionalityView fcfvLearningmaterial,
											FrameClassFunctionalityView fcfvInteractivePreview, FrameClassFunctionalityView fcfvPlayback,
											FrameClassFunctionalityView fcfvMicroClass, FrameClassFunctionalityView fcfvHomework, FrameClassFunctionalityView fcfvGoOutConfirm) {
		// Reads lesson_state and its flags directly, so every finished or makeup entity bound here
		// must carry a non-null lesson_state.
		final CommonLessonStateEntity lessonStatus = commonFinishResultEntity.lesson_state;
		boolean hasOldPreviewSystem = commonFinishResultEntity.has_old_preview_sys;
		boolean isEmptyPreview = TextUtils.isEmpty(commonFinishResultEntity.preview_url);
		String hasPlaybackClass = commonFinishResultEntity.has_play_back_video;
		boolean hasMicroClass = commonFinishResultEntity.has_micro_lesson;

		String homeworkStatus = commonFinishResultEntity.homework_status;
		boolean learningStatus = lessonStatus.old_preview_status;
		boolean interactivePreviewStatus = lessonStatus.h5_preview_status;
		boolean playBackStatus = lessonStatus.watch_lesson_rec_video_status;
		boolean microStatus = lessonStatus.micro_lesson_status;
		boolean homeworkFinishStatus = lessonStatus.homework_finish_status;
		String showCmc = commonFinishResultEntity.cmc;
		boolean cmcStatus = lessonStatus.cmc_status;

		if (hasOldPreviewSystem) {
			fcfvLearningmaterial.setVisibility(View.VISIBLE);
			fcfvLearningmaterial.setIsChecked(learningStatus);
			fcfvLearningmaterial.setIsNotice(!learningStatus);
		} else {
			fcfvLearningmaterial.setVisibility(View.GONE);
		}

		if (isEmptyPreview) {
			fcfvInteractivePreview.setVisibility(View.GONE);
		} else {
			fcfvInteractivePreview.setVisibility(View.VISIBLE);
			fcfvInteractivePreview.setIsChecked(interactivePreviewStatus);
			fcfvInteractivePreview.setIsNotice(!interactivePreviewStatus);
		}
		// has_play_back_video "0" shows the generating state with a fixed label; "1" shows checked
		// or notice from the watch status and lets holderCFC.setText replace the label with the
		// download state; other values leave the button as the recycled holder had it.
		if ("0".equals(hasPlaybackClass)) {
			fcfvPlayback.setGeneratingShow(true);
			fcfvPlayback.setContent("上课录屏");
		} else if ("1".equals(hasPlaybackClass)) {
			fcfvPlayback.setGeneratingShow(false);
			fcfvPlayback.setIsChecked(playBackStatus);
			fcfvPlayback.setIsNotice(!playBackStatus);
			// holderCFC is the finished-card holder bound most recently; for finished rows
			// onBindViewHolder sets it just before this call.
			if (holderCFC != null) {
				holderCFC.setText(commonFinishResultEntity);
			}
		}
		if(hasMicroClass){
			fcfvMicroClass.setVisibility(View.VISIBLE);
			fcfvMicroClass.setIsChecked(microStatus);
			fcfvMicroClass.setIsNotice(!microStatus);
		}else{
			fcfvMicroClass.setVisibility(View.GONE);
		}


		// A homework status of "notSend", in any letter case, shows the generating state; any
		// other value shows done or pending from homework_finish_status.
		if ("notSend".equalsIgnoreCase(homeworkStatus)) {
			fcfvHomework.setGeneratingShow(true);
		} else {
			fcfvHomework.setGeneratingShow(false);
			fcfvHomework.setIsChecked(homeworkFinishStatus);
			fcfvHomework.setIsNotice(!homeworkFinishStatus);
		}
		// The go-out confirm button appears only when cmc is non-empty; its click handler passes
		// that value to HomeworkActivity as the homework URL.
		if (TextUtils.isEmpty(showCmc)) {
			fcfvGoOutConfirm.setVisibility(View.GONE);
		} else {
			fcfvGoOutConfirm.setVisibility(View.VISIBLE);
			fcfvGoOutConfirm.setGeneratingShow(false);
			LogUtil.i(TAG, "className:ClassAdapter methodName:setFinishMakeupClassStatus	cmcStatus:" + cmcStatus);
			fcfvGoOutConfirm.setIsChecked(cmcStatus);
			fcfvGoOutConfirm.setIsNotice(!cmcStatus);
		}

	}

	/**
	 * 设置是否展示H5预览
	 *
	 * @param fcfvInteractivePreview
	 * @param entity
	 */
	private void setInteractivePreviewVisible(FrameLayout fcfvInteractivePreview, CommonResultEntity entity) {
		// Shown only when preview_url is non-empty, the same test setFinishMakeupClassStatus
		// applies to finished and makeup cards.
		boolean previewUrlIsEmpty = TextUtils.isEmpty(entity.preview_url);
		LogUtil.i(TAG, "className:ClassAdapter methodName:setInteractivePreviewVisible	previewUrlIsEmpty:" + previewUrlIsEmpty);
		fcfvInteractivePreview.setVisibility(previewUrlIsEmpty ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置是否可见
	 *
	 * @param fcfvLearningMaterial
	 * @param oldPreviewSystem     返回预览系统判断是旧的还是新的
	 */
	private void setLearningMaterialVisible(FrameLayout fcfvLearningMaterial, boolean oldPreviewSystem) {
		fcfvLearningMaterial.setVisibility(oldPreviewSystem ? View.VISIBLE : View.GONE);
	}

	private void setMicroClassVisible(FrameClassFunctionalityView fcfvMicroClass, CommonResultEntity entity) {
		// Visibility only; the checked and notice state comes from setWaitClassStatus.
		fcfvMicroClass.setVisibility(entity.has_micro_lesson ? View.VISIBLE : View.GONE);
	}


	/**
	 * Sizes finished and makeup cards to the full list width, with the height a fixed fraction of
	 * it: a 1000 px width gives a 153 px height after truncation. Called once from each holder's
	 * constructor, so a later recyclerWidth change affects only holders created afterwards.
	 */
	private void resetLayout(View view) {
		int width = recyclerWidth;
		double layoutWidth = width;
		double layoutHeight = layoutWidth * 0.15393258426966291;

		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
		layoutParams.width = recyclerWidth;
		layoutParams.height = (int) (layoutHeight);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Besides returning the size, recomputes the counts, empty flags and beforeAccount that
	 * getItemViewType and binding read. Example: 3 upcoming and 5 finished lessons give 1 + 3 + 1
	 * + 5 = 10 rows; no upcoming and no finished lessons give 1 + 1 + 1 + 1 = 4, two of them
	 * placeholders.
	 */
	@Override
	public int getItemCount() {
		if ((waitClassList != null) && (waitClassList.size() != 0)) {
			isShowWaitClassEmpty = false;
			waitClassCount = waitClassList.size();
		} else {
			waitClassCount = 1;
			isShowWaitClassEmpty = true;
		}

		if (isFinishClass) {
			if ((finishClassList != null) && (finishClassList.size() != 0)) {
				isShowFinishClassEmpty = false;
				finishClassCount = finishClassList.size();
			} else {
				isShowFinishClassEmpty = true;
				finishClassCount = 1;
			}
			// Top header, the upcoming rows and the second header; the same offset applies to
			// either second-section list.
			beforeAccount = waitClassCount + 1 + 1;
			return beforeAccount + finishClassCount;
		} else {
			if ((makeupClassList != null) && (makeupClassList.size() != 0)) {
				isShowMakeupClassEmpty = false;
				makeupClassCount = makeupClassList.size();
			} else {
				isShowMakeupClassEmpty = true;
				makeupClassCount = 1;
			}
			beforeAccount = waitClassCount + 1 + 1;
			return beforeAccount + makeupClassCount;
		}
	}

	/**
	 * With 3 upcoming lessons: 0 is the top header, 1 to 3 upcoming cards, 4 the second header, 5
	 * onwards finished or makeup cards. With none upcoming, 1 is the placeholder and 2 the second
	 * header. The second-section placeholder appears only at waitClassCount + 2, which equals
	 * beforeAccount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_HEADER_WAIT_CLASS;
		}
		if (isShowWaitClassEmpty) {
			if (position == 1) {
				return VIEW_TYPE_CONTENT_EMPTY_WAIT_CLASS;
			}
		} else {
			if (position <= waitClassCount) {
				return VIEW_TYPE_CONTENT_WAIT_CLASS;
			}
		}
		// Written on every call past the upcoming rows, keeping isHeader, changeDayTheme and
		// getHeaderFinishMakeupPosition in step with the current count.
		headerFinishMakeupPosition = waitClassCount + 1;
		if (position == headerFinishMakeupPosition) {
			return VIEW_TYPE_HEADER_FINISH_AND_MAKEUP_CLASS;
		}

		if (isFinishClass) {
			if (isShowFinishClassEmpty && (position == waitClassCount + 1 + 1)) {
				return VIEW_TYPE_CONTENT_EMPTY_FINISH_CLASS;
			} else {
				return VIEW_TYPE_CONTENT_FINISH_CLASS;
			}
		} else {
			if (isShowMakeupClassEmpty && (position == waitClassCount + 1 + 1)) {
				return VIEW_TYPE_CONTENT_EMPTY_MAKEUP_CLASS;
			} else {
				return VIEW_TYPE_CONTENT_MAKEUP_CLASS;
			}
		}
	}

	/**
	 * Stores the given list as is, null included, which getItemCount treats as empty; a full
	 * refresh is needed because every second-section position shifts when the upcoming count
	 * changes.
	 */
	public void setWaitClassNewData(ArrayList<CommonResultEntity> waitClassList) {
		this.waitClassList = waitClassList;
		notifyDataSetChanged();
	}

	public void setFinishNewData(List<CommonResultEntity> classList) {
		LogUtil.i(TAG, "FinishedClassAdapter Method setWaitClassNewData");
		finishClassList = classList;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of finished lessons; a null page is ignored after making sure the list
	 * exists, and in that case no refresh is issued.
	 */
	public void addFinishNewData(List<CommonResultEntity> list) {
		LogUtil.i(TAG, "FinishedClassAdapter Method addNewData");
		if (finishClassList == null) {
			LogUtil.e(TAG, "FinishedClassAdapter Method addNewData finishClassList data is null");
			finishClassList = new ArrayList<CommonResultEntity>();
		}
		if (list == null) {
			LogUtil.e(TAG, "className:ClassAdapter methodName:addFinishNewData	list is null");
			return;
		}
		finishClassList.addAll(list);
		notifyDataSetChanged();
	}

	public void setMakeupNewData(List<CommonResultEntity> classList) {
		LogUtil.i(TAG, "className:ClassAdapter methodName:setMakeupNewData	");
		makeupClassList = classList;
		notifyDataSetChanged();
	}

	/**
	 * Same paging rule as addFinishNewData, applied to the makeup list.
	 */
	public void addMakeupNewData(List<CommonResultEntity> list) {
		LogUtil.i(TAG, "className:ClassAdapter methodName:addMakeupNewData	");
		if (makeupClassList == null) {
			makeupClassList = new ArrayList<CommonResultEntity>();
		}
		if (list == null) {
			LogUtil.i(TAG, "className:ClassAdapter methodName:addMakeupNewData	 list is null");
			return;
		}
		makeupClassList.addAll(list);
		notifyDataSetChanged();
	}

	public boolean isFinishClass() {
		return isFinishClass;
	}

	/**
	 * Skips loading when GlideUtil reports the context unusable for Glide; otherwise the
	 * placeholder shows while loading and on error, and dontAnimate turns off Glide's transition
	 * when recycled rows rebind.
	 */
	public void setMaterialCover(ImageView imageView, String url) {
		if (GlideUtil.isValidContextForGlide(context)) {
			LogUtil.i(TAG, "className:ClassAdapter methodName:setMaterialCover	url:" + url);
			Glide.with(context)
				.load(url)
				.error(R.drawable.ic_class_item_material_placeholder)
				.placeholder(R.drawable.ic_class_item_material_placeholder)
				.dontAnimate()
				.into(imageView);
		}
	}

	/**
	 * Only two headers exist: position 0 uses the upcoming header layout and any other header
	 * position the finished/makeup one.
	 */
	@Override
	public int getHeaderLayout(int headerPosition) {
		if (headerPosition == 0) {
			return R.layout.layout_view_type_header_wait_class;
		} else {
			return R.layout.layout_view_type_header_finish_and_makeup_class;
		}
	}

	/**
	 * Leaves the sticky header view as inflated; no data is bound into it.
	 */
	@Override
	public void bindHeaderData(View header, int headerPosition) {
	}

	/**
	 * Labels keyed by the same download status codes 0 to 3 that setText switches on.
	 */
	private ArrayMap<Integer, String> mDownloadStatusMap;

	/**
	 * Most recently bound header and finished-card holders; they are read outside onBindViewHolder
	 * and stay null until such a row has been bound.
	 */
	private ViewHolderHeaderFinishAndMakeupClass holderHFAMC;
	private ViewHolderContentFinishClass holderCFC;

	/**
	 * Fills the status labels from string resources, so it needs a valid context and runs once
	 * from the constructor.
	 */
	private void initMapData() {
		mDownloadStatusMap = new ArrayMap<>();
		mDownloadStatusMap.put(0, context.getString(R.string.download_playback));
		mDownloadStatusMap.put(1, context.getString(R.string.video_playback));
		mDownloadStatusMap.put(2, context.getString(R.string.please_re_download));
		mDownloadStatusMap.put(3, context.getString(R.string.downloading));
	}

	public List<CommonResultEntity> getFinishClassList() {
		return finishClassList;
	}

	public List<CommonResultEntity> getMakeupClassList() {
		return makeupClassList;
	}

	public List<CommonResultEntity> getWaitClassList() {
		return waitClassList;
	}

	/**
	 * The owner reports whether the list is scrolling; startDownload's progress callback reads it
	 * through isScroll.
	 */
	public void recyclerViewScrolledStatus(boolean scroll) {
		isScroll = scroll;
	}

	public boolean isScroll() {
		return isScroll;
	}

	/**
	 * 图片比例
	 */
	private void initialImageRatio() {
		// Ratios of the low and tall image heights to the shared image width, all read from
		// dimension resources.
		resources = context.getResources();
		float dimensionWidth = resources.getDimension(R.dimen.dimen_class_image_width);
		dimenHeightLow = resources.getDimension(R.dimen.dimen_class_image_height_low);
		dimenHeightTall = resources.getDimension(R.dimen.dimen_class_image_height_tall);
		ratioLow = dimenHeightLow / dimensionWidth;
		ratioTall = dimenHeightTall / dimensionWidth;
	}

	/**
	 * Never returns null: a null or empty stored history becomes a new empty list.
	 */
	private List<DownloadHistoryProgressEntity> getProgressHistory() {
		List<DownloadHistoryProgressEntity> downloadHistoryProgressEntities = UserProfileManger.getInstance().getDownloadProgress();
		if (downloadHistoryProgressEntities == null || (downloadHistoryProgressEntities.size() == 0)) {
			downloadHistoryProgressEntities = new ArrayList<>();
		}

		return downloadHistoryProgressEntities;
	}

	public class ViewHolderHeaderWaitClass extends RecyclerView.ViewHolder {
		private TextView tvTitleWaitClass;

		public ViewHolderHeaderWaitClass(View itemView) {
			super(itemView);
			tvTitleWaitClass = (TextView) itemView.findViewById(R.id.tv_title_wait_class);
		}
	}

	public class ViewHolderContentEmptyWaitClass extends RecyclerView.ViewHolder {
		public ViewHolderContentEmptyWaitClass(View itemView) {
			super(itemView);
		}
	}

	public int getHeaderFinishMakeupPosition() {
		return headerFinishMakeupPosition;
	}

	/**
	 * Walks back from the row until isHeader matches and returns that position; stepping below 0
	 * returns 0. With the second header at 4, row 7 returns 4 and row 2 returns 0.
	 */
	@Override
	public int getHeaderPositionForItem(int itemPosition) {
		int headerPosition = itemPosition;
		while (!isHeader(itemPosition)) {
			headerPosition = --itemPosition;
			if (headerPosition < 0) {
				headerPosition = itemPosition = 0;
				break;
			}
		}
		return itemPosition;
	}

	@Override
	public boolean isHeader(int itemPosition) {
		return itemPosition == 0 || itemPosition == headerFinishMakeupPosition;
	}

	/**
	 * 切换已上课/待补课的头部指示
	 *
	 * @param isFinish true 为已上课
	 */
	public void isHeaderFinishClick(boolean isFinish) {
		// Does nothing until a second header has been bound; otherwise runs that holder's tab
		// switch, which animates the indicator, flips isFinishClass and refreshes the list without
		// calling back into the fragment.
		if (holderHFAMC == null) {
			return;
		}
		if (isFinish) {
			holderHFAMC.finishClassClick();
		} else {
			holderHFAMC.makeupClassClick();
		}
	}

	/**
	 * Only stores the value for the adapter.
	 */
	public void setHeaderPos(int headPos) {
		this.headPos = headPos;
	}

	/**
	 * True as soon as any video has a non-empty full video address; an empty list gives false.
	 */
	private boolean verified(ArrayList<CommonVideoEntity> videos) {
		for (CommonVideoEntity videoEntity : videos) {
			if (!TextUtils.isEmpty(videoEntity.video)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tab header of the second section: two text tabs and an indicator that slides between them,
	 * plus the state of which tab is active.
	 */
	public class ViewHolderHeaderFinishAndMakeupClass extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ObjectAnimator translationXAnimator;
		/**
		 * Together with isIndicatorAnimationFinished this decides whether a tab click animates: a
		 * click on the active tab is ignored only when no animation is running.
		 */
		private boolean isInFinishedClass = true;
		private boolean isIndicatorAnimationFinished = true;
		private static final String TAG = "ViewHolderHeaderFinishAndMakeupClass";
		TextView tvClassFinish;
		TextView tvClassMakeup;
		TextView tvMakeupNotice;
		private FrameLayout flClassIndicator;

		public ViewHolderHeaderFinishAndMakeupClass(View itemView) {
			super(itemView);
			tvClassFinish = (TextView) itemView.findViewById(R.id.tv_class_finished);
			tvClassMakeup = (TextView) itemView.findViewById(R.id.tv_class_makeup);
			tvMakeupNotice = (TextView) itemView.findViewById(R.id.tv_makeup_notice);
			flClassIndicator = (FrameLayout) itemView.findViewById(R.id.fl_class_indicator);
			tvClassFinish.setOnClickListener(this);
			tvClassMakeup.setOnClickListener(this);
		}

		/**
		 * The finished tab switches locally first and then notifies the fragment; the makeup tab
		 * asks the fragment first and does nothing when makeup is not clickable.
		 */
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.tv_class_finished:
					finishClassClick();
					//已上课
					if (classFragment == null) {
						return;
					}
					classFragment.finishClassClick();
					break;
				case R.id.tv_class_makeup:
					//待补课
					boolean shouldClick = classFragment.isMakeupClassShouldClick();
					if (!shouldClick) {
						return;
					}
					makeupClassClick();

					classFragment.makeupClassClick();
					break;
				default:
					break;
			}
		}

		/**
		 * Indicator slide distance is the finished tab's width plus an 8 dp margin: a 120 px tab
		 * where 8 dp is 16 px gives 136 px. It is read at click time because the width is 0 before
		 * layout.
		 */
		private int getIndicatorMoveDistance() {
			int marginLeft = ConvertUtils.dp2px(8);
			int translationX = tvClassFinish.getWidth() + marginLeft;
			return translationX;
		}

		/**
		 * Slides the indicator from 0 to the distance in 250 ms, marks the makeup tab active and
		 * sets isFinishClass false before refreshing, so the next getItemCount counts the makeup
		 * list. If an earlier slide is still running, the new one starts from 0 rather than from
		 * the current offset.
		 */
		public void makeupClassClick() {
			int translationX = getIndicatorMoveDistance();

			if (!isInFinishedClass && isIndicatorAnimationFinished) {
				return;
			}
			isInFinishedClass = false;
			translationXAnimator = ObjectAnimator
				.ofFloat(flClassIndicator, View.TRANSLATION_X, 0, translationX)
				.setDuration(250);
			translationXAnimator.start();
			isIndicatorAnimationFinished = false;
			translationXAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					isIndicatorAnimationFinished = true;
				}
			});
			isFinishClass = false;
			LogUtil.i(TAG, "className:NewClassFragment methodName:onClick	待补课");
			notifyDataSetChanged();
		}

		/**
		 * Mirror of makeupClassClick: slides the indicator back to 0, marks the finished tab
		 * active and sets isFinishClass true before the full refresh.
		 */
		public void finishClassClick() {
			int translationX = getIndicatorMoveDistance();

			if (isInFinishedClass && isIndicatorAnimationFinished) {
				return;
			}
			isInFinishedClass = true;
			translationXAnimator = ObjectAnimator
				.ofFloat(flClassIndicator, View.TRANSLATION_X, translationX, 0)
				.setDuration(250);
			translationXAnimator.start();
			isIndicatorAnimationFinished = false;
			translationXAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					isIndicatorAnimationFinished = true;
				}
			});
			isFinishClass = true;
			LogUtil.i(TAG, "className:NewClassFragment methodName:onClick	已上课");
			notifyDataSetChanged();
		}
	}

	public class ViewHolderContentEmptyFinishClass extends RecyclerView.ViewHolder {

		public ViewHolderContentEmptyFinishClass(View itemView) {
			super(itemView);
		}
	}

	public class ViewHolderContentEmptyMakeupClass extends RecyclerView.ViewHolder {

		public ViewHolderContentEmptyMakeupClass(View itemView) {
			super(itemView);
		}
	}

	/**
	 * True while an executor fetch for playback is in flight; a second click meanwhile gets a
	 * toast instead of another fetch. Both executor callbacks reset it.
	 */
	private boolean mIsExecuting;
	private EyeProtectionDialog eyeProtectionDialog;
	/**
	 * Set once the no-Wi-Fi toast has been shown, so it appears at most once for the adapter's
	 * lifetime.
	 */
	private boolean isShowNoWifiNotice;
	private PlaybackDetailExecutor mExecutor;
	/**
	 * Shared by all finished holders, so the 500 ms debounce in detectTime spans rows.
	 */
	private long mLastClickTime;

	/**
	 * Card for a finished lesson; each click handler converts its adapter position to a
	 * finishClassList index through getCurrentLayoutPosition at click time, so it follows rows
	 * that have shifted since binding.
	 */
	public class ViewHolderContentFinishClass extends RecyclerView.ViewHolder {

		private static final String TAG = "ViewHolderContentFinishClass";

		ImageView ivMaterial;
		TextView tvClassName;
		TextView tvMaterialName;
		TextView tvTeacherTime;
		ImageView ivLabelClass;
		ImageView ivBg;
		LinearLayout llFunctionality;
		FrameClassFunctionalityView fcfvLearningmaterial;
		FrameClassFunctionalityView fcfvInteractivePreview;
		FrameClassFunctionalityView fcfvPlayback;
		FrameClassFunctionalityView fcfvGoOutConfirm;
		FrameClassFunctionalityView fcfvMicroClass;
		FrameClassFunctionalityView fcfvHomework;
		TextView tvFinishContent;

		public ViewHolderContentFinishClass(View itemView) {
			super(itemView);
			ivMaterial = (ImageView) itemView.findViewById(R.id.iv_material);
			tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
			tvMaterialName = (TextView) itemView.findViewById(R.id.tv_material_name);
			tvTeacherTime = (TextView) itemView.findViewById(R.id.tv_teacher_time);
			ivLabelClass = (ImageView) itemView.findViewById(R.id.iv_label_class);
			ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
			llFunctionality = (LinearLayout) itemView.findViewById(R.id.ll_functionality);
			fcfvLearningmaterial = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_learning_material);
			fcfvInteractivePreview = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_interactive_preview);
			fcfvPlayback = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_playback);
			fcfvGoOutConfirm = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_go_out_confirm);
			fcfvMicroClass = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_micro_class);
			fcfvHomework = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_homework);
			tvFinishContent = (TextView) itemView.findViewById(R.id.tv_finished_content);
			// Sizes the card, then installs all listeners once per holder; each listener looks up
			// its entity when clicked.
			resetLayout(itemView);
			finishClassLearningMaterialClick();
			finishClassInteractivePreviewClick();
			finishClassPlaybackClick();
			finishClassGoOutTestClick();
			finishClassMicroClassClick();
			finishClassHomeworkClick();
		}

		/**
		 * Order: the device check first, then the generating check, then HomeworkActivity with the
		 * homework URL, lesson id, source "1", status and both positions.
		 */
		private void finishClassHomeworkClick() {
			fcfvHomework.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					int allItemPosition = getLayoutPosition();
					CommonResultEntity commonResultEntity = finishClassList.get(itemPosition);
					String homeworkStatus = commonResultEntity.homework_status;
					LogUtil.i(TAG, "className:ViewHolderContentFinishClass methodName:onClick	status:" + homeworkStatus);
					boolean nonCompliantDevice = DeviceUtil.nonCompliantDeviceForHomework();
					if (nonCompliantDevice) {
						LogUtil.i(TAG, "className:ViewHolderContentFinishClass methodName:onClick	not support");
						ToastUtil.showLong(context.getString(R.string.string_no_homework_under_6));
						return;
					}

					if ("notSend".equals(homeworkStatus)) {
						ToastUtil.showLong(context.getString(R.string.string_homework_generating));
						return;
					}
					String classId = commonResultEntity.id;
					String homeworkUrl = commonResultEntity.homework_url;
					//跳转作业页面
					Intent homeworkIntent = new Intent(context, HomeworkActivity.class);
					homeworkIntent.putExtra("INTENT_TAG_HOMEWORK_URL", homeworkUrl);
					homeworkIntent.putExtra("INTENT_TAG_CLASS_ID", classId);
					homeworkIntent.putExtra("INTENT_TAG_SOURCE", "1");
					homeworkIntent.putExtra("INTENT_TAG_STATUS", homeworkStatus);
					homeworkIntent.putExtra("INTENT_ITEM_POSITION", allItemPosition);
					homeworkIntent.putExtra("INTENT_POSITION", itemPosition);
					context.startActivity(homeworkIntent);
				}
			});
		}

		/**
		 * Sequence: debounce, record positions, handle a download already running, refuse while
		 * the video is still generating, refuse while a fetch is running, otherwise show the
		 * progress dialog and fetch details.
		 */
		private void finishClassPlaybackClick() {
			fcfvPlayback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detectTime()) {
						return;
					}
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					// downloadItemPosition receives the adapter position and
					// downloadLayoutPosition the list index; the getters at the end of the class
					// return them unchanged.
					downloadItemPosition = layoutPosition;
					downloadLayoutPosition = itemPosition;
					// Only one playback download runs at a time: clicking the row whose index
					// matches mLastDownloadPosition pauses it, and clicking other rows only shows
					// a wait message.
					if (mPlaybackDownload.isDownloadNow()) {
						if(mLastDownloadPosition == itemPosition){
							// pauseDownload uses its first argument as a finishClassList index and
							// its second as the adapter position to refresh, which is the order
							// passed here.
							pauseDownload(itemPosition, layoutPosition);
						}else{
							ToastUtil.showShort(MyApplication.getInstance().getString(R.string.download_please_wait));
						}
						return;
					}

					if (finishClassList == null) {
						LogUtil.e(TAG, "mPlaybackList == null");
						return;
					}

					CommonResultEntity finishClassEntity = finishClassList.get(itemPosition);
					String hasPlaybackClass = finishClassEntity.has_play_back_video;

					if ("0".equals(hasPlaybackClass)) {
						ToastUtil.showLong(context.getString(R.string.string_playback_generating));
						return;
					}

					LogUtil.i(TAG, "showDialog");
					LogUtil.i(TAG, "data parse:" + mIsExecuting);
					if (mIsExecuting) {
						LogUtil.i(TAG, "data is parsing");
						ToastUtil.showShort("正在解析数据请稍后");
					} else {
						showDialog();
						executeData(itemPosition, layoutPosition);
					}
				}
			});
		}

		/**
		 * Opens the cmc value in HomeworkActivity with type "2"; unlike the homework button, it
		 * applies no device or status check.
		 */
		private void finishClassGoOutTestClick() {

			fcfvGoOutConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity commonResultEntity = finishClassList.get(itemPosition);
					String showCmc = commonResultEntity.cmc;
					//跳转作业页面
					Intent homeworkIntent = new Intent(context, HomeworkActivity.class);
					homeworkIntent.putExtra("INTENT_TAG_HOMEWORK_URL", showCmc);
					homeworkIntent.putExtra("INTENT_TAG_CLASS_ID", commonResultEntity.id);
					homeworkIntent.putExtra("INTENT_TAG_SOURCE", "1");
					homeworkIntent.putExtra("INTENT_TAG_TYPE", "2");
					homeworkIntent.putExtra("INTENT_ITEM_POSITION", layoutPosition);
					homeworkIntent.putExtra("INTENT_POSITION", itemPosition);
					context.startActivity(homeworkIntent);
				}
			});
		}

		/**
		 * Source "1"; startOldPreviewActivity fetches the preview materials before opening the
		 * screen.
		 */
		private void finishClassLearningMaterialClick() {
			fcfvLearningmaterial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity resultEntity = finishClassList.get(itemPosition);
					startOldPreviewActivity(resultEntity, "1", itemPosition, layoutPosition);
				}
			});
		}

		/**
		 * Unsupported devices get a toast and no screen; otherwise opens the preview URL with
		 * source "1".
		 */
		private void finishClassInteractivePreviewClick() {

			fcfvInteractivePreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (notSupportForInteractivePreview()) return;
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity resultEntity = finishClassList.get(itemPosition);
					String previewUrl = resultEntity.preview_url;
					String classId = resultEntity.id;
					startH5PreviewActivity(previewUrl, "1", itemPosition, classId, layoutPosition);
				}
			});
		}

		/**
		 * Checks has_micro_lesson and a non-empty mid before logging the entry event and opening
		 * MicroClassActivity with source "1".
		 */
		private void finishClassMicroClassClick() {
			fcfvMicroClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity entity = finishClassList.get(itemPosition);
					boolean hasMicroClass = entity.has_micro_lesson;
					if (!hasMicroClass) {
						ToastUtil.showShort(context.getString(R.string.string_no_micro_class));
						return;
					}

					String mid = entity.mid;

					if (TextUtils.isEmpty(mid)) {
						LogUtil.e(TAG, "className:ViewHolderContentFinishClass methodName:microCLassClick	 mid is empty");
						return;
					}
					LogUtil.getDataUtil().dataMicroClassEnter(entity.id, entity.mid, "1");
					Intent previewIntent = new Intent(context, MicroClassActivity.class);
					previewIntent.putExtra("mid", mid);
					previewIntent.putExtra("MICRO_CLASS_ID", entity.id);
					previewIntent.putExtra("MICRO_POSITION", itemPosition);
					previewIntent.putExtra("MICRO_ITEM_POSITION", layoutPosition);
					previewIntent.putExtra("MICRO_SOURCE", "1");
					context.startActivity(previewIntent);
				}
			});
		}

		/**
		 * Records the row index as the download owner in mLastDownloadPosition, marks a fetch as
		 * running and asks the executor for the lesson's playback data. A true result either
		 * starts downloading or, when the shared download reports full, opens
		 * PlaybackClassActivity; false only closes the dialog. Both callbacks clear mIsExecuting
		 * and dismiss the dialog, so the button works again either way.
		 */
		private void executeData(final int itemPosition, final int layoutPosition) {
			LogUtil.v(TAG, "executeData");
			if (context == null) {
				LogUtil.e(TAG, "context=null");
				return;
			}

			if (finishClassList == null) {
				LogUtil.e(TAG, "mPlaybackList == null");
				return;
			}

			mLastDownloadPosition = itemPosition;

			final String classId = finishClassList.get(itemPosition).id;

			LogUtil.i(TAG, "Holder executeData	mPlaybackList.get(layoutPosition).id:" + classId);
			mIsExecuting = true;
			mExecutor.setClassId(classId);
			mExecutor.get(context, new ResultListener<Boolean>() {
				@Override
				public void dataBack(Boolean data) {
					mIsExecuting = false;
					LogUtil.d(TAG, "downloadFilePath dataBack");
					disMissDialog();
					if (!data) {
						LogUtil.w(TAG, "className:ViewHolderContentFinishClass methodName:dataBack isOk false");
						return;
					}
					// isDownloadAlready answers from the shared PlaybackDownload's isFull, which
					// decides between downloading and playing.
					final boolean isDownLoad = isDownloadAlready(itemPosition);

					if (!isDownLoad) {
						CommonResultEntity dataBean = getDataBean(itemPosition);
						if (dataBean == null) {
							return;
						}
						startDownloadUrl(dataBean, layoutPosition);
						return;
					}

					//下载完成，进入播放页面
					LogUtil.i(TAG, "下载完成，进入上课界面");
					Intent playback = new Intent(context, PlaybackClassActivity.class);
					playback.putExtra("SOURCE", "1");
					playback.putExtra("POSITION", itemPosition);
					playback.putExtra("ITEM_POSITION", layoutPosition);
					playback.putExtra("CLASS_ID", classId);
					context.startActivity(playback);
				}

				@Override
				public void dataFail(BaseEntity dataFail, boolean netFail) {
					LogUtil.d(TAG, "dataFail");
					ToastUtil.showShort(dataFail.getErrorMsg());
					mIsExecuting = false;
					disMissDialog();
				}
			});
		}

		/**
		 * 防止 500ms 内重复点击
		 */
		private boolean detectTime() {
			// uptimeMillis does not jump with wall-clock changes; a click 300 ms after the last
			// accepted one returns true and is dropped, and the timestamp is updated only for
			// accepted clicks.
			if (SystemClock.uptimeMillis() - mLastClickTime < 500) {
				return true;
			}
			mLastClickTime = SystemClock.uptimeMillis();
			return false;
		}

		private void showDialog() {
			// Each call builds a new dialog and stores it in mProgressDialog, so disMissDialog
			// closes only the latest one.
			mProgressDialog = DialogUtil.makeProgressDialog(context, MyApplication.getInstance().getString(R.string.playback_load_data), true);
			if (mProgressDialog == null) return;
			if (!mProgressDialog.isShowing()) mProgressDialog.show();
		}

		private void disMissDialog() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mIsScroll = false;
		}

		private boolean isDownloadAlready(int itemPosition) {
			LogUtil.d(TAG, "isDownloadAlready");
			CommonResultEntity bean = getDataBean(itemPosition);
			return mPlaybackDownload.isFull();
		}

		/**
		 * Status 1 means downloaded; a null entity counts as not downloaded.
		 */
		private boolean isFull(CommonResultEntity bean) {
			if (bean != null) {
				return bean.downloadStatus == 1;
			} else {
				return false;
			}
		}

		/**
		 * Status 0 or 2 shows the download label, 1 the view label and 3 the progress in percent
		 * with the fraction dropped, so 42.7 shows "42%"; other codes leave the text as it was.
		 */
		public void setText(CommonResultEntity bean) {
			int status = bean.downloadStatus;
			switch (status) {
				case 0:
				case 2:
					fcfvPlayback.setContentColor(ContextCompat.getColor(context, R.color.color_class_functionality_color));
					fcfvPlayback.setContent("下载录屏");
					break;
				case 1:
					fcfvPlayback.setContentColor(ContextCompat.getColor(context, R.color.color_class_functionality_color));
					fcfvPlayback.setContent("查看录屏");
					break;
				case 3:
					fcfvPlayback.setContentColor(ContextCompat.getColor(context, R.color.color_class_functionality_download_color));
					fcfvPlayback.setContent((int) bean.progress + "%");
					break;
				default:
					break;
			}
		}


		/**
		 * Adapter position minus beforeAccount; beforeAccount is read at call time, so it reflects
		 * the current section layout.
		 */
		public int getCurrentLayoutPosition() {
			return getLayoutPosition() - beforeAccount;
		}
	}

	/**
	 * Makeup card: same layout and index mapping as the finished card, with source "2" and no
	 * playback or go-out click handlers.
	 */
	public class ViewHolderContentMakeupClass extends RecyclerView.ViewHolder {

		ImageView ivMaterial;
		TextView tvClassName;
		TextView tvMaterialName;
		TextView tvTeacherTime;
		ImageView ivLabelClass;
		ImageView ivBg;
		LinearLayout llFunctionality;
		FrameClassFunctionalityView fcfvLearningmaterial;
		FrameClassFunctionalityView fcfvInteractivePreview;
		FrameClassFunctionalityView fcfvPlayback;
		FrameClassFunctionalityView fcfvGoOutConfirm;
		FrameClassFunctionalityView fcfvMicroClass;
		FrameClassFunctionalityView fcfvHomework;
		TextView tvFinishContent;


		public ViewHolderContentMakeupClass(View itemView) {
			super(itemView);
			ivMaterial = (ImageView) itemView.findViewById(R.id.iv_material);
			tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
			tvMaterialName = (TextView) itemView.findViewById(R.id.tv_material_name);
			tvTeacherTime = (TextView) itemView.findViewById(R.id.tv_teacher_time);
			ivLabelClass = (ImageView) itemView.findViewById(R.id.iv_label_class);
			ivBg = (ImageView) itemView.findViewById(R.id.iv_bg);
			llFunctionality = (LinearLayout) itemView.findViewById(R.id.ll_functionality);
			fcfvLearningmaterial = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_learning_material);
			fcfvInteractivePreview = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_interactive_preview);
			fcfvPlayback = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_playback);
			fcfvGoOutConfirm = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_go_out_confirm);
			fcfvMicroClass = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_micro_class);
			fcfvHomework = (FrameClassFunctionalityView) itemView.findViewById(R.id.fcfv_homework);
			tvFinishContent = (TextView) itemView.findViewById(R.id.tv_finished_content);
			resetLayout(itemView);
			makeUpLearningMaterialClick();
			makeUpInteractivePreviewClick();
			makeUpMicroClassClick();
			makeUpHomeworkClick();
		}

		private void makeUpLearningMaterialClick() {
			fcfvLearningmaterial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity resultEntity = makeupClassList.get(itemPosition);
					startOldPreviewActivity(resultEntity, "2", itemPosition, layoutPosition);
				}

			});
		}

		private void makeUpInteractivePreviewClick() {
			fcfvInteractivePreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (notSupportForInteractivePreview()) return;
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity resultEntity = makeupClassList.get(itemPosition);
					CommonMaterialEntity materials = resultEntity.materials;
					if (materials == null) {
						LogUtil.e(TAG, "className:ViewHolderContentMakeupClass methodName:onClick	makeup finishedPreviewClick materials is null");
						return;
					}
					String previewUrl = resultEntity.preview_url;
					String id = resultEntity.id;
					startH5PreviewActivity(previewUrl, "2", itemPosition, id, layoutPosition);
				}

			});
		}

		private void makeUpMicroClassClick() {
			fcfvMicroClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity entity = makeupClassList.get(itemPosition);
					boolean hasMicroClass = entity.has_micro_lesson;
					if (!hasMicroClass) {
						ToastUtil.showShort(context.getString(R.string.string_no_micro_class));
						return;
					}

					String mid = entity.mid;

					if (TextUtils.isEmpty(mid)) {
						LogUtil.e(TAG, "className:ViewHolderContentMakeupClass methodName:microCLassClick	 mid is empty");
						return;
					}
					LogUtil.getDataUtil().dataMicroClassEnter(entity.id, entity.mid, "2");
					Intent previewIntent = new Intent(context, MicroClassActivity.class);
					previewIntent.putExtra("mid", mid);
					previewIntent.putExtra("MICRO_CLASS_ID", entity.id);
					previewIntent.putExtra("MICRO_POSITION", itemPosition);
					previewIntent.putExtra("MICRO_ITEM_POSITION", layoutPosition);
					previewIntent.putExtra("MICRO_SOURCE", "2");
					// Started for a result through the fragment with REQUEST_CODE_MAKE_UP, unlike
					// the finished and upcoming micro-class buttons, so the fragment receives the
					// result when the screen closes.
					classFragment.startActivityForResult(previewIntent, NewClassFragment.REQUEST_CODE_MAKE_UP);
				}
			});
		}

		private void makeUpHomeworkClick() {
			fcfvHomework.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = getCurrentLayoutPosition();
					final int layoutPosition = getLayoutPosition();
					CommonResultEntity commonResultEntity = makeupClassList.get(itemPosition);
					String homeworkStatus = commonResultEntity.homework_status;
					boolean nonCompliantDevice = DeviceUtil.nonCompliantDeviceForHomework();
					if (nonCompliantDevice) {
						LogUtil.i(TAG, "className:ViewHolderContentMakeupClass methodName:onClick	not support:");
						ToastUtil.showLong(context.getString(R.string.string_no_homework_under_6));
						return;
					}

					if ("notSend".equals(homeworkStatus)) {
						ToastUtil.showLong(context.getString(R.string.string_homework_generating));
						return;
					}

					String classId = commonResultEntity.id;
					String homeworkUrl = commonResultEntity.homework_url;

					//跳转作业页面
					Intent homeworkIntent = new Intent(context, HomeworkActivity.class);
					homeworkIntent.putExtra("INTENT_TAG_HOMEWORK_URL", homeworkUrl);
					homeworkIntent.putExtra("INTENT_TAG_CLASS_ID", classId);
					homeworkIntent.putExtra("INTENT_TAG_SOURCE", "2");
					homeworkIntent.putExtra("INTENT_TAG_STATUS", homeworkStatus);
					homeworkIntent.putExtra("INTENT_ITEM_POSITION", layoutPosition);
					homeworkIntent.putExtra("INTENT_POSITION", itemPosition);
					context.startActivity(homeworkIntent);
				}
			});
		}

		public int getCurrentLayoutPosition() {
			return getLayoutPosition() - beforeAccount;
		}

		/**
		 * 保存预览点击情况
		 *
		 * @param sendPosition
		 */
		private void sendPreviewClick(final int sendPosition, String source) {

			// Posts a makeup event of type "2"; on a response carrying data, marks the entity at
			// makeupClassList index sendPosition as previewed, copies status "1" when the server
			// reports it, and redraws the row at its current position.
			Apis
				.getInstance()
				.saveMakeUpEvents(context, "2", source, new AsyncHttpClientUtil.RestResponseHandler<MakeupEventsEntity>() {
					@Override
					public void onSuccess(MakeupEventsEntity makeupEventsEntity) {
						if (makeupEventsEntity == null) return;
						MakeupEventsEntity.Data data = makeupEventsEntity.data;
						if (data == null) return;
						CommonResultEntity classEntity = makeupClassList.get(sendPosition);
						classEntity.preview_status = "1";
						if ("1".equals(data.status)) {
							classEntity.status = "1";
						}
						getAdapter().notifyItemChanged(getLayoutPosition());
					}
				});

		}

		/**
		 * Gives the anonymous callback the enclosing adapter for notifyItemChanged.
		 */
		final ClassAdapter getAdapter() {
			return ClassAdapter.this;
		}
	}

	/**
	 * Upcoming-lesson card; its handlers map an adapter position to a waitClassList index by
	 * subtracting 1.
	 */
	public class ViewHolderContentWaitClass extends RecyclerView.ViewHolder {

		private static final String TAG = "ViewHolderContentWaitClass";
		public TextView tvClassTime;
		public TextView tvCancelClass;
		public ImageView ivMaterial;
		public TextView tvClassName;
		public TextView tvMaterialName;
		public TextView tvTeacherName;
		public TextView tvClass;
		public ImageView ivLabelClass;
		FrameClassFunctionalityView fcfvLearningMaterial;
		FrameClassFunctionalityView fcfvInteractivePreview;
		FrameClassFunctionalityView fcfvGoToClass;
		FrameClassFunctionalityView fcfvMicroClass;
		FlexboxLayout flexboxLayout;
		/**
		 * Each holder creates its own dialog, separate from the adapter-level eyeProtectionDialog
		 * used by showHomeworkNotSupportDialog.
		 */
		private EyeProtectionDialog eyeProtectionDialog = new EyeProtectionDialog(context);

		public ViewHolderContentWaitClass(View view, final List<CommonResultEntity> entities) {
			super(view);
			tvClassTime = (TextView) view.findViewById(R.id.tv_class_time);
			tvCancelClass = (TextView) view.findViewById(R.id.tv_cancel_class);
			// Adds the underline flag while keeping the existing paint flags.
			tvCancelClass.setPaintFlags(tvCancelClass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			ivMaterial = (ImageView) view.findViewById(R.id.iv_material);
			tvClassName = (TextView) view.findViewById(R.id.tv_class_name);
			tvMaterialName = (TextView) view.findViewById(R.id.tv_material_name);
			tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
			tvClass = (TextView) view.findViewById(R.id.tv_class);
			ivLabelClass = (ImageView) view.findViewById(R.id.iv_label_class);
			flexboxLayout = (FlexboxLayout) view.findViewById(R.id.flex_box_layout);
			fcfvLearningMaterial = (FrameClassFunctionalityView) view.findViewById(R.id.fcfv_learning_material);
			fcfvInteractivePreview = (FrameClassFunctionalityView) view.findViewById(R.id.fcfv_interactive_preview);
			fcfvGoToClass = (FrameClassFunctionalityView) view.findViewById(R.id.fcfv_go_to_class);
			fcfvMicroClass = (FrameClassFunctionalityView) view.findViewById(R.id.fcfv_micro_class);

			resetWaitClassLayout(view);
			classClick();
			previewClick();
			teacherDetailClick();
			waitClassLearningMaterialClick();
			waitClassInteractivePreviewClick();
			waitClassMicroClassClick();
			cancelClassClick();
		}


		/**
		 * 重置等待上课的比例
		 *
		 * @param view
		 */
		private void resetWaitClassLayout(View view) {
			// Cards take a fixed fraction of the list width so that several sit side by side: a
			// 1000 px list gives width 303, height 389 and a 15 px margin on every side.
			LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:resetWaitClassLayout	recyclerWidth:" + recyclerWidth + "	recyclerHeight:" + recyclerHeight);

			int width = recyclerWidth;
			double layoutWidth = width;

			double layoutHeight = layoutWidth * 0.3893805309734513;
			double margin = layoutWidth * 0.015151515151515152;


			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
			layoutParams.width = (int) (layoutWidth * 0.30303030303030304);
			layoutParams.height = (int) (layoutHeight);

			layoutParams.leftMargin = (int) margin;
			layoutParams.rightMargin = (int) margin;
			layoutParams.topMargin = (int) margin;
			layoutParams.bottomMargin = (int) margin;
			view.setLayoutParams(layoutParams);
		}

		private void cancelClassClick() {

			tvCancelClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Code 1 more than two hours before start opens a confirm dialog with both
					// buttons, unless one is already showing; code 2 opens a notice with only the
					// right button; anything else, code 1 within two hours included, shows
					// nothing. The listener is replaced on each click so it captures this click's
					// lesson.
					int position = getLayoutPosition();
					final CommonResultEntity classData = waitClassList.get(position - 1);
					String status = classData.can_cancel_class;

					boolean inTwoHours = checkTimeWhetherInTwoHours(classData);
					LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:onClick	inTwoHours:" + inTwoHours);

					/**
					 * can_cancel_class 取消课程操作 value:1可以取消 2:不能取消 0:不显示
					 * */
					if (CAN_CANCEL_CLASS_CAN_CANCEL.equals(status) && !inTwoHours) {
						if (!eyeProtectionDialog.isShowing()) {
							eyeProtectionDialog.show();
							eyeProtectionDialog.setLeftShow(true);
							eyeProtectionDialog.setContent(MyApplication.getInstance().getString(R.string.whetherCancelClass));
							eyeProtectionDialog.setLeftButtonContent("取消");
							eyeProtectionDialog.setRightButtonContent("确定");
						}
					} else if (CAN_CANCEL_CLASS_CAN_NOT_CANCEL.equals(status)) {
						eyeProtectionDialog.show();
						eyeProtectionDialog.setLeftShow(false);
						eyeProtectionDialog.setContent(MyApplication.getInstance().getString(R.string.string_cannot_cancel_class_in_two_hours));
						eyeProtectionDialog.setRightButtonContent("确定");
					}
					eyeProtectionDialog.setDialogClickListener(new EyeProtectionDialog.DialogClickListener() {
						@Override
						public void onRightButtonClick(boolean isCancel) {
							LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:onRightButtonClick	isShow:" + isCancel);
							if (isCancel) {
								// A cancellation request is sent only when the right button
								// reports isCancel as true.
								requestCancelClass(classData.id);
							}
						}

						@Override
						public void onLeftButtonClick() {
						}
					});
				}
			});

		}

		/**
		 * Whatever the outcome, onFinish asks the fragment to reload, so the card list follows the
		 * server state; a failure shows the server's message.
		 */
		private void requestCancelClass(String classId) {

			Apis
				.getInstance()
				.teachingCancelClass(context, classId, new AsyncHttpClientUtil.RestResponseHandler() {
					@Override
					public void onSuccess(BaseEntity response) {
						ToastUtil.showLong(MyApplication.getInstance().getString(R.string.string_cancel_class_success));

					}

					@Override
					public void onFailed(BaseEntity baseEntity) {
						super.onFailed(baseEntity);
						int errorCode = baseEntity.getErrorCode();
						String errorMsg = baseEntity.getErrorMsg();
						LogUtil.e(TAG, "className:ViewHolderContentWaitClass methodName:teachingCancelClass onFailed	errorCode:" + errorCode + "	errorMsg:" + errorMsg);
						ToastUtil.showLong(errorMsg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						classFragment.refreshLoadData();
					}
				});

		}

		/**
		 * Adds the stored server time offset to the device clock, then compares it with begin_time
		 * in seconds. A start 90 minutes away leaves 5,400,000 ms, below 7,200,000, so true; a
		 * lesson already begun gives a negative gap and is also true.
		 */
		public boolean checkTimeWhetherInTwoHours(final CommonResultEntity classData) {


			long timeOffset = UserProfileManger.getInstance().getTimeOffset();
			long systemTime = System.currentTimeMillis();
			long realTime = timeOffset + systemTime;

			String beginTime = classData.begin_time;
			LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:checkTimeWhetherInTwoHours	timeOffset:" + timeOffset + "	systemTime:" + systemTime + "	realTime:" + realTime
				+ "	beginTime:" + beginTime);
			long beginTimeNumber = NumberUtil.toLong(beginTime);
			long unMilliSeconds = 1000;
			long inTwoHours = 2 * 60 * 60 * unMilliSeconds;
			return (beginTimeNumber * unMilliSeconds - realTime) < inTwoHours;
		}


		/**
		 * 查看老师详情
		 */
		private void teacherDetailClick() {
			// Debugging lessons (free_try "100") and teachers without a main page URL open
			// nothing; otherwise the teacher page opens in WebActivity.
			tvTeacherName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					CommonResultEntity entity = waitClassList.get(position - 1);
					String freeTry = entity.free_try;
					if ("100".equals(freeTry)) {
						LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:onClick	is debugging class");
						return;
					}

					CommonTeacherEntity teacher = entity.teacher;
					String mainPageUrl = teacher.main_page_url;
					if (TextUtils.isEmpty(mainPageUrl)) {
						LogUtil.e(TAG, "className:ViewHolderContentWaitClass methodName:onClick	mainPageUrl is null");
						return;
					}
					WebActivity.startWebActivity(context, mainPageUrl, "老师详情");
				}
			});
		}

		private void waitClassInteractivePreviewClick() {
			LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:waitClassInteractivePreviewClick	");
			fcfvInteractivePreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notSupportForInteractivePreview()) return;
					int position = getLayoutPosition();
					CommonResultEntity resultEntity = waitClassList.get(position - 1);
					String url = resultEntity.preview_url;
					String classId = resultEntity.id;
					// Source "3", with index position - 1 and the adapter position as the two
					// positions.
					startH5PreviewActivity(url, "3", position - 1, classId, position);
				}
			});
		}

		private void waitClassLearningMaterialClick() {
			LogUtil.i(TAG, "className:ViewHolderContentWaitClass methodName:waitClassLearningMaterialClick	");
			fcfvLearningMaterial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					CommonResultEntity resultEntity = waitClassList.get(position - 1);
					startOldPreviewActivity(resultEntity, "3", position - 1, position);
				}
			});
		}

		private void waitClassMicroClassClick() {
			fcfvMicroClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getLayoutPosition();
					CommonResultEntity entity = waitClassList.get(position - 1);
					// Relies on setMicroClassVisible, which shows this button only when
					// has_micro_lesson is true; logs the entry with source "3" before opening the
					// screen.
					LogUtil.getDataUtil().dataMicroClassEnter(entity.id, entity.mid, "3");
					Intent previewIntent = new Intent(context, MicroClassActivity.class);
					previewIntent.putExtra("mid", entity.mid);
					previewIntent.putExtra("MICRO_CLASS_ID", entity.id);
					previewIntent.putExtra("MICRO_POSITION", position - 1);
					previewIntent.putExtra("MICRO_ITEM_POSITION", position);
					previewIntent.putExtra("MICRO_SOURCE", "3");
					context.startActivity(previewIntent);
				}
			});
		}


		private void previewClick() {
		}

		/**
		 * Hands entry to a new MainListAdapter wired to the fragment, and redraws this card at its
		 * clicked position when that adapter reports an experience update.
		 */
		private void classClick() {
			fcfvGoToClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int position = getLayoutPosition();
					final CommonResultEntity entity = waitClassList.get(position - 1);
					MainListAdapter listAdapter = new MainListAdapter(context);
					listAdapter.setClassFragment(classFragment);
					listAdapter.setAttendExpListener(new MainListAdapter.AttendExpListener() {
						@Override
						public void onAttendExpGet(CommonResultEntity entity) {
							notifyItemChanged(position);
						}
					});
					listAdapter.goToClass(entity);
				}
			});
		}

		/**
		 * The no-Wi-Fi toast state is adapter-wide; a lesson with null or no videos registers
		 * nothing.
		 */
		public void startDownload(CommonResultEntity resultEntity) {
			if (!isShowNoWifiNotice && !DeviceUtil.isWifiConnected()) {
				isShowNoWifiNotice = true;
				ToastUtil.showShort(context.getString(R.string.string_java_no_wifi_download));
			}
			ArrayList<CommonVideoEntity> videos = resultEntity.materials.videos;
			if (videos == null || (videos.size() == 0)) {
				return;
			}
			for (CommonVideoEntity videoEntity : videos) {
				setVideoUrl(videoEntity);
			}
		}

		/**
		 * Prefers the video_sm address and falls back to video; the chosen address is both stored
		 * under the video id and queued with VideoDownloadManager.
		 */
		private void setVideoUrl(final CommonVideoEntity videoEntity) {
			String videoUrl = videoEntity.video_sm;
			String videoId = videoEntity.id;
			if (TextUtils.isEmpty(videoUrl)) {
				LogUtil.e(TAG, "id:" + videoId + " video_sm is null");
				LogUtil.i(TAG, "MainListAdapter setVideoUrl	videoEntity.video:" + videoEntity.video);
				VideoAddressManager.getInstance().put(videoId, videoEntity.video);
				VideoDownloadManager.getInstance().addPath(context, videoEntity.video);
			} else {
				LogUtil.i(TAG, "MainListAdapter setVideoUrl	videoEntity.video_sm:" + videoEntity.video_sm);
				VideoAddressManager.getInstance().put(videoId, videoEntity.video_sm);
				VideoDownloadManager.getInstance().addPath(context, videoEntity.video_sm);
			}
		}
	}

	/**
	 * Pre-Lollipop devices and devices flagged by DeviceUtil get a not-supported toast, and the
	 * caller returns early.
	 */
	private boolean notSupportForInteractivePreview() {
		if (DeviceUtil.isUnderLollipop() || DeviceUtil.nonCompliantDeviceForH5()) {
			ToastUtil.showLong(context.getString(R.string.string_not_support_now));
			return true;
		}
		return false;
	}

	/**
	 * Stops without downloading when PlaybackDataManager has no URL set; otherwise loads the set
	 * and entry into the shared download and starts it for this row.
	 */
	private void startDownloadUrl(CommonResultEntity dataBean, final int layoutPosition) {
		Set<PlaybackDataManager.DownloadUrl> needDownloadUrlSet = PlaybackDataManager.getInstance().getNeedDownloadUrlSet();
		if (needDownloadUrlSet == null) {
			LogUtil.i(TAG, "needDownloadUrlSet is null");
			return;
		}
		mPlaybackDownload.setDownloadData(needDownloadUrlSet, dataBean);
		startDownload(layoutPosition);
	}

	/**
	 * Shows the homework notice on the adapter-level dialog only if that dialog is not already
	 * showing.
	 */
	private void showHomeworkNotSupportDialog() {
		if (!eyeProtectionDialog.isShowing()) {
			eyeProtectionDialog.show();
			eyeProtectionDialog.setContent(context.getString(R.string.string_no_homework_notice));
		}
	}

	/**
	 * 打开旧版预览页面
	 *
	 * @param classData
	 * @param type         来源：完课 = 1，补课 = 2，待上课 = 3
	 * @param itemPosition
	 */
	private void startOldPreviewActivity(final CommonResultEntity classData, final String type, final int itemPosition, final int layoutPosition) {
		// Fetches old-version preview materials for the material's mid; on success the data object
		// is serialized with Gson into TAG_PREVIEW_PAD_DATA for PreviewPadActivity, with the
		// lesson id, source and both positions. A null body or data only logs; a failure shows a
		// retry toast.
		LogUtil.i(TAG, "className:ClassAdapter methodName:startOldPreviewActivity	source:" + type);
		final CommonMaterialEntity materialEntity = classData.materials;
		Apis.getInstance().getOldVersionPreviewMaterials(context, materialEntity.mid, new AsyncHttpClientUtil.RestResponseHandler<PreviewOldMaterialsEntity>() {
			@Override
			public void onSuccess(PreviewOldMaterialsEntity previewOldMaterialsEntity) {
				if (previewOldMaterialsEntity == null) {
					LogUtil.e(TAG, "className:ClassAdapter"
						+ "	startOldPreviewActivity previewOldMaterialsEntity is null");
					return;
				}
				final PreviewOldMaterialsEntity.Data data = previewOldMaterialsEntity.data;

				if (data == null) {
					LogUtil.e(TAG, "className:ClassAdapter startOldPreviewActivity data is null");
					return;
				}

				LogUtil.i(TAG, "className:ClassAdapter methodName:onSuccess	go to old preview");
				Intent previewIntent = new Intent(context, PreviewPadActivity.class);
				String previewPadData = new Gson().toJson(data);
				previewIntent.putExtra("TAG_PREVIEW_PAD_DATA", previewPadData);
				previewIntent.putExtra("class_id", classData.id);
				previewIntent.putExtra("mid", materialEntity.mid);
				previewIntent.putExtra("source", type);
				previewIntent.putExtra("position", itemPosition);
				previewIntent.putExtra("item_position", layoutPosition);
				context.startActivity(previewIntent);
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {
				super.onFailed(baseEntity);
				ToastUtil.showShort("数据加载失败请重试");
				LogUtil.e(TAG, "className:ClassAdapter methodName:onFailed	" + baseEntity.getErrorMsg());
			}
		});
	}

	/**
	 * 打开H5互动预览页面
	 *
	 * @param url
	 * @param type         来源：完课 = 1，补课 = 2，待上课 = 3
	 * @param itemPosition
	 */

	private void startH5PreviewActivity(String url, final String type, final int itemPosition, String classId, final int layoutPosition) {
		// Opens the interactive preview directly with no network call; extras carry the URL,
		// source, list index, lesson id and adapter position.
		LogUtil.i(TAG, "className:ClassAdapter methodName:startH5PreviewActivity	previewUrl:" + url + "	source:" + type);
		Intent previewIntent = new Intent(context, InteractivePreviewActivity.class);
		previewIntent.putExtra("TAG_HTML_URL", url);
		previewIntent.putExtra("SOURCE", type);
		previewIntent.putExtra("POSITION", itemPosition);
		previewIntent.putExtra("CLASS_ID", classId);
		previewIntent.putExtra("ITEM_POSITION", layoutPosition);
		context.startActivity(previewIntent);
	}


	/**
	 * Three fixed completion messages, one of which is stored on each completed card.
	 */
	private List<String> randomContent = Arrays.asList("真棒！学习闭环全部完成！", "闭环完成，学习效果棒棒哒！", "闭环完成，继续保持哦！");

	public String getRandomContentForCompleteTag() {
		// A new Random on each call; nextInt(3) picks index 0, 1 or 2 with equal chance.
		Random random = new Random();
		int randomIndex = random.nextInt(randomContent.size());
		return randomContent.get(randomIndex);
	}

	/**
	 * Replaces the shared download's listener with one bound to this row, then starts it. Progress
	 * redraws the row only while it is on screen and the list is not scrolling, limiting rebinds;
	 * success redraws and saves the statuses; failure shows a message and redraws.
	 */
	private void startDownload(final int layoutPosition) {
		mPlaybackDownload.setPlaybackDownloadListener(new SimplePlaybackDownloadListener() {
			@Override
			public void onProgress(double progress) {
				LogUtil.i(TAG, "className:ClassAdapter methodName:startDownload onProgress	progress:" + progress);
				int firstVisibility = flowDragLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = flowDragLayoutManager.findLastVisibleItemPosition();
				if(layoutPosition >= firstVisibility && layoutPosition <= lastVisibleItemPosition && !isScroll()){
					notifyItemChanged(layoutPosition);
				}
			}


			@Override
			public void onSuccess() {
				LogUtil.i(TAG, "className:ClassAdapter methodName:startDownload onSuccess");
				notifyItemChanged(layoutPosition);
				saveDownloadStatus();
			}

			@Override
			public void onFailure(Throwable dataFail) {
				String errorMsg;
				if (dataFail == null || dataFail.getMessage() == null) {
					LogUtil.e(TAG, "throwable == null");
					errorMsg = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
				} else {
					errorMsg = dataFail.getMessage();
				}
				LogUtil.e(TAG, "download fail message:" + errorMsg);
				// Messages containing any of three resource-defined fragments are replaced with
				// the generic network message; other messages are shown as received.
				if (errorMsg.contains(MyApplication.getInstance().getString(R.string.string_not_found)) || errorMsg.contains(MyApplication.getInstance().getString(R.string.string_read_time_out)) || errorMsg.contains(MyApplication.getInstance().getString(R.string.string_connection_abort))) {
					errorMsg = MyApplication.getInstance().getString(R.string.download_failed_please_check_net_status);
				}
				ToastUtil.showShort(errorMsg);
				notifyItemChanged(layoutPosition);
			}
		});
		mPlaybackDownload.startDownload();
	}

	private boolean mIsScroll;
	private Dialog mProgressDialog;
	/**
	 * The single download engine for all finished rows; its isDownloadNow flag drives the
	 * one-download-at-a-time rule in the playback click.
	 */
	private final PlaybackDownload mPlaybackDownload;
	private FlowDragLayoutManager flowDragLayoutManager;
	private int downloadItemPosition;
	private int downloadLayoutPosition;

	/**
	 * Saves download statuses for the whole finished list, not for a single entry.
	 */
	private void saveDownloadStatus() {
		mPlaybackDownload.saveDownloadStatus(finishClassList);
	}

	/**
	 * Returns null for a null list or an index at or past its end.
	 */
	private CommonResultEntity getDataBean(int itemPosition) {
		if (detectList(itemPosition)) {
			return finishClassList.get(itemPosition);
		}
		return null;
	}

	/**
	 * 暂停录屏下载
	 *
	 */
	public void pauseDownload(final int layoutPosition, final int itemPosition) {
		// A pause from the user, so the three-argument version also shows the continue-or-cancel
		// dialog.
		pauseDownload(layoutPosition, itemPosition, true);
	}

	/**
	 * @param layoutPosition
	 * @param itemPosition
	 * @param isFromUser     是否是要用户主动点击
	 */
	public void pauseDownload(final int layoutPosition, final int itemPosition, boolean isFromUser) {
		// Pauses the shared download, sets the entry's status to 2 (which setText shows as the
		// download label), saves, clears the downloading flag and redraws. Only a user pause asks
		// for confirmation; continuing restarts through startDownloadUrl with the same entry,
		// while cancelling leaves it paused.
		LogUtil.i(TAG, "pauseDownload layoutPosition:" + layoutPosition);
		CommonResultEntity dataBean = getDataBean(layoutPosition);
		if (dataBean == null) {
			LogUtil.e(TAG, "pauseDownload dataBean is null");
			return;
		}
		mPlaybackDownload.pauseDownload();
		dataBean.downloadStatus = 2;
		saveDownloadStatus();
		final CommonResultEntity course = finishClassList.get(layoutPosition);
		// Progress with the fraction dropped, so 63.9 becomes "63%".
		String progress = ((int) course.progress) + "%";
		mPlaybackDownload.setDownloadNow(false);
		notifyItemChanged(itemPosition);
		LogUtil.i(TAG, "className:ClassAdapter methodName:pauseDownload	isFromUser:" + isFromUser);
		if (!isFromUser) return;

		DialogUtil.showDialog(context, "已经下载了" + progress + "，您确定要取消吗",
			context.getString(R.string.continue_download),
			context.getString(R.string.string_cancel_download),
			new MaterialDialog.ButtonCallback() {

				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					dialog.dismiss();
					startDownloadUrl(course, itemPosition);
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					LogUtil.w(TAG, "Cancel Download Click");
					dialog.dismiss();
				}
			});
	}

	private boolean detectList(int itemPosition) {
		return finishClassList != null && (finishClassList.size() > itemPosition);
	}

	public int getDownloadItemPosition() {
		return downloadItemPosition;
	}

	public int getDownloadLayoutPosition() {
		return downloadLayoutPosition;
	}

	/**
	 * Must be called before holders are created, because their constructors size the cards from
	 * these values.
	 */
	public void setRecyclerViewSize(int width, int height) {
		this.recyclerWidth = width;
		this.recyclerHeight = height;
		LogUtil.i(TAG, "className:ClassAdapter methodName:setRecyclerViewSize	recyclerWidth:" + recyclerWidth + "	recyclerHeight:" + recyclerHeight);
	}

	public void setDayTheme() {
	}

	private int currentSize;

	/**
	 * Redraws only the two header rows, the only bindings that read isDayTime.
	 */
	public void changeDayTheme(boolean isDayTime) {
		this.isDayTime = isDayTime;
		notifyItemChanged(0);
		notifyItemChanged(headerFinishMakeupPosition);
	}

	/**
	 * 是否是录屏下载状态
	 *
	 * @return
	 */
	public boolean isDownloadNow() {
		// False when no download engine exists; otherwise reports whether the shared download is
		// running.
		if (mPlaybackDownload != null) {
			return mPlaybackDownload.isDownloadNow();
		}
		return false;
	}
}
