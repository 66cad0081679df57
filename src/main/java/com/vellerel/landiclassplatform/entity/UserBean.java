/*
 * Holds a user record made of profile and contact strings, a nested Agora object with a key and a
 * numeric expiry, and a list of strings under mqtt_list. Both toString methods build a single-line
 * text dump of their fields.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class UserBean {

    /**
     * id : xxx
     * nickname : xxx
     * skype : xxx
     * qq : xxx
     * mobile : xxx
     * email : xxx
     * avatar : xxx
     * source : xxx
     * sdk_type : xxx
     */

    public String id;
    public String nickname;
    public String skype;
    public String qq;
    public String mobile;
    public String email;
    public String avatar;
    public String source;
    public String sdk_type;
    public Agora agorainfo;
    /**
     * This list is not printed by toString below, so it is absent from any text dump of the user.
     */
    public List<String> mqtt_list;
    public class Agora{
        public String sig_key;
        /**
         * This value is a long here, while the expired_time in
         * UpdateMainClassListDataEntity.AgoraInfo is a string, so the two cannot be compared
         * without parsing.
         */
        public long expired_time;

        @Override
        public String toString() {
            return "Agora{" +
                    "sig_key='" + sig_key + '\'' +
                    ", expired_time=" + expired_time +
                    '}';
        }
    }

    /**
     * agorainfo is printed through Agora.toString. When it is null, string concatenation writes
     * the word null in its place.
     */
    @Override
    public String toString() {
        return "UserBean{" +
                "id='" + id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", skype='" + skype + '\'' +
                ", qq='" + qq + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", avatar='" + avatar + '\'' +
                ", source='" + source + '\'' +
                ", sdk_type='" + sdk_type + '\'' +
                ", agorainfo=" + agorainfo +
                '}';
    }
}
