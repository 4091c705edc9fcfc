package com.melmevia.pojo;

import java.io.Serializable;

/**
 * One message. Two messages are equal when their Id is, so list.contains skips repeats.
 */
public class SystemMessageItemVo implements Serializable {

    private String Id;
    /**
     * "1" 预约, "2" 评价, "3" 到账, "4" 系统; must not be null.
     */
    private String Message_type;
    private String Message_content;
    private String CreateTime;
    private String CreateTimeStr;
    /**
     * The order or request the message is about; may be empty.
     */
    private String DataId;
    private String DataId2;
    /**
     * User id of the sender.
     */
    private String Sender;

    public String getId() {
        return Id;
    }

    public String getMessage_type() {
        return Message_type;
    }

    public String getMessage_content() {
        return Message_content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCreateTimeStr() {
        return CreateTimeStr;
    }

    public String getDataId() {
        return DataId;
    }

    public String getDataId2() {
        return DataId2;
    }

    public String getSender() {
        return Sender;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SystemMessageItemVo)) {
            return false;
        }
        String otherId = ((SystemMessageItemVo) o).Id;
        return Id == null ? otherId == null : Id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return Id == null ? 0 : Id.hashCode();
    }
}
