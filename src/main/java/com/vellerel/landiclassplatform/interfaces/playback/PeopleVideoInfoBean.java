/*
 * Data holder for one user's video segment, with its URL, user id, nickname and relative begin and
 * end times, all set through the constructor and kept in public mutable fields.
 */
package com.vellerel.landiclassplatform.interfaces.playback;

public class PeopleVideoInfoBean {

        public int beginTimeRelative;
        public String videoUrl;
        public String userId;
        public int endTimeRelative;
        public String nickname;

    public PeopleVideoInfoBean(int beginTimeRelative, String videoUrl, String userId, int endTimeRelative, String nickname) {
        this.beginTimeRelative = beginTimeRelative;
        this.videoUrl = videoUrl;
        this.userId = userId;
        this.endTimeRelative = endTimeRelative;
        this.nickname = nickname;
    }
}
