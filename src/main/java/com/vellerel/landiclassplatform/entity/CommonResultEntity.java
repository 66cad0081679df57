package com.vellerel.landiclassplatform.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 首页
 */
public class CommonResultEntity implements Serializable {

    public String id;//课程的id
    public String room_id;//课程的直播间id
    public String book_id;//预约课程填的硬件序列号
    public String status;//课的状态 已预约1\进行中2\回放3\失败4\预览7\预览回放8
    public ClientTime cs_ts;//服务器时间戳
    /**
     * type uses 1 for a trial class, while cls_type below uses 0 for one; do not mix the two
     * codes.
     */
    public int type;//课的类型 体验课1\正式课2\预留位3\预览4\随机5 （最新的）
    public String cacheStatus;
    public int cls_type;//课程的类型 不是体验课：1  是体验课：0 (传过来的 只有两种传值)
    public String mt_type;//教材的类型 正常的教材  0 新教材1
    public String begin_time;//课程开始时间
    public String real_begin_time;//真实开始时间
    public String study_report_url;
    public String apply_sdk;
    public String cmc;
    public String play_back_url;//回放地址
    public String preview_status;//老的预习的状态
    public String homework_url;//老师的作业地址
    public String preview_url;//老的MxLive的地址
    public String memoed;//是否在教材右上角显示备忘录
    public String use_tool;// 用什么教具 体验课：恢复用 1 不用 2
    public String can_cancel_class;//是否能下课:1能下课 2无法下课
    public String dz_intro_url;//打造表首页Url
    public String homework_status;
    public String has_play_back_video;//是否有回放视频 1是2否
    public String free_try;//体验课是否免费1是  2否
    public DaZaoData dz_data;// 打造表首页需要的数据
    /**
     * cls_app_num and cls_max_num are strings, so parse them before comparing, because as strings
     * "10" sorts before "9".
     */
    public String cls_app_num; // 教师一天内预约的课程数量,提前下课后限制教师一天预约的数量
    public String cls_max_num;//根据class_app_num 与 cls_max_num 进行对比，判断老师是否可以预约课程
    public String mid;
    public boolean read;
    public double progress;
    public int urlNum;//回放下载的文件总数
    public boolean is_send;
    public boolean is_see;
    public String comment_status;//评价状态{'0':'教师和家长都没评论','1':'教师评论','2':'家长评论','3':'教师和家长都有评论'}
    public boolean lesson_final_state;//课程最终状态
    public CommonLessonStateEntity lesson_state;
    public String micro_lesson_status;//是否观看微课 1：没观看  2：观看过
    public boolean has_micro_lesson;//是否有微课 true 有  false 没
    public boolean has_old_preview_sys;//是否都预览  false 没预览都开启了  true 有预览也有开启
    public CommonTeacherEntity teacher;
    public CommonMaterialEntity material;//新的教材
    public boolean is_commented;//体验课 老师是否发过评论 1为 发过；0为未发
    public String class_id;
    public CommonMaterialEntity materials;// 老的教材
    public boolean is_web_test;//是否可以测试设备 true 可以 false 不可以
    public List<CommonStudentsEntity> students;//一起上课的学生
    public AgoraInfo agorainfo;//声网信息
    public RtcSdkInfo rtc_sdk_info;
    public List<RtcSdkInfo> rtc_sdk_info_list;
    public boolean can_enter_class;
    public String practiceCost;//操作次数
    public String finishClassContentTag;
    public String btn_type;

    /**
     * Starts at 0 (initialised) until a download step sets it.
     */
    public int downloadStatus;// 是否下载成功  0：初始化  1：复制  2：下载  3：动画下载成功  4：打造表下载成功  5：MxDp下载成功 6：QcPu下载成功

    /**
     * The nested classes are not static, so serializing one also writes the enclosing
     * CommonResultEntity.
     */
    public class ClientTime implements Serializable{
        public long server_local_ts;
        public long client_local_ts;
        public long server_delay;
    }



    public class AgoraInfo implements Serializable {

        /**
         * Here expired_time is a long in seconds, but in RtcSdkInfo it is a String; convert before
         * comparing.
         */
        public long expired_time;//秒
        public String record_key;
        public String sig_key;
        public String rtm_token;// Agora RTM token
        public String media_key;
    }

    public class RtcSdkInfo implements Serializable {

        public String expired_time;
        public String record_key;
        public String sig_key;
        public String media_key;

        public String rtm_token;
        public String rtc_sdk_type;
    }

}
