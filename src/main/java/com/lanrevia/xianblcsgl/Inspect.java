/*
 * Holds six strings for one record, set positionally by the constructor and then accessed through
 * getters and setters without parsing or checks.
 */
package com.lanrevia.xianblcsgl;

public class Inspect {
    String inspectPid;
    String inspectName;
    String inspectDate;
    String inspector;
    String inspectResultMsg;
    String inspectResultCode;

    /**
     * Short parameter names map onto longer fields: id to inspectPid, person to inspector,
     * resultMsg to inspectResultMsg and resultCode to inspectResultCode; the result code is kept
     * as text, so comparing it needs string equality, not numeric comparison.
     */
    public Inspect(String id, String name, String date, String person, String resultMsg, String resultCode){
        this.inspectPid=id;
        this.inspectName=name;
        this.inspectDate=date;
        this.inspector=person;
        this.inspectResultMsg = resultMsg;
        this.inspectResultCode=resultCode;
    }

    public String getInspectDate() {
        return inspectDate;
    }

    public String getInspectName() {
        return inspectName;
    }

    public String getInspector() {
        return inspector;
    }

    public String getInspectPid() {
        return inspectPid;
    }

    /**
     * Returns the code exactly as stored; it is null if the constructor got null.
     */
    public String getInspectResultCode() {
        return inspectResultCode;
    }

    public String getInspectResultMsg() {
        return inspectResultMsg;
    }

    public void setInspectDate(String inspectDate) {
        this.inspectDate = inspectDate;
    }

    public void setInspectName(String inspectName) {
        this.inspectName = inspectName;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public void setInspectPid(String inspectPid) {
        this.inspectPid = inspectPid;
    }

    public void setInspectResultCode(String inspectResultCode) {
        this.inspectResultCode = inspectResultCode;
    }

    public void setInspectResultMsg(String inspectResultMsg) {
        this.inspectResultMsg = inspectResultMsg;
    }
}
