/*
 * Bundles ten string values for one item, set together by the constructor and then read or
 * replaced one at a time; no value is converted or checked.
 */
package com.lanrevia.xianblcsgl;

public class CheckData {

    String pro_id;
    String pro_date;
    String pro_name;
    String pro_address;
    String pro_people;
    String pro_state;
    String pro_num;
    String pro_img;
    String fail_reason;

    /**
     * Parameter order differs from field order: STATE comes fourth and ADDRESS fifth, so new
     * CheckData(id, date, name, state, address, ...) stores state in pro_state and address in
     * pro_address, while passing the address fourth would swap them with no compile error.
     */
    public CheckData(String ID, String DATE, String NAME, String STATE,String ADDRESS,String PEOPLE,String NUM,String IMG,String FAIL,String judgeDoorOrGarbage) {
        this.pro_id=ID;
        this.pro_date = DATE;
        this.pro_name = NAME;
        this.pro_address=ADDRESS;
        this.pro_people=PEOPLE;
        this.pro_state = STATE;
        this.pro_num = NUM;
        this.pro_img = IMG;
        this.fail_reason = FAIL;
        this.judgeDoorOrGarbage = judgeDoorOrGarbage;
    }

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getFail_reason() {
        return fail_reason;
    }

    public void setFail_reason(String fail_reason) {
        this.fail_reason = fail_reason;
    }

    public String getPro_address() {
        return pro_address;
    }

    public String getPro_date() {
        return pro_date;
    }

    public String getPro_img() {
        return pro_img;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getPro_num() {
        return pro_num;
    }

    public String getPro_people() {
        return pro_people;
    }

    public String getPro_state() {
        return pro_state;
    }

    public void setPro_address(String pro_address) {
        this.pro_address = pro_address;
    }

    public void setPro_date(String pro_date) {
        this.pro_date = pro_date;
    }

    public void setPro_img(String pro_img) {
        this.pro_img = pro_img;
    }

    public void setPro_name(String pro_name) {
        this.pro_name = pro_name;
    }

    public void setPro_num(String pro_num) {
        this.pro_num = pro_num;
    }

    public void setPro_people(String pro_people) {
        this.pro_people = pro_people;
    }

    public void setPro_state(String pro_state) {
        this.pro_state = pro_state;
    }

    /**
     * Declared after the methods but still set by the constructor, because declaration position
     * does not limit where an instance field can be used in Java, and with no initializer nothing
     * overwrites the constructor's value.
     */
    String judgeDoorOrGarbage;

    public String getJudgeDoorOrGarbage() {
        return judgeDoorOrGarbage;
    }

    public void setJudgeDoorOrGarbage(String judgeDoorOrGarbage) {
        this.judgeDoorOrGarbage = judgeDoorOrGarbage;
    }
}
