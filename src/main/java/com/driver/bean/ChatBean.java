/*
 * Holds one chat message as five strings (date, receiver, sender, receiver type, text). It also
 * keeps two static flags that every ChatBean shares for the whole process: whether the chat screen
 * is showing and whether it is paused. Those flags are read and written only through the static
 * accessors.
 */
package com.driver.bean;

public class ChatBean {

    private String msg_date;
    private String received_by;
    private String sent_by;
    /**
     * Set only by the five-argument constructor; there is no setter, so a bean made with the empty
     * constructor keeps it null.
     */
    private String receier_type;
    private String msg;
    /**
     * Starts false while the paused flag starts true, so before any setter runs the chat screen
     * counts as not shown and paused.
     */
    private static boolean in_chat_activity = false;
    private static boolean chat_activity_inpause = true;

    public ChatBean() {

    }

    public ChatBean(String msg_date, String received_by, String sent_by, String receier_type, String msg) {
        this.msg_date = msg_date;
        this.received_by = received_by;
        this.sent_by = sent_by;
        this.receier_type = receier_type;
        this.msg = msg;
    }

    public String getMsg_date() {
        return msg_date;
    }

    public void setMsg_date(String msg_date) {
        this.msg_date = msg_date;
    }

    public String getReceived_by() {
        return received_by;
    }

    public void setReceived_by(String received_by) {
        this.received_by = received_by;
    }

    public String getSent_by() {
        return sent_by;
    }

    public void setSent_by(String sent_by) {
        this.sent_by = sent_by;
    }

    public String getReceier_type() {
        return receier_type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static void setIn_chat_activity(boolean in_chat_activity) {
        ChatBean.in_chat_activity = in_chat_activity;
    }

    public static boolean isIn_chat_activity() {
        return in_chat_activity;
    }

    public static boolean isChat_activity_inpause() {
        return chat_activity_inpause;
    }

    public static void setChat_activity_inpause(boolean cha_activity_inpause) {
        ChatBean.chat_activity_inpause = cha_activity_inpause;
    }
}
