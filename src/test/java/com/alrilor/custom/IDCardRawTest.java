/*
 * Checks that IDCardRaw, which holds a China, a foreign and a Hong Kong, Macao and Taiwan field
 * group plus raw byte arrays, keeps every group through a Parcel round trip. It also checks that
 * toStringChina, toStringForeign and toStringHMT each print only their own group.
 */
package com.alrilor.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDCardRawTest {

    @Test
    public void allThreeGroupsSurviveAParcelAndEachViewShowsItsOwnGroup() {
        // Fields from all three groups are set on one object, so any view that printed another
        // group's field would be caught by the assertFalse checks below.
        IDCardRaw card = new IDCardRaw();
        card.setName("张三");
        card.setId("110101199001011234");
        card.setBirthday("19900101");
        card.setPhotoData(new byte[]{1, 2, 3});
        card.setExtraData("cn-extra");
        card.setForeign_name("JOHN SMITH");
        card.setForeign_citizenship("USA");
        card.setForeign_reserved("fr-reserved");
        card.setHongkong_macao_taiwan_nameStr("陈大文");
        card.setHongkong_macao_taiwan_traffic_permit_numStr("H1234567");
        card.setHongkong_macao_taiwan_reserved3("hmt-reserved3");
        card.setTextRawData(new byte[]{9, 8});
        card.setExtraRawData(new byte[]{7});
        card.setBirthday_day("01");

        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it is reset to 0 before CREATOR reads the
        // same bytes back.
        parcel.setDataPosition(0);
        IDCardRaw copy = IDCardRaw.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The copy is judged by its three views and its raw arrays, each compared with the
        // original's.
        assertEquals(card.toStringChina(), copy.toStringChina());
        assertEquals(card.toStringForeign(), copy.toStringForeign());
        assertEquals(card.toStringHMT(), copy.toStringHMT());
        assertArrayEquals(new byte[]{9, 8}, copy.getTextRawData());
        assertArrayEquals(new byte[]{7}, copy.getExtraRawData());
        assertEquals("01", copy.getBirthday_day());

        String china = copy.toStringChina();
        // The China view must show the name, the photo bytes as an array listing and the extra
        // data, while the next line rules out the other groups' names.
        assertTrue(china.contains("name='张三'") && china.contains("photoData=[1, 2, 3]") && china.contains("extraData='cn-extra'"));
        assertFalse(china.contains("JOHN SMITH") || china.contains("陈大文"));
        String foreign = copy.toStringForeign();
        assertTrue(foreign.contains("Foreign_name='JOHN SMITH'") && foreign.contains("Foreign_reserved='fr-reserved'"));
        assertFalse(foreign.contains("张三") || foreign.contains("陈大文"));
        String hmt = copy.toStringHMT();
        assertTrue(hmt.contains("陈大文") && hmt.contains("passNumber='H1234567'") && hmt.contains("reserve3='hmt-reserved3'"));
        assertFalse(hmt.contains("张三") || hmt.contains("JOHN SMITH"));
    }
}
