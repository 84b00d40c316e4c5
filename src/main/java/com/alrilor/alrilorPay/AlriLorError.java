package com.alrilor.alrilorPay;

/**
 * Result codes as four-digit strings. OK matches the status that BasicOper puts in the first '|'
 * field on success, and AlriLorInit compares against it.
 */
public class AlriLorError {

    static final String OK = "0000";
    static final String ERR_SET_SLOT = "0001";
    static final String ERR_PSAM_POWER_ON = "0002";
    static final String ERR_PSAM_CARD_MAIN = "0003";
    static final String ERR_PSAM_READ_15 = "0004";
    static final String ERR_PSAM_READ_16 = "0005";
    static final String ERR_PSAM_READ_1001 = "0006";
    static final String ERR_NOT_INITIALIZED = "0007";
    static final String ERR_PAYMENT_AMOUNT = "0008";
    static final String ERR_CARD_RESET = "0009";
    static final String ERR_CARD_3F00 = "0010";
    static final String ERR_CARD_READ_05 = "0011";
    static final String ERR_CARD_AID = "0012";
    static final String ERR_CARD_READ_15 = "0013";
    static final String ERR_CARD_NOT_ENABLED = "0014";
    static final String ERR_CARD_BALANCE = "0015";
    static final String ERR_BALANCE = "0016";
    static final String ERR_CARD_TRAN_INIT_FAILED = "0017";
    static final String ERR_MAC1 = "0018";
    static final String ERR_DEDUCTION = "0019";

}
