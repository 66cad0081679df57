/*
 * Collects what one playback class needs from a PlaybackDetailEntity and keeps it in a
 * process-wide singleton: the teacher, own and other video infos, the PDF and H5 courseware urls,
 * a deduplicated set of urls to download, timed interactive actions and courseware switches keyed
 * by a shifted class-relative time. setData runs the parsing steps in order, and each url source
 * posts a bit to a main-looper handler; once the people, PDF and in-class video bits add up to
 * SOURCE_NEED the finish listener is called on the main thread. The getters return the manager's
 * own fields rather than copies, and resetData clears part of this state between classes.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.vellerel.landiclassplatform.entity.CommonAnimationCourse;
import com.vellerel.landiclassplatform.entity.PlaybackDetailEntity;
import com.vellerel.landiclassplatform.entity.UserBean;
import com.vellerel.landiclassplatform.utils.NumberUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 下载每堂课的数据统一管理类
 * 包括：得到Urls
 * 统计需要下载的数量
 * 是否有切课操作
 */
public class PlaybackDataManager
{
    //单例
    /**人物视频数据标识符*/
    private static final int SOURCE_ST = 0x01;
    /**pdf数据标识符*/
    private static final int SOURCE_PDF = 0x02;
    /**课中视频数据标识符*/
    private static final int SOURCE_VIDEO_IN_CLASS = 0x04;
    /**需要下载的数据全*/
    private static final int SOURCE_NEED = 0x07;
    /**课件切课类型 H5 转 pdf*/
    public static final String TYPE_MATERIAL_H5_TO_PDF = "5001";
    /**课件切课类型 pdf 转 H5*/
    public static final String TYPE_MATERIAL_PDF_TO_H5 = "5002";
    /**课件切课类型 课件类型切换*/
    public static final String TYPE_MATERIAL_CHANGE_TYPE = "5101";

    private static final String TAG = "PlaybackDataManager";
    private Context mContext;
    /**教师 视频信息*/
    private PeopleVideoInfoBean mTeachInfo;
    /**自己 视频信息*/
    private PeopleVideoInfoBean mMeInfo;
    /**其他人 视频信息*/
    private PeopleVideoInfoBean mOtherInfo;
    /**unix时间戳 课件切课信息存储*/
    private Map<Long,String> mCourseWareChangeMap;
    /**课程PDF链接*/
    private String mPdfUrl;
    /** mid*/
    private String mMid;
    /**是否有课件切换*/
    private boolean hasChangeMaterial = false;
    /**是否是h5课件*/
    private boolean hasH5Material = false;
    /**回放期间需要下载的链接*/
    private ArraySet<DownloadUrl> mNeedDownloadUrlSet;
    /**unix 时间戳 课中发生的互动答题内容 刷选存放*/
    private ArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> mActionMap;
    /**标志数据准备情况*/
    private int mCurrentUrlFinish;
    /**所有课中视频链接都准备完成*/
    private int allFinish;
    /**获取课程数据完成回调*/
    private DataFinishListener mDataFinishListener;
    /**我的id*/
    private Object mMyId;
    /**课的开始时间*/
    private String mClassBeginTime;
    /**学生人数*/
    private int mStudentNum = -1;
    /**课程信息*/
    private PlaybackDetailEntity.ClassBean mClassBean;
    /**h5 信息*/
    private H5InfoBean mH5InfoBean;
    /**学生列表*/
    private List<PlaybackDetailEntity.StudentsBean> mStudents;

    /**
     * Private so that Singleton.INSTANCE is the only instance; the field initialiser of
     * mDataHandler runs during this construction, so the handler exists before any setData call.
     */
    private PlaybackDataManager()
    {
    }


    /**
     * Clears the people infos, class bean, student list, switch flag and both time maps; the
     * download url set, H5 info, PDF url, mid, begin time and student count keep their values
     * until the next setData overwrites them.
     */
    public void resetData()
    {
        mTeachInfo = null;
        mMeInfo = null;
        mOtherInfo = null;
        mClassBean = null;
        mStudents = null;
        hasChangeMaterial = false;

        // Both maps are created lazily by setData, so they can still be null here.
        if (mActionMap != null) {
            mActionMap.clear();
        }
        if (mCourseWareChangeMap != null) {
            mCourseWareChangeMap.clear();
        }
    }

