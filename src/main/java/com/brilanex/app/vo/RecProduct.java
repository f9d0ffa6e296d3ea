package com.brilanex.app.vo;

/**
 * 서버 상품 하나: 상품 아이디와 구매 시 더해지는 녹음 개수.
 */
public class RecProduct {

    private String pid;
    private Integer pRecAdd;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public Integer getPRecAdd() {
        return pRecAdd;
    }

    public void setPRecAdd(Integer pRecAdd) {
        this.pRecAdd = pRecAdd;
    }
}
