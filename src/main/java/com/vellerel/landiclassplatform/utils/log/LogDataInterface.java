/*
 * Declares the collection calls for tracking events, with one method per event, most of them
 * matching an id_/name_ pair in LogConstant by name, such as dataTurnPage and turn_page. Several
 * catalogue events, such as play_audio and the message_ events, have no method here. The interface
 * holds no state; an implementation decides how the arguments become DataMessage attributes. The
 * arguments are identifiers (room, channel, uid), int codes, and averaged quality entities.
 */
package com.vellerel.landiclassplatform.utils.log;

import com.vellerel.landiclassplatform.entity.DataAgoraVolumeEntity;
import com.vellerel.landiclassplatform.entity.DataAudioQualityAverageEntity;
import com.vellerel.landiclassplatform.entity.DataCpuUsageAverageEntity;
import com.vellerel.landiclassplatform.entity.DataNetworkQualityAverageEntity;

import java.util.Map;

public interface LogDataInterface {

	/**
	 * 收集终端设备及系统版本信息
	 */
	void dataClientInfo();

	/**
	 * 收集http异常信息
	 */
	void dataHttpError(String url, int type, int errorCode);

	/**
	 * 收集用户登录开始的信息
	 */
	void dataUserLoginStart();

	/**
	 * 收集用户登录成功的信息
	 */
	void dataUserLoginSuccess();

	/**
	 * 收集用户登录失败的信息
	 */
	void dataUserLoginFailure(String reason);

	/**
	 * 收集用户登录取消的信息
	 */
	void dataUserLoginCancel();


	/**
	 * 收集用户登录请求的信息
	 */
	void dataUserLoginRequest();

	/**
	 * 收集用户登出的信息
	 */
	void dataUserLogout();

	/**
	 * 收集课堂进入开始的信息
	 */
	void dataUserJoinRoomStart(String roomId);

	/**
	 * 收集课堂进入成功的信息
	 */
	void dataUserJoinRoomSuccess(String roomId);

	/**
	 * 收集课堂进入失败的信息
	 */
	void dataUserJoinRoomFailure(String roomId, String content);

	/**
	 * 收集课堂退出的信息
	 */
	void dataUserExitRoom(String roomId);

	/**
	 * The mqtt calls take the uid, and the failure call adds an int error, the same shape that
	 * dataMqttLost uses.
	 */
	void dataMqttLoginStart(String uid);

	void dataMqttLoginSuccess(String uid);

	void dataMqttLoginFailure(String uid, int error);

	/**
	 * 收集mqtt登出的信息
	 */
	void dataMqttLogout(String uid);

	/**
	 * 收集mqtt意外断开的信息
	 */
	void dataMqttLost(String uid, int error);

	/**
	 * 收集声网登录开始的信息
	 */
	void dataAgoraSignalLoginStart(String uid);

	/**
	 * 收集声网登录成功的信息
	 */
	void dataAgoraSignalLoginSuccess(String uid);

	/**
	 * 收集声网登录失败的信息
	 */
	void dataAgoraSignalLoginFailure(String uid, int error);

	/**
	 * 收集声网登出的信息
	 */
	void dataAgoraSignalLogout(String uid);

	/**
	 * 收集声网二次登录的信息
	 */
	void dataAgoraSignalRelogin(String uid);

	/**
	 * 收集声网进入信令的信息
	 */
	void dataAgoraSignalJoinStart(String channel);

	/**
	 * 收集声网进入信令成功的信息
	 */
	void dataAgoraSingalJoinSuccess(String channel);

	/**
	 * 收集声网进入信令失败的信息
	 */
	void dataAgoraSignalJoinFailure(String channel, int error);


	/**
	 * 收集声网开始进入频道的信息
	 */
	void dataAgoraRtcJoinStart(String channel);


	/**
	 * 收集声网进入频道成功的信息
	 */
	void dataAgoraRtcJoinSuccess(String channel);


	/**
	 * 收集声网进入频道失败的信息
	 */
	void dataAgoraRtcJoinFailure(String channel, int error);

