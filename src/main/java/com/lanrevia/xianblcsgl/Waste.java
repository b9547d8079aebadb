/*
 * Holds one construction-waste record as plain mutable state: project details, produced volumes,
 * clearing dates, routing and audit fields, and several lists of image links. Every field starts
 * null and is read or written only through its getter and setter, with no parsing, defaults or
 * checks. List fields are stored and returned by reference, so changes made to a list outside the
 * record are seen through it.
 */
package com.lanrevia.xianblcsgl;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists, so a record is built empty and filled by
 * setters, and any value never set reads back as null.
 */
public class Waste {
    private String waste_project_name;                     //工程(消纳)名称
    private String waste_project_address;                   //工程(消纳)地址
    private String waste_project_position;                  //工程(消纳)坐标
    /**
     * Project nature is free text, and no set of allowed values is enforced here.
     */
    private String waste_project_nature;                    //工程性质
    private String waste_contact_people;                    //联系人
    private String waste_contact_number;                    //联系电话
    private String waste_decorate_area;                     //装修面积
    /**
     * The three volumes and the decorate area are strings, so summing or comparing them needs
     * parsing first. Non-numeric or empty text is not rejected here.
     */
    private String waste_demolition_produce_volume;         //拆除产生量
    private String waste_dig_produce_volume;                //挖土产生量
    private String waste_surplus_soil_volume;               //剩余土量
    /**
     * Clearing start and end are separate strings with no ordering check, so an end before the
     * start is stored as given.
     */
    private String waste_clear_start_time;                  //建筑垃圾清运开始日期
    private String waste_clear_end_time;                    //建筑垃圾清运结束日期
    /**
     * Each list holds the links for one document type. An unset list is null, not empty, so
     * readers should test for null before iterating.
     */
    private ArrayList<String> waste_house_rental_contract;  //房屋租赁合同图片链接集合
    private ArrayList<String> waste_clear_vehicle_permit;   //运输车辆行驶证图片链接集合
    private ArrayList<String> waste_clear_vehicle_certificate;         //运输车辆资质证图片链接集合
    /**
     * Push and accept section IDs are independent, as are push and accept dates. Nothing here
     * requires acceptance to follow a push or keeps the pairs consistent.
     */
    private String waste_push_section_id;                   //推送的路段ID
    private String waste_accept_section_id;                 //接受的路段ID
    /**
     * Only the reviewer's ID is stored, not a name or object, so resolving it is left to callers.
     */
    private String waste_audit_people_id;                   //接受的审核人员ID
    private String waste_push_date;                         //推送日期
    private String waste_accept_date;                       //接受日期
    /**
     * A rejection reason and an audit failure reason are kept in two separate fields, and setting
     * the audit state does not clear or fill either one.
     */
    private String waste_rejection_reasion;                 //拒绝理由
    private String waste_audit_time;                        //审核时间
    private String waste_audit_states;                      //审核状态
    private String waste_audit_states_failure_reasion;      //审核不通过理由
    private String waste_create_time;                       //创建时间
    private String user_id;                                 //账号ID
    private String waste_id;                                //证件ID
    private String user_type;                               //用户类型
    /**
     * Version is a string like every other scalar field, so any comparison between versions is
     * textual unless the caller parses it.
     */
    private String version;                                 //版本
    private String waste_audit_file_number;                 //审核备案号
    private ArrayList<String> waste_commitment;             //承诺书
    private ArrayList<String> waste_real_img;               //实景图
    /**
     * Accessors for the ID, version, account and filing number come first. Like all the others,
     * they read or overwrite one field with no side effect.
     */
    public String getWaste_id() {
        return waste_id;
    }

    public void setWaste_id(String waste_id) {
        this.waste_id = waste_id;
    }
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getWaste_audit_file_number() {
        return waste_audit_file_number;
    }

    public void setWaste_audit_file_number(String waste_audit_file_number) {
        this.waste_audit_file_number = waste_audit_file_number;
    }

    public String getWaste_project_name() {
        return waste_project_name;
    }

    public void setWaste_project_name(String waste_project_name) {
        this.waste_project_name = waste_project_name;
    }

    public String getWaste_project_address() {
        return waste_project_address;
    }

    public void setWaste_project_address(String waste_project_address) {
        this.waste_project_address = waste_project_address;
    }

    public String getWaste_project_position() {
        return waste_project_position;
    }

    public void setWaste_project_position(String waste_project_position) {
        this.waste_project_position = waste_project_position;
    }

    public String getWaste_project_nature() {
        return waste_project_nature;
    }

    public void setWaste_project_nature(String waste_project_nature) {
        this.waste_project_nature = waste_project_nature;
    }

    public String getWaste_contact_people() {
        return waste_contact_people;
    }

    public void setWaste_contact_people(String waste_contact_people) {
        this.waste_contact_people = waste_contact_people;
    }

    public String getWaste_contact_number() {
        return waste_contact_number;
    }

    public void setWaste_contact_number(String waste_contact_number) {
        this.waste_contact_number = waste_contact_number;
    }

    public String getWaste_decorate_area() {
        return waste_decorate_area;
    }

    public void setWaste_decorate_area(String waste_decorate_area) {
        this.waste_decorate_area = waste_decorate_area;
    }

    public String getWaste_demolition_produce_volume() {
        return waste_demolition_produce_volume;
    }

