/*
 * Data holder for a comment: ids, text, creation time, sender and recipient phone and nickname,
 * and a me flag. It has no logic beyond getters and setters.
 */
package com.telrevan.hengchengshi.bean;

public class Comment {

    private int id;
    private String circleId;
    private String content;
    private String createtime;
    private String senduserphone;
    private String sendusernick;
    private String touserphone;
    private String tousernick;
    /**
     * Boolean flag that isMe and setMe read and write; it starts false when the no-argument
     * constructor is used.
     */
    private boolean me;

    public Comment() {
    }

    /**
     * This constructor leaves the sender and recipient phone and nickname fields null; callers
     * must set them separately if they need them.
     */
    public Comment(int id, String circleId, String content, String createtime, boolean me) {
        this.id = id;
        this.circleId = circleId;
        this.content = content;
        this.createtime = createtime;
        this.me = me;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public String getSendusernick() {
        return sendusernick;
    }

    public void setSendusernick(String sendusernick) {
        this.sendusernick = sendusernick;
    }

    public String getSenduserphone() {
        return senduserphone;
    }

    public void setSenduserphone(String senduserphone) {
        this.senduserphone = senduserphone;
    }

    public String getTousernick() {
        return tousernick;
    }

    public void setTousernick(String tousernick) {
        this.tousernick = tousernick;
    }

    public String getTouserphone() {
        return touserphone;
    }

    public void setTouserphone(String touserphone) {
        this.touserphone = touserphone;
    }
}
