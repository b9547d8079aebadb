/*
 * Stores one record of plain text fields and lists of text as mutable state. Every field starts
 * null, has a public getter and setter, and nothing is checked, converted or derived, so dates,
 * sizes and audit state stay exactly as the caller supplied them. List fields are kept by
 * reference, so a caller that changes a list after setting it, or changes a list it got back,
 * changes the record too.
 */
package com.lanrevia.xianblcsgl;

import java.util.ArrayList;

/**
 * Only the implicit no-argument constructor exists, so a fresh instance is filled field by field
 * through the setters, and any field never set reads back as null.
 */
public class Mtpb {
    private String mtpb_audit_file_number;
    private String mtpb_name;
    private String mtpb_shop_business_type;
    private String mtpb_shop_address;
    private String mtpb_shop_position;
    private String mtpb_contact_people;
    private String mtpb_contact_number;
    /**
     * Each ArrayList field holds a list of strings rather than one value. An unset list is null,
     * not empty, so a reader should check for null before calling size or iterating.
     */
    private ArrayList<String> mtpb_shop_business_license;
    private ArrayList<String> mtpb_shop_hygienic_license;
    private ArrayList<String> mtpb_commision_file;
    private ArrayList<String> mtpb_house_rental_contract;
    /**
     * Size is text, not a number. Any arithmetic or comparison with the neighbour sizes needs
     * parsing first, and the caller has to handle any parse failure.
     */
    private String mtpb_size;
    /**
     * The left and right neighbour sizes are lists while the record's own size is a single string.
     * Each side can hold any number of entries, and nothing ties the lengths of the two lists
     * together.
     */
    private ArrayList<String> mtpb_left_neighbor_size;
    private ArrayList<String> mtpb_right_neighbor_size;
    private ArrayList<String> mtpb_construction_commitment;
    private ArrayList<String> mtpb_real_img;
    private ArrayList<String> mtpb_effect_img;
    private ArrayList<String> mtpb_left_neighbor_effect_img;
    /**
     * Unlike the left-neighbour effect images, this is a single String, not a list, so code
     * handling both sides has to treat them as different types.
     */
    private String mtpb_right_neighbor_effect_img;
    private String mtpb_trial_section_id;
    private String mtpb_review_people;
    private String mtpb_trial_date;
    private String mtpb_review_date;
    /**
     * Audit state and its failure reason are independent fields. Nothing here clears the reason
     * when the state changes, so a caller updating one decides whether to update the other.
     */
    private String mtpb_audit_states;
    private String mtpb_audit_states_failure_reasion;
    private String mtpb_create_time;
    private String user_type;
    private String mtpb_plaque_material;
    private String mtpb_remarks;

    /**
     * These three identifiers sit apart from the prefixed fields but are plain strings like the
     * rest, with no format or uniqueness check.
     */
    private String user_id;
    private String mtpb_id;
    private String version;

    public String getMtpb_id() {
        return mtpb_id;
    }