    public void setWaste_demolition_produce_volume(String waste_demolition_produce_volume) {
        this.waste_demolition_produce_volume = waste_demolition_produce_volume;
    }

    public String getWaste_dig_produce_volume() {
        return waste_dig_produce_volume;
    }

    public void setWaste_dig_produce_volume(String waste_dig_produce_volume) {
        this.waste_dig_produce_volume = waste_dig_produce_volume;
    }

    public String getWaste_surplus_soil_volume() {
        return waste_surplus_soil_volume;
    }

    public void setWaste_surplus_soil_volume(String waste_surplus_soil_volume) {
        this.waste_surplus_soil_volume = waste_surplus_soil_volume;
    }

    public String getWaste_clear_start_time() {
        return waste_clear_start_time;
    }

    public void setWaste_clear_start_time(String waste_clear_start_time) {
        this.waste_clear_start_time = waste_clear_start_time;
    }

    public String getWaste_clear_end_time() {
        return waste_clear_end_time;
    }

    public void setWaste_clear_end_time(String waste_clear_end_time) {
        this.waste_clear_end_time = waste_clear_end_time;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries through it changes this
     * record.
     */
    public ArrayList<String> getWaste_house_rental_contract() {
        return waste_house_rental_contract;
    }

    /**
     * Stores the caller's list object itself. Passing null unsets the field, and any later change
     * to the caller's list is visible here.
     */
    public void setWaste_house_rental_contract(ArrayList<String> waste_house_rental_contract) {
        this.waste_house_rental_contract = waste_house_rental_contract;
    }

    public ArrayList<String> getWaste_clear_vehicle_permit() {
        return waste_clear_vehicle_permit;
    }

    public void setWaste_clear_vehicle_permit(ArrayList<String> waste_clear_vehicle_permit) {
        this.waste_clear_vehicle_permit = waste_clear_vehicle_permit;
    }

    public ArrayList<String> getWaste_clear_vehicle_certificate() {
        return waste_clear_vehicle_certificate;
    }

    public void setWaste_clear_vehicle_certificate(ArrayList<String> waste_clear_vehicle_certificate) {
        this.waste_clear_vehicle_certificate = waste_clear_vehicle_certificate;
    }

    public String getWaste_push_section_id() {
        return waste_push_section_id;
    }

    public void setWaste_push_section_id(String waste_push_section_id) {
        this.waste_push_section_id = waste_push_section_id;
    }

    public String getWaste_accept_section_id() {
        return waste_accept_section_id;
    }

    public void setWaste_accept_section_id(String waste_accept_section_id) {
        this.waste_accept_section_id = waste_accept_section_id;
    }

    public String getWaste_audit_people_id() {
        return waste_audit_people_id;
    }

    public void setWaste_audit_people_id(String waste_audit_people_id) {
        this.waste_audit_people_id = waste_audit_people_id;
    }

    public String getWaste_push_date() {
        return waste_push_date;
    }

    public void setWaste_push_date(String waste_push_date) {
        this.waste_push_date = waste_push_date;
    }

    public String getWaste_accept_date() {
        return waste_accept_date;
    }

    public void setWaste_accept_date(String waste_accept_date) {
        this.waste_accept_date = waste_accept_date;
    }

    /**
     * Returns the rejection reason, which is kept apart from the audit failure reason returned
     * below.
     */
    public String getWaste_rejection_reasion() {
        return waste_rejection_reasion;
    }

    public void setWaste_rejection_reasion(String waste_rejection_reasion) {
        this.waste_rejection_reasion = waste_rejection_reasion;
    }

    public String getWaste_audit_time() {
        return waste_audit_time;
    }

    public void setWaste_audit_time(String waste_audit_time) {
        this.waste_audit_time = waste_audit_time;
    }

    public String getWaste_audit_states() {
        return waste_audit_states;
    }

    /**
     * Replaces the audit state with any string, since this class enforces no fixed set of allowed
     * values or transition order.
     */
    public void setWaste_audit_states(String waste_audit_states) {
        this.waste_audit_states = waste_audit_states;
    }

    public String getWaste_audit_states_failure_reasion() {
        return waste_audit_states_failure_reasion;
    }

    public void setWaste_audit_states_failure_reasion(String waste_audit_states_failure_reasion) {
        this.waste_audit_states_failure_reasion = waste_audit_states_failure_reasion;
    }

    public String getWaste_create_time() {
        return waste_create_time;
    }

    /**
     * Creation time is not stamped automatically and remains null unless a caller sets it.
     */
    public void setWaste_create_time(String waste_create_time) {
        this.waste_create_time = waste_create_time;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public ArrayList<String> getWaste_commitment() {
        return waste_commitment;
    }

    /**
     * The commitment and real-image lists behave like the other list fields: kept by reference and
     * null until set.
     */
    public void setWaste_commitment(ArrayList<String> waste_commitment) {
        this.waste_commitment = waste_commitment;
    }

    public ArrayList<String> getWaste_real_img() {
        return waste_real_img;
    }

    /**
     * Like every setter in this class, this overwrites the previous value outright, so setting
     * null erases what was stored.
     */
    public void setWaste_real_img(ArrayList<String> waste_real_img) {
        this.waste_real_img = waste_real_img;
    }
}
