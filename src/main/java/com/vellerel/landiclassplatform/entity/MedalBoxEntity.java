/*
 * Medal box summary: a list of tips plus a description, my_medals, a message and a rank, all
 * strings.
 */
package com.vellerel.landiclassplatform.entity;

import java.util.List;

public class MedalBoxEntity {
    public List<String> medal_tips;
    public String description;
    public String my_medals;
    public String msg;
    public String rank;
}
