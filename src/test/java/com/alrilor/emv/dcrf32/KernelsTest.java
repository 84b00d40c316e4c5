/*
 * Tests the kernel wrappers MasterApi and VisaApi against shadow stubs that hold a placed card's
 * application identifiers. After the list is cleared and identifiers are added, a transaction is
 * expected to select the one that was both added and is on the card. Entries are EMV TLV: tag
 * 9F06, length 07, then the identifier.
 */
package com.alrilor.emv.dcrf32;

import static org.junit.Assert.assertEquals;

import com.alrilor.stubs.ShadowMasterApi;
import com.alrilor.stubs.ShadowVisaApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KernelsTest {

    @Test
    public void masterCardKernelPicksTheCardsApplicationAmongTheAddedAids() {
        ShadowMasterApi.placeCard(Arrays.asList("A0000000043060", "A0000000041010"));
        assertEquals(0, MasterApi.DC_MasterCard_SDK_ClearAIDs());
        assertEquals(0, MasterApi.DC_MasterCard_SDK_AddAID("9F0607A0000000999999"));
        assertEquals(0, MasterApi.DC_MasterCard_SDK_AddAID("9F0607A0000000041010"));

        // The input holds tag 9F02 with the amount and tag 9C. The result is a status, 0000, then
        // tag 4F with the selected identifier; A0000000999999 is not on the card, and
        // A0000000043060 was never added.
        assertEquals("0000|4F07A0000000041010", MasterApi.DC_MasterCard_SDK_ACT("9F02060000000001009C0100"));
    }

    @Test
    public void visaKernelPicksTheCardsApplicationAmongTheAddedApps() {
        ShadowVisaApi.placeCard(Arrays.asList("A0000000031010"));
        assertEquals(0, VisaApi.DC_VCTKS_SDK_Init());
        assertEquals(0, VisaApi.DC_VCTKS_SDK_AddApp(new byte[]{(byte) 0x9F, 0x06, 0x07, (byte) 0xA0, 0, 0, 0, 0x04, 0x10, 0x10}));
        assertEquals(0, VisaApi.DC_VCTKS_SDK_AddApp(new byte[]{(byte) 0x9F, 0x06, 0x07, (byte) 0xA0, 0, 0, 0, 0x03, 0x10, 0x10}));
        String amount = "9F0206000000000100";
        // The amount is tag 9F02 with six value bytes, passed together with its string length.
        assertEquals(0, VisaApi.DC_VCTKS_SDK_PrepareTransaction(amount, amount.length(), 0));

        int ret = VisaApi.DC_VCTKS_SDK_StartTransaction(0, new byte[4], new byte[64], new byte[64], new byte[64], new byte[64]);
        assertEquals(0, ret);
        // The outcome code is read from GetResult, using the value StartTransaction returned.
        assertEquals(2, VisaApi.DC_VCTKS_SDK_GetResult(ret));
    }
}
