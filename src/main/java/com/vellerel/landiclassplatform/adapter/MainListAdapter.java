/*
 * Binds a sectioned schedule list, with one section per day and one row per class, and turns a
 * row's "enter class" tap into a checked entry into TeachingActivity. Each row shows the time, the
 * teacher and the material name, and registers the material's videos for download. A tap can first
 * go through an early-entry time gate and a booking lookup. It then passes a camera/audio
 * permission request and a two-second debounce before the class-info request runs. A successful
 * reply stores a server clock offset that later time checks read. It also picks the RTC type,
 * initializes messaging and the whiteboard, reports the join, and starts TeachingActivity for a
 * result.
 */
package com.vellerel.landiclassplatform.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.vellerel.landiclassplatform.R;
import com.vellerel.landiclassplatform.activity.HomeActivity;
import com.vellerel.landiclassplatform.activity.PdfActivity;
import com.vellerel.landiclassplatform.activity.TeachingActivity;
import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.dialog.EyeProtectionDialog;
import com.vellerel.landiclassplatform.entity.AttendExpClassEntity;
import com.vellerel.landiclassplatform.entity.BaseEntity;
import com.vellerel.landiclassplatform.entity.CommonResultEntity;
import com.vellerel.landiclassplatform.entity.CommonStudentsEntity;
import com.vellerel.landiclassplatform.entity.CommonVideoEntity;
import com.vellerel.landiclassplatform.entity.MainClassCheckDataEntity;
import com.vellerel.landiclassplatform.entity.MainClassListDataEntity;
import com.vellerel.landiclassplatform.fragment.BaseFragment;
import com.vellerel.landiclassplatform.http.Apis;
import com.vellerel.landiclassplatform.http.AsyncHttpClientUtil;
import com.vellerel.landiclassplatform.message.msgManager.MsgFactory;
import com.vellerel.landiclassplatform.message.msgManager.RTCBaseVideoManger;
import com.vellerel.landiclassplatform.message.msgManager.RTCVideoMangerType;
import com.vellerel.landiclassplatform.message.msgManager.VideoAddressManager;
import com.vellerel.landiclassplatform.tool.PermissionStatusValidCheck;
import com.vellerel.landiclassplatform.tool.StudentKVGenerate;
import com.vellerel.landiclassplatform.utils.DateUtil;
import com.vellerel.landiclassplatform.utils.DialogUtil;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.ToastUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogDataUtil;
import com.vellerel.landiclassplatform.utils.log.LogUtil;
import com.vellerel.landiclassplatform.widgets.SectionedBaseAdapter;
import com.vellerel.landiclassplatform.widgets.video.VideoDownloadManager;
import com.vellerel.landiclassplatform.widgets.whiteboard.WhiteboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MainListAdapter extends SectionedBaseAdapter {
    private static final String TAG = "MainListAdapter";
    /**
     * One entry per section; each entry's own data list supplies that section's rows, and its
     * timestamp supplies the header.
     */
    private ArrayList<MainClassListDataEntity.ClassListData> data = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Progress dialog shared by the booking lookup and the class-info request; each request
     * assigns its own dialog before starting.
     */
    private Dialog dialog;
    private Context context;
    /**
     * Early-entry window in seconds (30 × 60), compared against server-corrected seconds in
     * checkAttendExpClassTime.
     */
    public static final long MINUTE_30_TO_SECOND = 1800;//30分钟转换为秒
    /**
     * Created lazily on the first too-early tap and reused after that, so it stays bound to the
     * activity passed on that first tap.
     */
    private EyeProtectionDialog noticeDialog;

    /**
     * When true, goToClass skips the booking check and TeachingActivity receives it as the "is_RN"
     * extra.
     */
    private boolean isRN;
    private AttendExpListener mAttendExpListener;

    public MainListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Called after the booking lookup has written the real class id and teacher nickname into the
     * row's entity, just before entry starts.
     */
    public interface AttendExpListener {
        void onAttendExpGet(CommonResultEntity classList);
    }

    /**
     * Stores the reference as given; a null list makes both getSectionCount and getCountForSection
     * return 0.
     */
    public void setData(@Nullable ArrayList<MainClassListDataEntity.ClassListData> data) {
        this.data = data;
    }

    @Override
    public Object getItem(int section, int position) {
        return data;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Expects a non-null entry with a non-null data list at every section index; only the
        // outer list is null-checked here.
        return data == null ? 0 : data.get(section).data.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Holder lookup follows the usual recycling pattern: a new row is inflated and tagged
        // once, and a recycled row reuses the tagged holder.
        ViewHolder holder = null;
        if (convertView == null && inflater != null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_list_item, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.t_time);
            holder.tname = (TextView) convertView.findViewById(R.id.t_name);
            holder.classname = (TextView) convertView.findViewById(R.id.c_name);
            holder.classtype = (TextView) convertView.findViewById(R.id.class_type);
            holder.tvPreview = (TextView) convertView.findViewById(R.id.tv_preview);
            holder.tvGoToClass = (TextView) convertView.findViewById(R.id.tv_go_to_class);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Guards against a null list, a null section entry or a null row list, so such sections
        // render the recycled view unchanged.
        if (data != null && data.get(section) != null && data.get(section).data != null) {
            final CommonResultEntity classList = data.get(section).data.get(position);
            if (classList != null) {
                holder.time.setText(DateUtil.getCurrentTime(classList.begin_time));
                holder.tname.setText(classList.teacher.nickname);
                holder.classname.setText(classList.materials == null ? null : classList.materials.mname);
                // Runs on every bind, including rebinding while scrolling, so the same video URLs
                // can be registered and queued more than once.
                if (classList.materials != null && classList.materials.videos != null) {
                    startDownload(classList);
                } else {
                    LogUtil.w(TAG, "MainListAdapter Method getItemView mClassList.materials or  mClassList.materials.videos is null");
                }
                // The tool code "1" and the code "2" each select their own label, and any other
                // value, null included, falls back to the n_a string.
                if ("1".equals(classList.use_tool)) {
                    holder.classtype.setText(context.getResources().getString(R.string.zoom));
                } else if ("2".equals(classList.use_tool)) {
                    holder.classtype.setText(context.getResources().getString(R.string.skpt));
                } else {
                    holder.classtype.setText(context.getResources().getString(R.string.n_a));
                }
                // The background reflects whether preview material exists; the click handler
                // repeats the same check, so a tap on a row without material only logs.
                holder.tvPreview.setBackgroundResource(classList.materials == null || TextUtils.isEmpty(classList.materials.prev_mdl) ? R.drawable.main_list_item_pre_shape_none : R.drawable.main_list_item_pre_shape);
                holder.tvPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (classList.materials == null || TextUtils.isEmpty(classList.materials.prev_mdl)) {
                            LogUtil.d(TAG, "this class did not have preview teaching material");
                            return;
                        }

                        LogUtil.d("TAG_VELLEREL", "[课表项]学生点击了预习教材");
                        Intent intent = PdfActivity.getStartIntent(context, classList.materials.prev_mdl);
                        context.startActivity(intent);
                    }
                });
                // The listener captures this row's entity, so a recycled view always acts on the
                // class it was last bound to.
                holder.tvGoToClass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.i(TAG, "MainListAdapter Method tvGoToClass onClick");
                        goToClass(classList);
                    }
                });
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView time;
        TextView tname;
        TextView tvPreview;
        TextView classname;
        TextView classtype;
        TextView tvGoToClass;
    }

    /**
     * Precondition: materials and materials.videos are non-null, which getItemView checks before
     * calling; an empty video list only logs.
     */
    private void startDownload(CommonResultEntity mClassList) {
        LogUtil.i(TAG, "MainListAdapter Method startDownload");
        ArrayList<CommonVideoEntity> mVideoEntityArrayList = mClassList.materials.videos;
        if (mVideoEntityArrayList.size() == 0) {
            LogUtil.w(TAG, "MainListAdapter Method startDownload mVideoEntityArrayList size is zero");
            return;
        }
        for (CommonVideoEntity commonVideoEntity : mVideoEntityArrayList) {
            setVideoUrl(commonVideoEntity);
        }
    }

    /**
     * Only acts when the adapter was built with an Activity context. A book_id that parses to 0,
     * or fails to parse (toInt falls back to 0), enters the class directly by id. Any other value
     * goes through the booking lookup first, for example book_id "57" calls getAttendExpClass.
     */
    public void goToClass(CommonResultEntity classList) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (isRN) {
                doGoToClass(classList.id, activity);
                return;
            }
            String bookId = classList.book_id;
            LogUtil.i(TAG, "className:" + TAG + " methodName:goToClass" + "\tbookId:" + bookId);
            if (NumberUtil.toInt(bookId, 0) == 0) {
                doGoToClass(classList.id, activity);
            } else {
                getAttendExpClass(classList, activity, bookId, classList.begin_time);
            }
        }
    }

    /**
     * The time gate runs before the dialog and the request, so a too-early tap shows only the
     * notice dialog and sends nothing.
     */
    private void getAttendExpClass(final CommonResultEntity classList, final Activity activity, String bookId, String begin_time) {
        LogUtil.i(TAG, "className:" + TAG + " methodName:getAttendExpClass" + " bookId:" + bookId);
        boolean timeNotArrive = checkAttendExpClassTime(begin_time, activity);
        LogUtil.i(TAG, "className:" + TAG + " methodName:getAttendExpClass" + "\ttimeNotArrive:" + timeNotArrive);
        if (timeNotArrive) {
            return;
        }
        dialog = DialogUtil.makeProgressDialog(context, context.getString(R.string.exp_enter_class_check));
        Apis.getInstance().attendExpClass(activity, bookId, new AsyncHttpClientUtil.RestResponseHandler<AttendExpClassEntity>() {
            @Override
            public void onSuccess(AttendExpClassEntity entity) {
                // Overwrites the teacher nickname and id on the row's own entity, so the listed
                // row now carries the booked class. Any exception, such as a null data object, is
                // logged and stops entry without a toast.
                try {
                    String classId = entity.data.class_id;
                    classList.teacher.nickname = entity.data.tch;
                    classList.id = classId;
                    if (mAttendExpListener != null) {
                        mAttendExpListener.onAttendExpGet(classList);
                    }
                    doGoToClass(classList.id, activity);
                } catch (Exception e) {
                    LogUtil.e(TAG, "className:" + TAG + " methodName:onSuccess catch:" + LogUtil.getStackTraceString(e));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismissed on finish, whether the lookup succeeded or failed.
                dialog.dismiss();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "className:" + TAG + " methodName:onFailed:" + entity.getErrorMsg());
                // The server's error message is shown to the user; entry does not continue.
                ToastUtil.showLong(entity.getErrorMsg());
            }
        });
    }

    /**
     * 即将上课：30分钟前进入课堂
     * 如果时间没到，显示对话框
     * 如果时间到，返回false，可以进入课堂
     *
     * @param beginTime
     * @param activity
     * @return true 太早，false 已到了进入课堂时间
     */
    private boolean checkAttendExpClassTime(String beginTime, Activity activity) {
        // Local wall clock shifted by the offset saved in checkTime (milliseconds), then converted
        // to whole seconds to match the begin_time scale.
        long currentTimeMillis = (System.currentTimeMillis() + UserProfileManger.getInstance().getTimeOffset()) / 1000;
        // An unparseable begin_time becomes 0, which makes timeDiff negative and lets entry
        // proceed.
        long startTime = NumberUtil.toLong(beginTime, 0L);
        long timeDiff = startTime - currentTimeMillis;
        // Example: a class starting 2400 s from now gives 2400 > 1800, so the dialog reports (2400
        // − 1800) / 60 = 10 minutes left before entry opens. At exactly 1800 s the method returns
        // false.
        if (timeDiff > MINUTE_30_TO_SECOND) {
            if (noticeDialog == null) {
                noticeDialog = new EyeProtectionDialog(activity);
            }
            // Content is set only when the dialog is not already showing, so repeated taps do not
            // stack dialogs or refresh the text.
            if (!noticeDialog.isShowing()) {
                noticeDialog.show();
                noticeDialog.setLeftShow(false);
                noticeDialog.setContent(MyApplication.getInstance().getString(R.string
                        .string_exp_class_time_start, String.valueOf((int) ((timeDiff - MINUTE_30_TO_SECOND) / 60))));
                noticeDialog.setRightButtonContent(MyApplication.getInstance().getString(R.string.sure));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, so the debounce is shared by every adapter instance in the process; uptimeMillis is
     * used because wall-clock changes cannot move it.
     */
    public static long mLastClickTime;

    /**
     * Entry point after any booking step. isGrant is logged, and the join-start event is recorded
     * before the debounce runs.
     */
    public void doGoToClass(final String cid, final Activity context) {
        PermissionStatusValidCheck.getInstance().requestCameraAndAudioPermission(context, new PermissionStatusValidCheck.OnPermissionResult() {
            @Override
            public void onResult(boolean isGrant) {
                LogUtil.i("TAG_VELLEREL", "[课表项]学生点击了进入课堂:isGrant:" + isGrant);
                LogUtil.getDataUtil().dataUserJoinRoomStart(cid);
                // Example: taps 1500 ms apart; the second fails 1500 > 2000, so it is recorded as
                // a join failure and no request is sent. The timestamp is updated only on an
                // accepted tap.
                if (SystemClock.uptimeMillis() - mLastClickTime > 2000) {
                    mLastClickTime = SystemClock.uptimeMillis();
                    LogUtil.d(TAG, "进入课堂");
                    enterClassCheck(cid);
                } else {
                    LogUtil.i(TAG, "MainListAdapter Method goToClass dataUserJoinRoomFailure");
                    LogUtil.getDataUtil().dataUserJoinRoomFailure(cid, context.getString(R.string.error_enter_class_frequently));
                }
            }

        });
    }

    /**
     * Prefers video_sm, and falls back to video when video_sm is null or empty. The same URL is
     * both stored under the video id and queued for download, so the two stay in step.
     */
    private void setVideoUrl(CommonVideoEntity videoEntity) {
        if (TextUtils.isEmpty(videoEntity.video_sm)) {
            LogUtil.e(TAG, "id:" + videoEntity.id + " video_sm is null");
            LogUtil.i(TAG, "MainListAdapter setVideoUrl" + "\tvideoEntity.video:" + videoEntity.video);
            VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video);
            VideoDownloadManager.getInstance().addPath(context, videoEntity.video);
        } else {
            LogUtil.i(TAG, "MainListAdapter setVideoUrl" + "\tvideoEntity.video_sm:" + videoEntity.video_sm);
            VideoAddressManager.getInstance().put(videoEntity.id, videoEntity.video_sm);
            VideoDownloadManager.getInstance().addPath(context, videoEntity.video_sm);
        }
    }


    /**
     * The dialog is shown in onStart and dismissed in onFinish, and the request event is logged
     * before the call.
     */
    public void enterClassCheck(String cid) {
        LogUtil.i(TAG, "enterClassCheck" + "\tcid:" + cid);
        dialog = DialogUtil.makeProgressDialog(context, context.getString(R.string.enter_class_check));
        LogDataUtil.getLogDataUtil().dataUserJoinRoomRequest(cid);
        Apis.getInstance().getClassInfo(context, cid, new AsyncHttpClientUtil.RestResponseHandler<MainClassCheckDataEntity>() {

            @Override
            public void onStart() {
                LogUtil.i(TAG, "MainListAdapter Method onStart");
                dialog.show();
            }

            @Override
            public void onSuccess(MainClassCheckDataEntity entity) {
                LogUtil.i(TAG, "MainListAdapter Method onSuccess");
                // A reply missing data or agorainfo is recorded as a join failure, and no class
                // state is set up.
                if (entity == null || entity.data == null || entity.data.agorainfo == null) {
                    LogUtil.e(TAG, "数据为空，无法进入课堂，entity == null || entity.data == null || entity.data.agorainfo == null");
                    LogUtil.getDataUtil().dataUserJoinRoomFailure(cid,
                            context.getString(R.string.error_enter_class_data_null));
                    return;
                }
                CommonResultEntity data = entity.data;
                List<CommonResultEntity.RtcSdkInfo> rtcSdkInfo = data.rtc_sdk_info_list;
                // The SDK key list is stored, and the clock offset is updated first, before any
                // state that depends on this reply.
                UserProfileManger.getInstance().setRTCKey(rtcSdkInfo);
                checkTime(entity);

                // Copies the reply's material object into materials and maps mainurl/backurl onto
                // mdl/bdl, so code reading the materials fields sees this reply's URLs.
                data.materials = data.material;
                data.materials.mdl = data.material.mainurl;
                data.materials.bdl = data.material.backurl;

                String classId = data.class_id;
                data.id = classId;
                String teacherId = data.teacher.tid;
                LogUtil.i(TAG, "getClassInfo onSuccess\tclassId:" + classId + "\tteacherId:" + teacherId);
                String studentId1 = null;
                String myUid = null;
                // The sid matching the signed-in user becomes myUid; every other sid overwrites
                // studentId1, so with several peers the last one listed wins.
                for (CommonStudentsEntity studentEntity : data.students) {
                    if (!studentEntity.sid.equals(UserProfileManger.getInstance().getId())) {
                        studentId1 = studentEntity.sid;
                        continue;
                    }
                    myUid = studentEntity.sid;
                }
                // Messaging and the whiteboard are both initialized with the same class, teacher
                // and peer ids before TeachingActivity starts.
                initMessage(data, classId, teacherId, studentId1, myUid);
                WhiteboardManager.getInstance().init(classId, myUid, teacherId, studentId1);
                LogUtil.i(TAG, "onSuccess\trealBeginTime:" + data.real_begin_time);
                // Reports the join in the background; its result is only logged and does not hold
                // up or block entry.
                generateKVJoinClass(data, classId);
                if (context instanceof Activity) {
                    LogUtil.d("TAG_VELLEREL", "[课表项]准备进入课堂");
                    LogUtil.makeVolumeNewLog();
                    Intent intent = TeachingActivity.getStartIntent(context, data);
                    intent.putExtra("is_RN", isRN);
                    Activity homeActivity = (Activity) context;
                    // In HomeActivity, a registered class fragment launches the activity so that
                    // the request code 2 result reaches the fragment; otherwise the activity
                    // itself launches it.
                    if (homeActivity instanceof HomeActivity) {
                        if (classFragment == null) {
                            homeActivity.startActivityForResult(intent, 2);
                        } else {
                            classFragment.startActivityForResult(intent, 2);
                        }

                    } else {
                        homeActivity.startActivityForResult(intent, 2);
                    }
                }
            }

            // Sends a JSON array that holds a single map built for this class id.
            private void generateKVJoinClass(CommonResultEntity data, String classId) {
                Map<String, String> stringStringMap = StudentKVGenerate.getJsonGenerate().generateClassJoin(classId);
                List<Map<String, String>> content = new ArrayList<>();
                content.add(stringStringMap);
                Apis.getInstance().studentKV(context, new Gson().toJson(content), new AsyncHttpClientUtil.RestResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity response) {
                        LogUtil.i(TAG, "onSuccess\tgenerateClassJoin");
                    }

                    @Override
                    public void onFailed(BaseEntity entity) {
                        super.onFailed(entity);
                        LogUtil.i(TAG, "onFailed generateClassJoin \tentity.getErrorMsg:" + entity.getErrorMsg());
                    }
                });
            }

            @Override
            public void onFailed(BaseEntity entity) {
                super.onFailed(entity);
                LogUtil.e(TAG, "进入课堂失败");
                // A null failure entity falls back to the generic enter-class error text for the
                // failure record.
                LogUtil.getDataUtil().dataUserJoinRoomFailure(cid,
                        entity == null ? context.getString(R.string.error_enter_class)
                                : entity.getErrorMsg());
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "MainListAdapter Method onFinish");
                dialog.dismiss();
            }
        });
    }

    public void setIsRN(boolean isRN) {
        this.isRN = isRN;
    }

    /**
     * 选择RTC类型并初始化消息
     */
    private void initMessage(CommonResultEntity data, String classId, String teacherId, String studentId, String myUid) {
        LogUtil.d(TAG, "初始化消息");
        if (data == null) {
            RTCBaseVideoManger.type = RTCVideoMangerType.AGORA;
        } else {
            CommonResultEntity.RtcSdkInfo rtcStdInfo = data.rtc_sdk_info;
            if (rtcStdInfo == null) {
                LogUtil.i(TAG, "className:" + TAG + " methodName:initMessage" + " rtcStdInfo is null");
                RTCBaseVideoManger.type = RTCVideoMangerType.TRTC;
            } else {
                String rtcSdkType = rtcStdInfo.rtc_sdk_type;
                if (RTCVideoMangerType.AGORA_STR.equals(rtcSdkType)) {
                    RTCBaseVideoManger.type = RTCVideoMangerType.AGORA;

                } else if (RTCVideoMangerType.TRTC_STR.equals(rtcSdkType)) {
                    RTCBaseVideoManger.type = RTCVideoMangerType.TRTC;
                }
                LogUtil.i(TAG, "className:" + TAG + " methodName:initMessage" + "\trtcSdkType:" + rtcSdkType);
            }
        }
        MsgFactory.getInstance().init(classId, teacherId, studentId);
    }

    /**
     * Optional; when set, it receives the TeachingActivity result instead of HomeActivity.
     */
    private BaseFragment classFragment;

    public void setClassFragment(BaseFragment classFragment) {
        this.classFragment = classFragment;
    }

    /**
     * Forwards only when the context is HomeActivity; otherwise it just logs.
     */
    private void uploadVolumeLog() {
        LogUtil.i(TAG, "uploadVolumeLog file:");
        if (context instanceof HomeActivity) {
            LogUtil.i(TAG, "uploadVolumeLog" + "\tisMainListAdapter:");
            ((HomeActivity) context).uploadVolumeLog();
        } else {
            LogUtil.i(TAG, "uploadVolumeLog" + "\tisNotMainListAdapter:");
        }
    }

    /**
     * 校验本地时间
     *
     * @param entity
     */
    private void checkTime(MainClassCheckDataEntity entity) {
        // Estimates the server-minus-client clock offset in milliseconds, using the client send
        // time and the server processing time that the reply echoes back.
        if (entity != null) {
            CommonResultEntity.ClientTime timeEntity = entity.data.cs_ts;
            if (timeEntity != null) {
                long currentTime = System.currentTimeMillis();
                // requestDelay is the full round trip, and removing server_delay leaves network
                // time only. Half of that is taken as the one-way trip back.
                long requestDelay = currentTime - timeEntity.client_local_ts;
                long serverDelay = timeEntity.server_delay;
                long lagCur = requestDelay - serverDelay;
                long halfLag = lagCur / 2;
                // Example: sent at 1000, now 1400, server_delay 100 gives lag 300 and half 150.
                // The client time when the server stamped is then 1250, and a server_local_ts of
                // 1300 gives offset 50.
                long currentClientTime = (currentTime - halfLag);
                long offset = timeEntity.server_local_ts - currentClientTime;//服务器和本地时间差距
                LogUtil.i(TAG, "offset:" + offset);
                UserProfileManger.getInstance().setTimeOffset(offset);
            }
        }
    }


    @Override
    public View getSectionHeaderView(int sectionPosition, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.main_list_header, parent, false);
            holder.tvTime = (TextView) convertView.findViewById(R.id.main_list_time_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // timestamp is a Unix time in seconds as a string; it is multiplied by 1000 for the
        // weekday lookup.
        if (data != null && data.get(sectionPosition) != null) {
            String currentTime = data.get(sectionPosition).timestamp;
            StringBuilder stringBuilder = new StringBuilder();
            // whichDay 1 is today and is shown in red; 2 (tomorrow) and −1 (yesterday) get a
            // label, other days show only the date, and every non-today header is grey.
            int whichDay = DateUtil.isWhichDay(currentTime);
            if (1 == whichDay) {//今天
                stringBuilder.append(DateUtil.getDateFromUNIX(currentTime)).append("\t\t").append(context.getString(R.string.today));
                holder.tvTime.setTextColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.pen_red));
            } else {
                holder.tvTime.setTextColor(ContextCompat.getColor(MyApplication.getInstance().getApplicationContext(), R.color.grey_3));
                if (2 == whichDay) {//明天
                    stringBuilder.append(DateUtil.getDateFromUNIX(currentTime)).append("\t\t").append(context.getString(R.string.tomorrow));
                } else if (-1 == whichDay) {//昨天
                    stringBuilder.append(DateUtil.getDateFromUNIX(currentTime)).append("\t\t").append(context.getString(R.string.yesterday));
                } else {
                    stringBuilder.append(DateUtil.getDateFromUNIX(currentTime));
                }
            }
            stringBuilder.append("\t\t").append(DateUtil.getWeek(NumberUtil.toLong(currentTime) * 1000L));
            holder.tvTime.setText(stringBuilder.toString());
        }
        return convertView;
    }

    private void appendFormat(String currentTime, StringBuilder stringBuilder) {
    }

    private class HeaderViewHolder {
        TextView tvTime;
    }

    /**
     * Replaces any earlier listener; null turns the callback off.
     */
    public void setAttendExpListener(AttendExpListener mAttendExpListener) {
        this.mAttendExpListener = mAttendExpListener;
    }
}
