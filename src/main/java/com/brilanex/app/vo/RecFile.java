/*
 * Holder for one REC_FILE row that the app sends to the page through Gson, which reads the fields
 * themselves, so each field name is a JSON key the page depends on and a rename changes that key.
 * Numeric columns are boxed Integer, so a value the row lacks stays null instead of 0, and
 * unboxing such a null throws NullPointerException.
 */
package com.brilanex.app.vo;

/**
 * REC_FILE 한 행. Gson 이 이 필드 이름 그대로 웹 페이지에 보낸다.
 */
public class RecFile {

    /**
     * Row key returned by DBHelper.insertRecFile; the page's bridge calls pass it back as text.
     */
    private Integer idx;
    private String file_name;
    private String save_path;
    private Integer save_sec;
    /**
     * Kept as text, like decibels, not as a number.
     */
    private String file_size;
    private String modify_date;
    private String type1;
    private String type2;
    private Integer play_yn;
    private Integer start_sec;
    private Integer end_sec;
    /**
     * Kind of attachment; the attachment tests use image and video.
     */
    private String attach_type;
    private String attach_path;
    /**
     * For an album image this is the copy under filesDir/<idx>/, and removing the attachment sets
     * it back to null.
     */
    private String attach_img_path;
    /**
     * No getter, but Gson reads the field directly, so when set it still reaches the page with the
     * row.
     */
    private String attach_img_base64;
    /**
     * After a successful send to the server it holds the time the page also gets in
     * set_ach_send_result.
     */
    private String ach_date;
    private String decibels;
    private Integer trim_yn;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    public Integer getSave_sec() {
        return save_sec;
    }

    public void setSave_sec(Integer save_sec) {
        this.save_sec = save_sec;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public Integer getPlay_yn() {
        return play_yn;
    }

    public void setPlay_yn(Integer play_yn) {
        this.play_yn = play_yn;
    }

    public Integer getStart_sec() {
        return start_sec;
    }

    public void setStart_sec(Integer start_sec) {
        this.start_sec = start_sec;
    }

    public Integer getEnd_sec() {
        return end_sec;
    }

    public void setEnd_sec(Integer end_sec) {
        this.end_sec = end_sec;
    }

    public String getAttach_type() {
        return attach_type;
    }

    public void setAttach_type(String attach_type) {
        this.attach_type = attach_type;
    }

    public String getAttach_path() {
        return attach_path;
    }

    public void setAttach_path(String attach_path) {
        this.attach_path = attach_path;
    }

    public String getAttach_img_path() {
        return attach_img_path;
    }

    public void setAttach_img_path(String attach_img_path) {
        this.attach_img_path = attach_img_path;
    }

    public void setAttach_img_base64(String attach_img_base64) {
        this.attach_img_base64 = attach_img_base64;
    }

    public String getAch_date() {
        return ach_date;
    }

    public void setAch_date(String ach_date) {
        this.ach_date = ach_date;
    }

    public String getDecibels() {
        return decibels;
    }

    public void setDecibels(String decibels) {
        this.decibels = decibels;
    }

    public Integer getTrim_yn() {
        return trim_yn;
    }

    public void setTrim_yn(Integer trim_yn) {
        this.trim_yn = trim_yn;
    }
}
