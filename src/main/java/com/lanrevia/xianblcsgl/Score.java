/*
 * Holds one score entry of a store as plain strings. The constructor takes all six values, and
 * getters expose all of them except user_id, which other code in this package can still read
 * through the package-private field.
 */
package com.lanrevia.xianblcsgl;

/**
 * One score a store received, as the store page lists it (ScoreList of /business/storeById).
 */
public class Score {
    String id;
    String user_id;
    String user_name;
    String date;
    String remark;
    String score;

    public Score(String id, String user_id, String user_name, String date, String remark, String score) {
        this.id = id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.date = date;
        this.remark = remark;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getDate() {
        return date;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }
}
