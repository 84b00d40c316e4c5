package com.alrilor.stubs;

import com.alrilor.emv.dcrf32.MasterApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the contactless MasterCard kernel behind MasterApi (a payment kernel and a card
 * reader): AIDs are added as TLV 9F06 len value, and ACT picks the first added AID that the
 * card on the reader carries, answering "0000|4F len AID"; 0001 when none is shared, 0002 with
 * no card.
 */
@Implements(MasterApi.class)
public class ShadowMasterApi {

    private static final List<String> aids = new ArrayList<>();
    private static List<String> cardAids;

    /** places a card carrying these applications, or none with null */
    public static synchronized void placeCard(List<String> applications) {
        cardAids = applications;
    }

    @Implementation
    protected static synchronized int DC_MasterCard_SDK_ClearAIDs() {
        aids.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int DC_MasterCard_SDK_AddAID(String aid) {
        if (aid == null || !aid.startsWith("9F06") || aid.length() < 6
                || Integer.parseInt(aid.substring(4, 6), 16) * 2 != aid.length() - 6) {
            return -1;
        }
        aids.add(aid.substring(6));
        return 0;
    }

    @Implementation
    protected static synchronized String DC_MasterCard_SDK_ACT(String tlvInput) {
        if (cardAids == null) {
            return "0002|";
        }
        for (String aid : aids) {
            if (cardAids.contains(aid)) {
                return String.format("0000|4F%02X", aid.length() / 2) + aid;
            }
        }
        return "0001|";
    }
}
