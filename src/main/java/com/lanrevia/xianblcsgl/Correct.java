/*
 * Holds one record of string fields, set by a positional constructor and then read or replaced
 * through getters and setters; no value is parsed or validated.
 */
package com.lanrevia.xianblcsgl;

public class Correct {
    String coercivecorrectiveid;
    String uploaddate;
    String textdescription;
    String imag;
    String imgnum;
    String auditresult;
    /**
     * This field alone starts with a capital letter, which lets its setter assign it without
     * this., since the parameter discussant differs from it only in case.
     */
    String Discussant;
    String selfcorrecriveid;
    String discussantid;
    String textcontent;
    String businessname;


    /**
     * Every argument is a string matched purely by position, so a swapped pair still compiles; for
     * example, discussant must come seventh and discussant_id ninth, with self_correcrive_id
     * between them.
     */
    public Correct(String coercive_corrective_id, String upload_date, String text_description, String img, String img_num, String audit_result, String discussant,
    String self_correcrive_id, String discussant_id, String date, String text_content, String business_name){
        coercivecorrectiveid = coercive_corrective_id;
        uploaddate =upload_date;
        textdescription = text_description;
        imag = img ;
        imgnum = img_num ;
        auditresult = audit_result;
        Discussant = discussant;
        selfcorrecriveid = self_correcrive_id;
        discussantid = discussant_id ;
        textcontent = text_content;
        businessname = business_name;
    }

    /**
     * Getters return exactly what was last stored, null included, with no defaults filled in.
     */
    public String getBusinessname() {
        return businessname;
    }


    public String getAuditresult() {
        return auditresult;
    }

    public String getCoercivecorrectiveid() {
        return coercivecorrectiveid;
    }

    public String getDiscussant() {
        return Discussant;
    }

    public String getDiscussantid() {
        return discussantid;
    }

    public String getImag() {
        return imag;
    }

    public String getImgnum() {
        return imgnum;
    }

    public String getSelfcorrecriveid() {
        return selfcorrecriveid;
    }

    public String getTextcontent() {
        return textcontent;
    }

    public String getTextdescription() {
        return textdescription;
    }

    public String getUploaddate() {
        return uploaddate;
    }

    /**
     * Each setter replaces one field without touching the others, so related values such as imag
     * and imgnum must be updated together by the caller.
     */
    public void setAuditresult(String auditresult) {
        this.auditresult = auditresult;
    }

    public void setCoercivecorrectiveid(String coercivecorrectiveid) {
        this.coercivecorrectiveid = coercivecorrectiveid;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public void setDiscussant(String discussant) {
        Discussant = discussant;
    }

    public void setDiscussantid(String discussantid) {
        this.discussantid = discussantid;
    }

    public void setImag(String imag) {
        this.imag = imag;
    }

    public void setImgnum(String imgnum) {
        this.imgnum = imgnum;
    }

    public void setSelfcorrecriveid(String selfcorrecriveid) {
        this.selfcorrecriveid = selfcorrecriveid;
    }

    public void setTextcontent(String textcontent) {
        this.textcontent = textcontent;
    }

    public void setTextdescription(String textdescription) {
        this.textdescription = textdescription;
    }

    public void setUploaddate(String uploaddate) {
        this.uploaddate = uploaddate;
    }
}
