/*
 * Holder for one USER_INIT row plus rec_use_cnt, a count kept beside the row's columns. Counts and
 * flags are boxed Integer, so a column that is absent stays null; a caller that unboxes one, as in
 * int n = getFree_rec_count(), throws NullPointerException on that null.
 */
package com.brilanex.app.vo;

/**
 * USER_INIT 한 행과 녹음 사용 개수(rec_use_cnt).
 */
public class UserInit {

    /**
     * The install's uid; the backend rejects an achieved-clip upload when it does not know this
     * value.
     */
    private String uid;
    private String server_uid;
    private String email;
    private String display_name;
    private String phone_number;
    /**
     * Replaced with the backend's count when the page calls update_rec_count; with the backend
     * holding 9 for this uid, this reads 9 afterwards.
     */
    private Integer free_rec_count;
    private Integer pay_rec_count;
    private Integer use_yn;
    private Integer curr_volume;
    private Integer single_curr_volume;
    private String share_link;
    private String default_lang;
    private Integer share_click_cnt;
    /**
     * Separate from pay_rec_count; the two are set and read independently.
     */
    private Integer apay_rec_count;
    /**
     * Has a setter but no getter, so code outside the class cannot read it back through this type.
     */
    private Integer rec_use_cnt;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_uid() {
        return server_uid;
    }

    public void setServer_uid(String server_uid) {
        this.server_uid = server_uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public Integer getFree_rec_count() {
        return free_rec_count;
    }

    public void setFree_rec_count(Integer free_rec_count) {
        this.free_rec_count = free_rec_count;
    }

    public Integer getPay_rec_count() {
        return pay_rec_count;
    }

    public void setPay_rec_count(Integer pay_rec_count) {
        this.pay_rec_count = pay_rec_count;
    }

    public Integer getUse_yn() {
        return use_yn;
    }

    public void setUse_yn(Integer use_yn) {
        this.use_yn = use_yn;
    }

    public Integer getCurr_volume() {
        return curr_volume;
    }

    public void setCurr_volume(Integer curr_volume) {
        this.curr_volume = curr_volume;
    }

    public Integer getSingle_curr_volume() {
        return single_curr_volume;
    }

    public void setSingle_curr_volume(Integer single_curr_volume) {
        this.single_curr_volume = single_curr_volume;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getDefault_lang() {
        return default_lang;
    }

    public void setDefault_lang(String default_lang) {
        this.default_lang = default_lang;
    }

    public Integer getShare_click_cnt() {
        return share_click_cnt;
    }

    public void setShare_click_cnt(Integer share_click_cnt) {
        this.share_click_cnt = share_click_cnt;
    }

    public Integer getApay_rec_count() {
        return apay_rec_count;
    }

    public void setApay_rec_count(Integer apay_rec_count) {
        this.apay_rec_count = apay_rec_count;
    }

    public void setRec_use_cnt(Integer rec_use_cnt) {
        this.rec_use_cnt = rec_use_cnt;
    }
}