	/**
	 * 收集声网二次进入频道的信息
	 */
	void dataAgoraRtcRejoin(String channel);


	/**
	 * 收集声网退出的信息
	 */
	void dataAgoraExit(String channel);

	/**
	 * 收集声网rtc错误信息
	 */
	void dataAgoraRtcError(String channel, int error);

	/**
	 * 收集声网信令错误的信息
	 */
	void dataAgoraSignalError(String channel, int error);

	/**
	 * 收集声网音量信息
	 */
	void dataAgoraVolume(String channel, DataAgoraVolumeEntity entity);

	/**
	 * 收集声网音频质量信息
	 */
	void dataAudioQuality(String channel, Map<String, DataAudioQualityAverageEntity> map);

	/**
	 * 收集声网网络质量信息
	 */
	void dataNetWorkQuality(String channel, Map<String, DataNetworkQualityAverageEntity> map);


	/**
	 * Memory and disk usage take no arguments, while cpu usage takes a channel and an averaged
	 * entity, like the audio and network quality calls.
	 */
	void dataMemoryUsage();

	void dataCpuUsage(String channel, DataCpuUsageAverageEntity entity);

	void dataDiskUsage();

	/**
	 * 收集app启动信息
	 */
	void dataAppLaunched();


	/**
	 * 收集退出app信息
	 */
	void dataAppQuit();


	/**
	 * 收集app前后台切换信息
	 */

	void dataAppForeground();


	/**
	 * 收集app前后台切换信息
	 */
	void dataAppBackground();


	/**
	 * 收集app崩溃信息
	 */
	void dataAppCrashed(String errorInfo);


	/**
	 * 收集app缓慢信息
	 */
	void dataAppSlow();

	/**
	 * type is an int; LogConstant's network values run from 0 (value_no_network) to 4
	 * (value_unknown_network).
	 */
	void dataNetWorkChanged(int type);

	/**
	 * type and result are both ints. LogConstant defines the courseware kinds pdf, voice and video
	 * as 1 to 3, and the transfer states start, completed and failed also as 1 to 3, so swapping
	 * the two arguments still compiles.
	 */
	void dataResourceDownload(int type, int result, String filePath);

	void dataUserJoinRoomRequest(String roomId);

	void dataOtherLeaveRoom(String room, String userId, int size);

	void dataTurnPage(String uid, int type);

	void dataPlayVideo(String uid, int type, String url);

	void dataSwitchClassMode(String uid, int mode);

	void dataAwardUser(String uid, int type, String remark);

	void dataItMonitor(String uid, int type, String url, String remark);

	/**
	 * Takes two ints and two uids. LogConstant has mute kinds (volume 1, video 2, brush 3) and a
	 * cancel 0 / enable 1 scale, and both are plain ints.
	 */
	void dataMuteUser(String uid, int operation, String changedRecordUid, int currentRecordStatus);

	void dataHighLightUser(String uid, String remark, int type);

	void dataEncourageUser(String uid, String remark);

	void dataUserSMSLoginStart();

	void dataUserSMSLoginSuccess();

	void dataUserSMSLoginFailure(String reason);

	void dataChangeLoginMode(int loginMode);

	/**
	 * userType is a String here, whereas LogConstant's agora type values are ints (student 1,
	 * teacher 2).
	 */
	void dataVideoPreviewClassEnter(String roomId, String uid, String userType);

	void dataVideoPreviewClassLeave(String roomId, String uid, String userType);

	void dataMicroClassEnter(String roomId, String uid, String userType);

	void dataMicroClassLeave(String roomId, String uid, String userType);

	void dataHomePageClickClassPreview(String roomId);

	void dataHomePageClickClassEnter(String roomId);

	void dataHomePageClickSchedule();

	void dataHomePageClickTestClass();

	void dataHomePageClickRefresh(int page);

	void dataHomePageClickSetting();

	void dataScheduleBackToHomePage();

	/**
	 * The common H5 enter/leave pair is identified by url only, unlike the class enter/leave
	 * calls, which take a room, a uid and a user type.
	 */
	void dataCommonH5Enter(String url);

	void dataCommonH5Leave(String url);

}
