/*
 * Holds one record of six string values, filled all at once by the positional constructor and then
 * read or replaced field by field through getters and setters; no value is parsed, checked or
 * required to be non-null.
 */
package com.lanrevia.xianblcsgl;

public class Broke {
    String id;
    String lawId;
    String firstTime;
    String enforCer;
    String correctState;
    String stateChangeTime;

    /**
     * Parameters map by position, and two are renamed on the way in: correctid goes to id and
     * state goes to correctState, so callers must pass the state fifth.
     */
    public Broke(String correctid, String law_id, String first_time, String enforcer, String state, String state_change_time) {
        this.id = correctid;
        this.lawId = law_id;
        this.firstTime = first_time;
        this.enforCer = enforcer;
        this.correctState = state;
        this.stateChangeTime = state_change_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCorrectState() {
        return correctState;
    }

    public void setCorrectState(String correctState) {
        this.correctState = correctState;
    }

    public String getEnforCer() {
        return enforCer;
    }

    public void setEnforCer(String enforCer) {
        this.enforCer = enforCer;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getLawId() {
        return lawId;
    }

    public void setLawId(String lawId) {
        this.lawId = lawId;
    }

    public String getStateChangeTime() {
        return stateChangeTime;
    }

    public void setStateChangeTime(String stateChangeTime) {
        this.stateChangeTime = stateChangeTime;
    }
}
