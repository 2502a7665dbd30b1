package com.synoria.taxi.bean;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * An evaluation of an order, kept in the evaluation table by its order id (oid).
 */
public class EvaBean implements Serializable {
    @Id
    private int id;
    private long oid;
    private long fromUserId;
    private long toUserId;
    private int grade;
    private String content;
    private long createTime;

    public int getGrade() {
        return grade;
    }

    public String getContent() {
        return content;
    }
}