    public void setMtpb_id(String mtpb_id) {
        this.mtpb_id = mtpb_id;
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

    public String getMtpb_audit_file_number() {
        return mtpb_audit_file_number;
    }

    public void setMtpb_audit_file_number(String mtpb_audit_file_number) {
        this.mtpb_audit_file_number = mtpb_audit_file_number;
    }

    public String getMtpb_name() {
        return mtpb_name;
    }

    public void setMtpb_name(String mtpb_name) {
        this.mtpb_name = mtpb_name;
    }

    public String getMtpb_shop_business_type() {
        return mtpb_shop_business_type;
    }

    public void setMtpb_shop_business_type(String mtpb_shop_business_type) {
        this.mtpb_shop_business_type = mtpb_shop_business_type;
    }

    public String getMtpb_shop_address() {
        return mtpb_shop_address;
    }

    public void setMtpb_shop_address(String mtpb_shop_address) {
        this.mtpb_shop_address = mtpb_shop_address;
    }

    public String getMtpb_shop_position() {
        return mtpb_shop_position;
    }

    public void setMtpb_shop_position(String mtpb_shop_position) {
        this.mtpb_shop_position = mtpb_shop_position;
    }

    public String getMtpb_contact_people() {
        return mtpb_contact_people;
    }

    public void setMtpb_contact_people(String mtpb_contact_people) {
        this.mtpb_contact_people = mtpb_contact_people;
    }

    public String getMtpb_contact_number() {
        return mtpb_contact_number;
    }

    public void setMtpb_contact_number(String mtpb_contact_number) {
        this.mtpb_contact_number = mtpb_contact_number;
    }

    /**
     * Returns the stored list itself, not a copy, so additions or removals made through the result
     * show up in this record.
     */
    public ArrayList<String> getMtpb_shop_business_license() {
        return mtpb_shop_business_license;
    }

    /**
     * Keeps the caller's list object rather than copying it, and passing null clears the field.
     */
    public void setMtpb_shop_business_license(ArrayList<String> mtpb_shop_business_license) {
        this.mtpb_shop_business_license = mtpb_shop_business_license;
    }

    public ArrayList<String> getMtpb_shop_hygienic_license() {
        return mtpb_shop_hygienic_license;
    }

    public void setMtpb_shop_hygienic_license(ArrayList<String> mtpb_shop_hygienic_license) {
        this.mtpb_shop_hygienic_license = mtpb_shop_hygienic_license;
    }

    public ArrayList<String> getMtpb_commision_file() {
        return mtpb_commision_file;
    }

    public void setMtpb_commision_file(ArrayList<String> mtpb_commision_file) {
        this.mtpb_commision_file = mtpb_commision_file;
    }

    public ArrayList<String> getMtpb_house_rental_contract() {
        return mtpb_house_rental_contract;
    }

    public void setMtpb_house_rental_contract(ArrayList<String> mtpb_house_rental_contract) {
        this.mtpb_house_rental_contract = mtpb_house_rental_contract;
    }

    public String getMtpb_size() {
        return mtpb_size;
    }

    public void setMtpb_size(String mtpb_size) {
        this.mtpb_size = mtpb_size;
    }

    public ArrayList<String> getMtpb_left_neighbor_size() {
        return mtpb_left_neighbor_size;
    }

    public void setMtpb_left_neighbor_size(ArrayList<String> mtpb_left_neighbor_size) {
        this.mtpb_left_neighbor_size = mtpb_left_neighbor_size;
    }

    public ArrayList<String> getMtpb_right_neighbor_size() {
        return mtpb_right_neighbor_size;
    }

    public void setMtpb_right_neighbor_size(ArrayList<String> mtpb_right_neighbor_size) {
        this.mtpb_right_neighbor_size = mtpb_right_neighbor_size;
    }

    public ArrayList<String> getMtpb_construction_commitment() {
        return mtpb_construction_commitment;
    }

    public void setMtpb_construction_commitment(ArrayList<String> mtpb_construction_commitment) {
        this.mtpb_construction_commitment = mtpb_construction_commitment;
    }

    public ArrayList<String> getMtpb_real_img() {
        return mtpb_real_img;
    }

    public void setMtpb_real_img(ArrayList<String> mtpb_real_img) {
        this.mtpb_real_img = mtpb_real_img;
    }

    public ArrayList<String> getMtpb_effect_img() {
        return mtpb_effect_img;
    }

    public void setMtpb_effect_img(ArrayList<String> mtpb_effect_img) {
        this.mtpb_effect_img = mtpb_effect_img;
    }

    public ArrayList<String> getMtpb_left_neighbor_effect_img() {
        return mtpb_left_neighbor_effect_img;
    }

    public void setMtpb_left_neighbor_effect_img(ArrayList<String> mtpb_left_neighbor_effect_img) {
        this.mtpb_left_neighbor_effect_img = mtpb_left_neighbor_effect_img;
    }

    /**
     * Returns one String to match its field, which differs from the ArrayList getter for the left
     * side.
     */
    public String getMtpb_right_neighbor_effect_img() {
        return mtpb_right_neighbor_effect_img;
    }

    public void setMtpb_right_neighbor_effect_img(String mtpb_right_neighbor_effect_img) {
        this.mtpb_right_neighbor_effect_img = mtpb_right_neighbor_effect_img;
    }

    public String getMtpb_trial_section_id() {
        return mtpb_trial_section_id;
    }

    public void setMtpb_trial_section_id(String mtpb_trial_section_id) {
        this.mtpb_trial_section_id = mtpb_trial_section_id;
    }

    public String getMtpb_review_people() {
        return mtpb_review_people;
    }

    public void setMtpb_review_people(String mtpb_review_people) {
        this.mtpb_review_people = mtpb_review_people;
    }

    /**
     * The trial and review dates are separate strings that nothing orders or compares, so a review
     * date may be set without a trial date.
     */
    public String getMtpb_trial_date() {
        return mtpb_trial_date;
    }

    public void setMtpb_trial_date(String mtpb_trial_date) {
        this.mtpb_trial_date = mtpb_trial_date;
    }

    public String getMtpb_review_date() {
        return mtpb_review_date;
    }

    public void setMtpb_review_date(String mtpb_review_date) {
        this.mtpb_review_date = mtpb_review_date;
    }

    public String getMtpb_audit_states() {
        return mtpb_audit_states;
    }

    public void setMtpb_audit_states(String mtpb_audit_states) {
        this.mtpb_audit_states = mtpb_audit_states;
    }

    public String getMtpb_audit_states_failure_reasion() {
        return mtpb_audit_states_failure_reasion;
    }

    public void setMtpb_audit_states_failure_reasion(String mtpb_audit_states_failure_reasion) {
        this.mtpb_audit_states_failure_reasion = mtpb_audit_states_failure_reasion;
    }

    /**
     * Creation time is kept as text with no parsing, so its format is whatever the setter was
     * given.
     */
    public String getMtpb_create_time() {
        return mtpb_create_time;
    }

    public void setMtpb_create_time(String mtpb_create_time) {
        this.mtpb_create_time = mtpb_create_time;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getMtpb_plaque_material() {
        return mtpb_plaque_material;
    }

    public void setMtpb_plaque_material(String mtpb_plaque_material) {
        this.mtpb_plaque_material = mtpb_plaque_material;
    }

    public String getMtpb_remarks() {
        return mtpb_remarks;
    }

    /**
     * Like every setter here, this overwrites the previous value with no check, so setting null
     * erases it.
     */
    public void setMtpb_remarks(String mtpb_remarks) {
        this.mtpb_remarks = mtpb_remarks;
    }
}
