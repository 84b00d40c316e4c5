/*
 * Holds the outcome of PSAM card setup: a result code and message, plus the PSAM identifier and
 * terminal identifier that the tests read back after a successful init. Every field starts null
 * and changes only through its setter; nothing here checks values.
 */
package com.alrilor.alrilorPay.bean;

/**
 * PSAM 卡初始化结果
 */
public class InitResultBean {

    private String code;
    private String message;
    private String PSAM_Id;
    private String PSAM_TermId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPSAM_Id() {
        return PSAM_Id;
    }

    public void setPSAM_Id(String PSAM_Id) {
        this.PSAM_Id = PSAM_Id;
    }

    public String getPSAM_TermId() {
        return PSAM_TermId;
    }

    public void setPSAM_TermId(String PSAM_TermId) {
        this.PSAM_TermId = PSAM_TermId;
    }
}
