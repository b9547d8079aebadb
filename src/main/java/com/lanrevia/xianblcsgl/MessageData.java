/*
 * Holds one message as five strings, given positionally to the constructor and then read or
 * changed through accessors.
 */
package com.lanrevia.xianblcsgl;

public class MessageData { //消息

    String messageType;   //消息类型
    String messageContent;//消息内容
    String recordId;      //业务ID
    String creatDate;     //创建时间
    String Id;            //消息 ID

    /**
     * Parameter order is type, content, record id, date, id, even though the body assigns content
     * before type; callers must follow the parameter list.
     */
    public MessageData(String MESSAGETYPE,String MESSAGECONTENT,String RECORDID,String CREATDATE,String ID){

        this.messageContent=MESSAGECONTENT;
        this.messageType=MESSAGETYPE;
        this.recordId=RECORDID;
        this.creatDate=CREATDATE;
        this.Id=ID;
    }

    public String getId() {
        return Id;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public String getMessageContent() { return messageContent;    }

    public String getMessageType() {
        return messageType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Assigns without this. because the field Id differs from the parameter id only in letter
     * case.
     */
    public void setId(String id) { Id = id; }
}
