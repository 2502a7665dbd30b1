package com.dravifen.socketoperatebean;

import com.dravifen.utils.CustomerServiceConstant;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat message: sender, receiver, body, the server's time, and free properties (msgType,
 * clientTime). Properties read back from JSON hold numbers as Double.
 */
public class Message extends BaseMsg {
    private String from;
    private String to;
    private String msg;
    private long createTime;
    private Map<String, Object> properties;

    public Message() {
        super(CustomerServiceConstant.MESSAGE_TYPE_MESSAGE);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Null when the property was never set.
     */
    public Object getProperty(String name) {
        if (properties == null) {
            return null;
        }
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(name, value);
    }
}
