/*
 * Carries one section's name and six count values, all as strings. The constructor sets them once
 * and the setters can replace them, and nothing parses or checks them.
 */
package com.lanrevia.xianblcsgl;

public class SectionData {
    /**
     * Fields are package-private, so classes in this package can read or write them directly,
     * bypassing the getters and setters.
     */
    String sectionName;
    String rectNum;
    String markNum;
    String doorApplyNum;
    String doorSolveNum;
    String garbageApplyNum;
    String garbageSolveNum;

    /**
     * Arguments are assigned by position in a fixed order. Because all seven are Strings, swapping
     * two at a call site still compiles but stores counts in the wrong fields.
     */
    public SectionData(String section_name, String rect_num, String mark_num, String door_apply, String door_solve, String garbage_apply, String garbage_solve) {
        sectionName = section_name;
        rectNum = rect_num;
        markNum = mark_num;
        doorApplyNum = door_apply;
        doorSolveNum = door_solve;
        garbageApplyNum = garbage_apply;
        garbageSolveNum = garbage_solve;
    }

    public String getDoorApplyNum() {
        return doorApplyNum;
    }

    public String getDoorSolveNum() {
        return doorSolveNum;
    }

    public String getGarbageApplyNum() {
        return garbageApplyNum;
    }

    public String getGarbageSolveNum() {
        return garbageSolveNum;
    }

    public String getMarkNum() {
        return markNum;
    }

    public String getRectNum() {
        return rectNum;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Each setter replaces one value without touching the others, so an apply count and its solve
     * count can be updated out of step.
     */
    public void setDoorApplyNum(String doorApplyNum) {
        this.doorApplyNum = doorApplyNum;
    }

    public void setDoorSolveNum(String doorSolveNum) {
        this.doorSolveNum = doorSolveNum;
    }

    public void setGarbageApplyNum(String garbageApplyNum) {
        this.garbageApplyNum = garbageApplyNum;
    }

    public void setGarbageSolveNum(String garbageSolveNum) {
        this.garbageSolveNum = garbageSolveNum;
    }

    public void setMarkNum(String markNum) {
        this.markNum = markNum;
    }

    public void setRectNum(String rectNum) {
        this.rectNum = rectNum;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