    /**
     * Drops every queued source message, so a finish listener from an abandoned load is not called
     * afterwards; mCurrentUrlFinish itself is not touched here, and setData resets it.
     */
    public void releaseHandler()
    {
        LogUtil.d(TAG, "releaseHandler");
        if ( mDataHandler == null )
        {
            LogUtil.e(TAG, "mDataHandler==null");
            return;
        }
        mDataHandler.removeCallbacksAndMessages(null);
    }

    /**单例*/
    private static class Singleton
    {
        /**
         * Created once, when getInstance first loads the holder class; the JVM initialises a class
         * only once, so no locking is needed.
         */
        private static final PlaybackDataManager INSTANCE = new PlaybackDataManager();
    }

    /**
     * 单例模式实现
     */
    public static PlaybackDataManager getInstance()
    {
        return Singleton.INSTANCE;
    }

    /**
     * 获取本人id
     * @return
     */
    public String getMyId()
    {
        String id = "";
        UserBean userBean = UserProfileManger.getInstance().getUserBean();
        // Three outcomes: null when no user is stored, an empty string when the user has no id,
        // otherwise the id; callers must cope with a null result.
        if (userBean == null)
        {
            return null;
        }
        LogUtil.d(TAG, " userBean id\t" + userBean.id);
        id = userBean.id;
        if ( id == null )
        {
            return "";
        }
        return id;
    }

    /**
     * 保存课的所有回放信息 并执行相关操作
     * @param context
     * @param entity
     */
    public void setData(Context context, PlaybackDetailEntity entity) {
        setData(context, entity, null );
    }

    /**
     * The listener argument replaces any listener set through setDataFinishListener, and the
     * one-argument overload passes null, so with it the handler only logs when data is ready. The
     * source count is reset before any source posts its bit.
     */
    public void setData(Context context, PlaybackDetailEntity entity, DataFinishListener finishListener)
    {
        mDataFinishListener = finishListener;
        mCurrentUrlFinish = 0;

        LogUtil.d(TAG, "setDate");
        // entity.data.classX is dereferenced without checks, so callers must pass a complete
        // entity. mClassBeginTime must be set before addTimeKeyToMap and addCourseWareChange,
        // because verifyTime subtracts it from every timestamp.
        mClassBean = entity.data.classX;
        //课的开始时间
        mClassBeginTime = mClassBean.begin_time;
        //Mid
        mMid = mClassBean.mid;
        //获取学生人数
        mStudents = mClassBean.students;
        // mStudentNum stays -1 until a class with a students list is set; a null list keeps the
        // previous count.
        if ( mStudents != null )
        {
            mStudentNum = mStudents.size();
            LogUtil.i(TAG, "PlaybackDataManager setData\t" + "mStudentNum:" + mStudentNum);
        }

        //计算是否是h5 课件
        checkMaterialType(entity);

        //添加需要下载的信息(h5,普通视频)
        addDownloadUrl(entity);

        // Runs after checkMaterialType, whose hasH5Material result decides the block below, and
        // after the begin time is stored.
        addTimeKeyToMap(entity);
        //是h5课件才处理切课
        if ( hasH5Material )
        {
            // For non-H5 courseware this block is skipped, so hasChangeMaterial and the switch map
            // are not touched by this call.
            List<PlaybackDetailEntity.CourseWareChange> changeList = mClassBean.courseware_change;
            if ( changeList != null && changeList.size() != 0 )
            {
                LogUtil.i(TAG,
                        "className:PlaybackDataManager methodName:setData 这节课发生过切课逻辑");
                addCourseWareChange(changeList);
            }
            else
            {
                hasChangeMaterial = false;
                LogUtil.i(TAG,
                        "className:PlaybackDataManager methodName:setData 当前没有数据或者没有切过课");
            }
        }
    }

