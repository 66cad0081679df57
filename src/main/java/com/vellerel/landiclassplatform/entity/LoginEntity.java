/*
 * Login response holding a UserBean; toString shows data, or null when it is absent.
 */
package com.vellerel.landiclassplatform.entity;

public class LoginEntity extends BaseEntity {

    public UserBean data;

    @Override
    public String toString() {
        return "LoginEntity{" +
                "data=" + data +
                '}';
    }

}
