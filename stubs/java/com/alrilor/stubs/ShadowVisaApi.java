package com.alrilor.stubs;

import com.alrilor.emv.dcrf32.VisaApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the contactless Visa kernel behind VisaApi (a payment kernel and a card reader):
 * applications are added as TLV bytes holding 9F06 len AID; StartTransaction, once prepared,
 * picks the first added application that the card carries (0), or fails (-1 no shared one,
 * -2 not prepared); GetResult(0) gives the 1-based number of the application picked.
 */
@Implements(VisaApi.class)
public class ShadowVisaApi {

    private static final List<String> apps = new ArrayList<>();
    private static List<String> cardAids = new ArrayList<>();
    private static boolean prepared;
    private static int picked;

    /** places a card carrying these applications */
    public static synchronized void placeCard(List<String> applications) {
        cardAids = applications;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_Init() {
        apps.clear();
        prepared = false;
        picked = 0;
        return 0;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_ClearApp() {
        apps.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_AddApp(byte[] app) {
        for (int i = 0; i + 2 < app.length; i++) {
            if ((app[i] & 0xFF) == 0x9F && app[i + 1] == 0x06 && i + 3 + app[i + 2] <= app.length) {
                StringBuilder aid = new StringBuilder();
                for (int j = 0; j < app[i + 2]; j++) {
                    aid.append(String.format("%02X", app[i + 3 + j]));
                }
                apps.add(aid.toString());
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_PrepareTransaction(String AppData, int AppDataLen, int EntryPointPreProcInterfaceType) {
        prepared = AppData != null && AppData.length() == AppDataLen;
        return prepared ? 0 : -1;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_StartTransaction(int Criterion, byte[] UnpredictableNumber,
                                                                 byte[] vctks, byte[] vdtks, byte[] mctks, byte[] mdtks) {
        if (!prepared) {
            return -2;
        }
        prepared = false;
        for (int i = 0; i < apps.size(); i++) {
            if (cardAids.contains(apps.get(i))) {
                picked = i + 1;
                return 0;
            }
        }
        picked = 0;
        return -1;
    }

    @Implementation
    protected static synchronized int DC_VCTKS_SDK_GetResult(int Rets) {
        return Rets == 0 ? picked : Rets;
    }
}
