/*
 * Holds one system message with its id, kind, creation time and text. No field has a setter.
 */
package com.lanletec.cestlavie.model;

/**
 * A system message.
 */
public class Message {

    private long message_id;
    /** 0 = a plain text message. */
    private int type;
    /** Epoch milliseconds. */
    private long create_time;
    private String content;

    public long getMessage_id() {
        return message_id;
    }

    public int getType() {
        return type;
    }

    /**
     * Already in milliseconds, so it can go straight into a Date, unlike the seconds in Record.
     */
    public long getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }
}
