/*
 * Stores a name and four counts for one member, set together by the constructor and changed one at
 * a time through setters.
 */
package com.lanrevia.xianblcsgl;

//社区成员信息
public class MemberData {

    String mname;
    /**
     * Counts are held as strings, so callers must parse them before doing arithmetic, and nothing
     * here rejects non-numeric text.
     */
    String rect_num;
    String mark_num;
    String door_num;
    String garbage_num;

    /**
     * Arguments map by position in the order name, rect, mark, door, garbage.
     */
    public MemberData(String NAME,String RECTNUM,String MARKNUM,String DOORNUM,String GARBAGENUM){
        this.mname=NAME;
        this.rect_num=RECTNUM;
        this.mark_num=MARKNUM;
        this.door_num=DOORNUM;
        this.garbage_num=GARBAGENUM;
    }

    public String getDoor_num() {
        return door_num;
    }

    public String getGarbage_num() {
        return garbage_num;
    }

    public String getMark_num() {
        return mark_num;
    }

    public String getMname() {
        return mname;
    }

    public String getRect_num() {
        return rect_num;
    }

    public void setDoor_num(String door_num) {
        this.door_num = door_num;
    }

    public void setGarbage_num(String garbage_num) {
        this.garbage_num = garbage_num;
    }

    public void setMark_num(String mark_num) {
        this.mark_num = mark_num;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public void setRect_num(String rect_num) {
        this.rect_num = rect_num;
    }
}
