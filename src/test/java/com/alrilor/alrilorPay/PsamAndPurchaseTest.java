/*
 * Runs PSAM setup and card purchases against ShadowBasicOper with a reader opened before each
 * test. The tests check the result codes, the PSAM and terminal IDs read back, and the card
 * balance before and after each debit. A PSAM is inserted in the reader's slot 3 in most tests.
 */
package com.alrilor.alrilorPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrilor.NDKMethod.ApduOper;
import com.alrilor.alrilorPay.bean.InitResultBean;
import com.alrilor.stubs.ShadowBasicOper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PsamAndPurchaseTest {

    /**
     * PSAM_ID has 20 hex chars; the tests append 8 more when inserting the PSAM, and Init is
     * expected to return only the first 20.
     */
    static final String PSAM_ID = "0102030405060708090A";
    static final String TERM_ID = "112233445566";
    static final String EF05 = "1000" + "2000" + "3000" + "00" + "00" + "0102030405060708" + "01" + "02"
            + "20200101" + "000000000001" + "0001";
    static final String EF15 = "1000200030004000" + "01" + "01" + "01" + "00" + "0000000000000001"
            + "20200101" + "20301231" + "01" + "02";
    static final String TIME = "20261217093000";

    @Before
    public void openReader() {
        ShadowBasicOper.reset();
        new ApduOper().dc_open("COM", null, "/dev/ttyHSL1", 115200);
    }

    @Test
    public void initScansTheSlotsForThePsamAndCheck1001NeedsItSetUp() {
        ShadowBasicOper.insertPsam(3, PSAM_ID + "01020304", TERM_ID);
        // check1001 fails until Init has set up the PSAM, and succeeds afterwards.
        assertEquals(AlriLorError.ERR_PSAM_READ_1001, AlriLorInit.check1001().getCode());

        // caller's slot 2 is the reader's slot 3
        InitResultBean init = AlriLorInit.Init(0, 0);

        assertEquals(AlriLorError.OK, init.getCode());
        assertEquals(PSAM_ID, init.getPSAM_Id());
        assertEquals(TERM_ID, init.getPSAM_TermId());
        assertEquals(AlriLorError.OK, AlriLorInit.check1001().getCode());
    }

    @Test
    public void initReportsTheStepThatFails() {
        // With no PSAM inserted, power-on is the step that fails.
        assertEquals(AlriLorError.ERR_PSAM_POWER_ON, AlriLorInit.Init(2, 9600).getCode());
        // slot 8 goes to the reader as 9, which it does not have
        assertEquals(AlriLorError.ERR_SET_SLOT, AlriLorInit.Init(8, 9600).getCode());
        ShadowBasicOper.insertPsam(3, PSAM_ID, TERM_ID);
        // an EF15 shorter than the 14 bytes asked for
        assertEquals(AlriLorError.ERR_PSAM_READ_15, AlriLorInit.Init(2, 9600).getCode());
    }

    @Test
    public void purchaseDebitsTheCardUntilTheBalanceIsTooLow() {
        ShadowBasicOper.insertPsam(3, PSAM_ID + "01020304", TERM_ID);
        ShadowBasicOper.placeCard(EF05, EF15, 1000);
        String termId = AlriLorInit.Init(2, 9600).getPSAM_TermId();

        // 300 is taken from 1000, leaving 700. An 800 debit then exceeds the balance, returns
        // "0016" and leaves 700.
        assertEquals("0000", AlriLorPay.pay(termId, 300, TIME, 2).getCode());
        assertEquals(700, ShadowBasicOper.cardBalance());
        assertEquals("0016", AlriLorPay.pay(termId, 800, TIME, 2).getCode());
        assertEquals(700, ShadowBasicOper.cardBalance());
    }

    @Test
    public void debitWhoseTacBeginsWith61IsNotTakenForAStatus() {
        ShadowBasicOper.insertPsam(3, PSAM_ID + "01020304", TERM_ID);
        ShadowBasicOper.placeCard(EF05, EF15, 100000);
        String termId = AlriLorInit.Init(2, 9600).getPSAM_TermId();

        // Pays 1 repeatedly until a TAC beginning "61" has been produced, at most 5000 times.
        // Every payment must still succeed and the balance must fall by exactly the number paid.
        int paid = 0;
        do {
            assertEquals("0000", AlriLorPay.pay(termId, 1, TIME, 2).getCode());
            paid++;
        } while (!ShadowBasicOper.lastTac().startsWith("61") && paid < 5000);
        assertTrue(ShadowBasicOper.lastTac().startsWith("61"));
        assertEquals(100000 - paid, ShadowBasicOper.cardBalance());
    }

    @Test
    public void purchaseSetsUpAPsamThatIsNotYetSetUp() {
        ShadowBasicOper.insertPsam(3, PSAM_ID + "01020304", TERM_ID);
        ShadowBasicOper.placeCard(EF05, EF15, 1000);

        // No Init is run beforehand, and the terminal ID passed in is all F's, yet the debit still
        // goes through.
        assertEquals("0000", AlriLorPay.pay("FFFFFFFFFFFF", 250, TIME, 2).getCode());
        assertEquals(750, ShadowBasicOper.cardBalance());
    }

    @Test
    public void purchaseIsRefusedBeforeAnythingIsDebited() {
        ShadowBasicOper.insertPsam(3, PSAM_ID + "01020304", TERM_ID);
        String termId = AlriLorInit.Init(2, 9600).getPSAM_TermId();

        // Refusal order: an empty terminal ID gives 0007, a negative amount 0008, and no card
        // present 0009.
        assertEquals("0007", AlriLorPay.pay("", 100, TIME, 2).getCode());
        assertEquals("0008", AlriLorPay.pay(termId, -1, TIME, 2).getCode());
        assertEquals("0009", AlriLorPay.pay(termId, 100, TIME, 2).getCode());

        // The same EF15 with the byte at hex chars 16–17 set to 00 is refused with 0014.
        ShadowBasicOper.placeCard(EF05, EF15.substring(0, 16) + "00" + EF15.substring(18), 1000);
        assertEquals("0014", AlriLorPay.pay(termId, 100, TIME, 2).getCode());

        // MAC1 made for another terminal than the one the card was told of
        ShadowBasicOper.placeCard(EF05, EF15, 1000);
        assertEquals("0019", AlriLorPay.pay("665544332211", 100, TIME, 2).getCode());
        // The card has been placed again with 1000, and no refused purchase may change it.
        assertEquals(1000, ShadowBasicOper.cardBalance());
    }
}