    /**
     * 课件切课
     * @param changeList
     */
    private void addCourseWareChange(List<PlaybackDetailEntity.CourseWareChange> changeList) {
        // The map is created once and not cleared in this method, so earlier entries stay unless
        // resetData ran; LinkedHashMap keeps switches in the order they were listed.
        if ( mCourseWareChangeMap == null )
        {
            mCourseWareChangeMap = new LinkedHashMap<>();
        }

        long time;
        String changeTime;
        String changeType;
        for (PlaybackDetailEntity.CourseWareChange change : changeList)
        {
            changeTime = change.change_time;
            changeType = change.change_type;
            // Empty types and TYPE_MATERIAL_CHANGE_TYPE entries are dropped, so only other
            // non-empty codes, such as the H5-to-PDF and PDF-to-H5 ones, reach the map.
            if ( TextUtils.isEmpty(changeType) )
            {
                continue;
            }
            //课件一直切换 不变
            if ( TYPE_MATERIAL_CHANGE_TYPE.equals( changeType ) )
            {
                continue;
            }
            time = NumberUtil.toLong(changeTime);
            // Same shift as the action times: with begin time "1000" and change_time "1600" the
            // key is 1600 - 1000 + 120 = 720. A later switch with the same key overwrites the type
            // but keeps the first entry's position.
            time = verifyTime( time );
            mCourseWareChangeMap.put( time, changeType);
        }
        if ( mCourseWareChangeMap.size() == 0 )
        {
            return;
        }
        // Set only when at least one usable switch was kept.
        hasChangeMaterial = true;
        LogUtil.i(TAG, "className:PlaybackDataManager methodName:addCourseWareChange has change material");
        //打印切课信息
        Iterator<Map.Entry<Long, String>> it = mCourseWareChangeMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<Long, String> itemEntry = it.next();
            long timeKey = itemEntry.getKey();
            String type = itemEntry.getValue();
            LogUtil.i(TAG,
                    "className:PlaybackDataManager methodName:addCourseWareChange" + "\t" + "key:"
                            + timeKey + "\t" + "value:" + type);
        }
    }

    /***
     * 检查课件类型 h5 or not
     * @param entity
     */
    private void checkMaterialType(PlaybackDetailEntity entity)
    {
        // Reset first so that a failed check leaves the class marked as non-H5.
        hasH5Material = false;
        try
        {
            // Any exception while reading the nested fields, such as a null data or classX, is
            // caught below and counted as non-H5 courseware.
            CommonAnimationCourse animationCourse =
                    entity.data.classX.animation_course;
            if ( animationCourse == null )
            {
                materialNotH5(false, "0");
            }
            else
            {
                String mainUrl = animationCourse.main_url;
                String backupUrl = animationCourse.backup_url;
                // H5 needs at least one of the two urls; for example an empty main_url with a
                // non-empty backup_url still counts as H5.
                if ( TextUtils.isEmpty(mainUrl) && TextUtils.isEmpty(backupUrl))
                {
                    materialNotH5(false, "0");
                }
                else
                {
                    materialNotH5(true, "1");
                }
            }
        } catch ( Exception e )
        {
            materialNotH5(false, "0");
            e.printStackTrace();
            LogUtil.e(TAG,
                    "className:PlaybackDataManager methodName:checkHasH5Material"
                            + LogUtil.getStackTraceString(e));
        }

    }

    /***
     *
     * @return true- h5  false- not h5
     */
    public boolean isHasH5Material()
    {
        return hasH5Material;
    }

    /**
     *
     * @param isHas 是否有h5 课件
     * @param type 0-课件是pdf  1-课件是h5
     */
    private void materialNotH5(boolean isHas, String type)
    {
        hasH5Material = isHas;
    }

    /**
     * do时间轴事件
     * @param entity
     */
    private void addTimeKeyToMap(PlaybackDetailEntity entity)
    {
        // The map is reused across classes and cleared on each call, so it holds only the current
        // entity's actions.
        if ( mActionMap == null )
        {
            mActionMap = new ArrayMap<>();
        }
        mActionMap.clear();

        PlaybackDetailEntity.ActionContentBean actionContentBean;
        long rawTime = 0;
        if ( entity !=null && entity.data.action != null )
        {
            for ( PlaybackDetailEntity.ActionBean actionBean : entity.data.action )
            {
                actionContentBean = actionBean.action_content;
                if ( actionContentBean == null )
                {
                    continue;
                }
                // Actions are keyed by the verifyTime shift; several actions with the same shifted
                // time share one list, in the order they appear in data.action.
                rawTime = actionContentBean.timestamp;
                rawTime = verifyTime( rawTime );
                if ( mActionMap.containsKey( rawTime ) )
                {
                    mActionMap.get( rawTime ).add( actionBean );
                }
                else
                {
                    List<PlaybackDetailEntity.ActionBean> cacheList = new ArrayList<>();
                    cacheList.add( actionBean );
                    mActionMap.put( rawTime, cacheList );
                }
            }
            LogUtil.d(TAG,"mActionMap:" + mActionMap.size());
        }
    }

    /**
     * 转换为相对课程开始的时间 (再加120秒)
     * @param rawTime
     * @return
     */
    private long verifyTime( long rawTime)
    {
        // Subtracts the begin time parsed from mClassBeginTime, then adds 120. Example: begin_time
        // "5000" and raw 5030 give 5030 - 5000 + 120 = 150. Action and switch keys use the same
        // shift, so the two maps line up.
        rawTime -= NumberUtil.toLong(mClassBeginTime);
        rawTime += 2 * 60;
        return rawTime;
    }

    /**
     * 添加各种链接到下载列表
     * @param entity
     */
    private void addDownloadUrl(PlaybackDetailEntity entity)
    {
        // The set is reused and cleared on each call. DownloadUrl equality covers type, url and
        // md5, so a url listed twice with the same type and md5 is stored once.
        if ( mNeedDownloadUrlSet == null )
        {
            mNeedDownloadUrlSet = new ArraySet<>();
        }
        mNeedDownloadUrlSet.clear();

        // The first three steps post their SOURCE bits; addH5VideoUrl posts none, so the H5 url
        // has no effect on when the finish listener fires.
        addPeopleDownloadUrl(entity);
        addPdfDownloadUrl(entity);
        addVideoInClass(entity);
        addH5VideoUrl(entity);
    }

    /**
     * 增加h5需要下载数据
     * @param entity
     */
    private void addH5VideoUrl(PlaybackDetailEntity entity)
    {
        // Cleared first so a class without an animation course keeps no H5 info from a previous
        // class; every early return leaves mH5InfoBean null.
        mH5InfoBean = null;
        if ( entity == null )
        {
            return;
        }
        PlaybackDetailEntity.DataBeanX dataBeanX = entity.data;
        if ( dataBeanX == null )
        {
            return;
        }
        PlaybackDetailEntity.ClassBean classBean = dataBeanX.classX;
        if ( classBean == null )
        {
            return;
        }
        CommonAnimationCourse animationCourse = classBean.animation_course;
        if ( animationCourse == null )
        {
            return;
        }
        String mainUrl = animationCourse.main_url;
        String backupUrl = animationCourse.backup_url;
        String fileMd5 = animationCourse.file_md5;
        String fileName = animationCourse.name;
        mH5InfoBean = new H5InfoBean();
        mH5InfoBean.mainUrl = mainUrl;
        mH5InfoBean.backupUrl = backupUrl;
        mH5InfoBean.fileMd5 = fileMd5;
        mH5InfoBean.name = fileName;
        mH5InfoBean.classId = classBean.id;
        fixH5InfoBean(mH5InfoBean);
        // With neither url the bean is kept but nothing is queued; getNeedDownloadUrlSet checks
        // isNoUrl for the same case.
        if ( mH5InfoBean.isNoUrl )
        {
            LogUtil.i(TAG,
                    "className:PlaybackDataManager methodName:addH5VideoUrl 没有url");
            return;
        }
        // mainUrl may already hold the backup url copied in by fixH5InfoBean.
        // getNeedDownloadUrlSet rebuilds this same object to remove it, so type, url and md5 must
        // match what is added here.
        DownloadUrl h5Url = new DownloadUrl(DownloadUrl.TYPE_H5,mH5InfoBean.mainUrl, fileMd5);
        mNeedDownloadUrlSet.add(h5Url);
    }

    /**
     * 主链接为空时用备用链接代替, 并标记是否有备用链接
     * @param h5InfoBean
     */
    private void fixH5InfoBean(H5InfoBean h5InfoBean)
    {
        // Cases: main and backup both empty sets isNoUrl; main empty with backup "b" moves "b"
        // into mainUrl and sets isNoBackUrl; main "a" with backup empty or also "a" sets
        // isNoBackUrl; main "a" with backup "b" sets neither flag, which lets
        // getNeedDownloadUrlSet swap to "b".
        String mainUrl = h5InfoBean.mainUrl;
        String backupUrl = h5InfoBean.backupUrl;
        if ( TextUtils.isEmpty(mainUrl) )
        {
            if ( TextUtils.isEmpty(backupUrl) )
            {
                h5InfoBean.isNoUrl = true;
                return;
            }
            else
            {
                h5InfoBean.mainUrl = backupUrl;
                h5InfoBean.isNoBackUrl = true;
            }
        }
        else
        {
            if ( TextUtils.isEmpty(backupUrl) || mainUrl.equals(backupUrl) )
            {
                h5InfoBean.isNoBackUrl = true;
            }
        }
    }

    /**
     * 课中视频
     * @param entity
     */
    private void addVideoInClass( PlaybackDetailEntity entity )
    {
        // If data or its action list is null the method returns before posting
        // SOURCE_VIDEO_IN_CLASS, so the finish count cannot reach SOURCE_NEED for this call.
        PlaybackDetailEntity.DataBeanX mData = entity.data;
        if ( mData == null )
        {
            return;
        }
        List<PlaybackDetailEntity.ActionBean> actionBeans = mData.action;
        if ( actionBeans == null )
        {
            return;
        }
        PlaybackDetailEntity.ActionContentBean actionContentBean;
        for ( PlaybackDetailEntity.ActionBean action
                : actionBeans)
        {
            actionContentBean = action.action_content;
            if ( actionContentBean == null )
            {
                continue;
            }

            // Only actions of type 501 whose data has type 1 and a non-empty video url are queued;
            // every other action is skipped.
            int actionType = actionContentBean.type;
            if ( actionType != 501 )
            {
                continue;
            }

            PlaybackDetailEntity.DataBean bean = actionContentBean.data;
            if ( bean == null )
            {
                continue;
            }

            if ( bean.type != 1 )
            {
                continue;
            }

            String url = bean.video;
            if ( TextUtils.isEmpty(url) )
            {
                continue;
            }
            mNeedDownloadUrlSet.add(new DownloadUrl(DownloadUrl.TYPE_PDF_VIDEO,url));
        }
        LogUtil.d(TAG, "sendUrlHandler(SOURCE_VIDEO_IN_CLASS)");
        // Posted once after the loop, even when no video url was queued, as long as the action
        // list exists.
        sendUrlHandler(SOURCE_VIDEO_IN_CLASS);
    }

    /**
     * 人
     */
    private void addPeopleDownloadUrl(PlaybackDetailEntity entity)
    {
        // entity.data is read without a null check. A null video list returns before SOURCE_ST is
        // posted; otherwise the bit is posted even if every entry was skipped.
        List<PlaybackDetailEntity.VideoBean> videoBeans = entity.data.video;
        if ( videoBeans == null )
        {
            return;
        }
        for (PlaybackDetailEntity.VideoBean video : videoBeans)
        {
            if ( video == null )
            {
                continue;
            }
            PeopleDataSet(video);
        }
        LogUtil.d(TAG, "sendUrlHandler(SOURCE_ST)");
        sendUrlHandler(SOURCE_ST);
    }
    /**
     * Sorts one video into the teacher, own or other slot by is_teacher and by comparing user_id
     * with getMyId; when several videos land in the same slot the last one wins. Entries without
     * user id or video url are neither stored nor queued.
     */
    private void PeopleDataSet(PlaybackDetailEntity.VideoBean videoBean )
    {
        LogUtil.d(TAG, "PeopleDataSet");
        String videoUrl = videoBean.video_url;
        int beginTimeRelative = videoBean.begin_time_relative;
        int endTimeRelative = videoBean.end_time_relative;
        String userId = videoBean.user_id;
        String nickname = videoBean.nickname;

        if (userId==null)
        {
            LogUtil.e(TAG,"user id "+" is null");
            return;
        }

        if (TextUtils.isEmpty(videoUrl))
        {
            return;
        }

        //是否是老师
        if (videoBean.is_teacher )
        {
            LogUtil.d(TAG, "is teacher id");
            mTeachInfo = new PeopleVideoInfoBean( beginTimeRelative, videoUrl, userId, endTimeRelative, nickname );
        }
        else
        {
            getMyId();
            // getMyId can return null; equals then yields false and the video goes to the other
            // slot.
            if (userId.equals(getMyId()))
            {
                LogUtil.d(TAG, "is My id");
                mMeInfo = new PeopleVideoInfoBean( beginTimeRelative, videoUrl, userId, endTimeRelative, nickname );
            }
            else
            {
                LogUtil.d(TAG, "is other id");
                mOtherInfo = new PeopleVideoInfoBean( beginTimeRelative, videoUrl, userId, endTimeRelative,nickname );
            }
        }
        LogUtil.i(TAG,"PeopleDataSet" + "\t" + "videoUrl:" + videoUrl);
        mNeedDownloadUrlSet.add(new DownloadUrl(DownloadUrl.TYPE_PDF_VIDEO, videoUrl));
    }

    /**
     * pdf
     */
    private void addPdfDownloadUrl(PlaybackDetailEntity entity)
    {
        // classX is dereferenced without a check. SOURCE_PDF is posted only for a non-empty
        // pdf_url, so without one the count reaches at most SOURCE_ST plus SOURCE_VIDEO_IN_CLASS,
        // that is 1 + 4 = 5.
        mPdfUrl = entity.data.classX.pdf_url;
        if ( !TextUtils.isEmpty( mPdfUrl ) )
        {
            mNeedDownloadUrlSet.add(new DownloadUrl(DownloadUrl.TYPE_PDF_VIDEO, mPdfUrl));
            LogUtil.d(TAG, "sendUrlHandler(SOURCE_PDF)");
            sendUrlHandler(SOURCE_PDF);
        }
    }

    /**
     * Runs on the main thread whatever thread called setData. Each message adds its bit, 1 for
     * people, 2 for PDF and 4 for in-class video, so 7 (SOURCE_NEED) is reached when each arrives
     * once; the counter is reset to 0 before the listener is called.
     */
    private Handler mDataHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The bits are summed rather than OR-ed, so a bit posted twice makes the total pass 7
            // instead of matching it.
            mCurrentUrlFinish += msg.what;
            LogUtil.d(TAG, "mCurrentUrlFinish:" + mCurrentUrlFinish);
            if ( mCurrentUrlFinish == SOURCE_NEED )
            {
                mCurrentUrlFinish = 0;
                if ( mDataFinishListener == null )
                {
                    LogUtil.e(TAG,
                            "DataFinishListener is null");
                    return;
                }
                mDataFinishListener.onDataFinish();
            }
        }
    };

    private void sendUrlHandler( int SOURCE )
    {
        // obtainMessage takes a pooled Message already targeted at mDataHandler; only what carries
        // the source bit.
        Message message = mDataHandler.obtainMessage();
        message.what = SOURCE;
        mDataHandler.sendMessage( message );
    }

    /**
     * 获得回放期间需要下载的链接
     */
    public Set<DownloadUrl> getNeedDownloadUrlSet()
    {
        return getNeedDownloadUrlSet(false);
    }

    /**
     * Returns the manager's own set. When the H5 course has distinct main and backup urls, the
     * main-url entry is replaced by the backup-url entry; on later calls the main entry is already
     * gone and the backup one already present, so the set stays the same.
     */
    public Set<DownloadUrl> getNeedDownloadUrlSet(boolean canH5BackUp)
    {
        for ( DownloadUrl downloadUrl : mNeedDownloadUrlSet )
        {
            LogUtil.d(TAG, "needDownloadUrl:" + downloadUrl);
        }
        if ( mH5InfoBean == null )
        {
            return mNeedDownloadUrlSet;
        }
        if ( mH5InfoBean.isNoUrl || mH5InfoBean.isNoBackUrl )
        {
            return mNeedDownloadUrlSet;
        }
        //有备用链接时用备用链接替换主链接
        DownloadUrl mainH5Url = new DownloadUrl(DownloadUrl.TYPE_H5, mH5InfoBean.mainUrl, mH5InfoBean.fileMd5);
        mNeedDownloadUrlSet.remove(mainH5Url);
        DownloadUrl h5Url = new DownloadUrl(DownloadUrl.TYPE_H5, mH5InfoBean.backupUrl, mH5InfoBean.fileMd5);
        mNeedDownloadUrlSet.add(h5Url);
        return mNeedDownloadUrlSet;
    }

    /**
     * These getters hand out the manager's own fields, so changes made by callers affect the
     * shared state.
     */
    public ArrayMap<Long, List<PlaybackDetailEntity.ActionBean>> getActionMap()
    {
        return mActionMap;
    }

    public Map<Long, String> getCourseWareChangeMap() {
        return mCourseWareChangeMap;
    }

    public boolean isHasChangeMaterial() {
        return hasChangeMaterial;
    }

    public int getStudentNum() {
        return mStudentNum;
    }

    public PeopleVideoInfoBean getTeachInfo() {
        return mTeachInfo;
    }

    public PeopleVideoInfoBean getMeInfo() {
        return mMeInfo;
    }

    public PeopleVideoInfoBean getOtherInfo() {
        return mOtherInfo;
    }

    public String getPdfUrl() {
        return mPdfUrl;
    }

    public String getMid() {
        return mMid;
    }

    public H5InfoBean getH5InfoBean() {
        return mH5InfoBean;
    }

    public PlaybackDetailEntity.ClassBean getClassBean() {
        return mClassBean;
    }

    public List<PlaybackDetailEntity.StudentsBean> getStudents() {
        return mStudents;
    }

    /**
     * 需要下载的类型和链接
     */
    public static class DownloadUrl
    {
        /**pdf 和视频*/
        public static final int TYPE_PDF_VIDEO = 0;
        /**h5 课件*/
        public static final int TYPE_H5 = 1;
        //类型
        public int type;
        //链接
        public String url;
        //md5值
        public String fileMd5;

        /**
         * Leaves fileMd5 null, so such an entry never equals one built with the three-argument
         * constructor and a non-null md5.
         */
        public DownloadUrl(int type, String url)
        {
            this.type = type;
            this.url = url;
        }

        public DownloadUrl(int type, String url, String fileMd5) {
            this.type = type;
            this.url = url;
            this.fileMd5 = fileMd5;
        }

        @Override
        public String toString()
        {
            return "DownloadUrl{" +
                    "type=" + type +
                    ", url='" + url + '\'' +
                    ", fileMd5='" + fileMd5 + '\'' +
                    '}';
        }

        /**
         * Type, url and md5 all take part, and Objects.equals lets a null url or md5 match null.
         * hashCode uses the same three fields, which the ArraySet relies on for lookup and
         * removal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DownloadUrl urlBean = (DownloadUrl) o;
            return type == urlBean.type &&
                    Objects.equals(url, urlBean.url) && Objects.equals(fileMd5, urlBean.fileMd5);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(type, url, fileMd5);
        }
    }



    /**
     * 数据准备完毕回调
     */
    public interface DataFinishListener
    {
        /**
         * Called on the main thread by mDataHandler once all three source bits have arrived.
         */
        void onDataFinish();
    }

    /**
     * A later setData call replaces this listener with its own argument.
     */
    public void setDataFinishListener( DataFinishListener listener )
    {
        mDataFinishListener = listener;
    }

}
