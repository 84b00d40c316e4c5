package com.alrilor.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alrilor.NDKMethod.BasicOper;
import com.alrilor.stubs.ShadowBasicOper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterLogicTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openReader() {
        ShadowBasicOper.reset();
        BasicOper.dc_open("COM", null, "/dev/ttyHSL1", 115200);
    }

    private String save(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static byte[] printed() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] band : ShadowBasicOper.printedBands()) {
            all.writeBytes(band);
        }
        return all.toByteArray();
    }

    /** 64 x 48, white, with a black block at x 8..23, y 4..29 and another at x 40..63, y 30..47 */
    private String blocks() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(8, 4, 24, 30, black);
        canvas.drawRect(40, 30, 64, 48, black);
        return save(bitmap);
    }

    @Test
    public void pictureFromAFileIsPrintedDotForDot() throws Exception {
        assertEquals(0, new PrinterLogic().PrintLineByLinePicture(64, 48, blocks()));

        assertEquals(8, ShadowBasicOper.printedLineBytes());
        byte[] dots = printed();
        assertEquals(48 * 8, dots.length);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                boolean black = (x >= 8 && x < 24 && y >= 4 && y < 30) || (x >= 40 && y >= 30);
                boolean dot = (dots[y * 8 + x / 8] & (0x80 >> (x % 8))) != 0;
                assertEquals("dot " + x + "," + y, black, dot);
            }
        }
    }

    @Test
    public void pictureFromAResourceIsPrintedLikeTheSamePictureFromAFile() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = android.R.drawable.ic_delete;

        assertEquals(0, new PrinterLogic().PrintLineByLinePicture(32, 30, res, id));
        byte[] fromResource = printed();
        ShadowBasicOper.reset();
        BasicOper.dc_open("COM", null, "/dev/ttyHSL1", 115200);
        assertEquals(0, new PrinterLogic().PrintLineByLinePicture(32, 30, save(BitmapFactory.decodeResource(res, id))));

        assertEquals(30 * 4, fromResource.length);
        assertArrayEquals(printed(), fromResource);
    }

    @Test
    public void printingStopsWithTheCodeOfTheFailingReply() throws Exception {
        PrinterLogic printer = new PrinterLogic();
        assertEquals(-4, printer.PrintLineByLinePicture(392, 48, blocks()));

        ShadowBasicOper.loadPaper(30);
        assertEquals(-3, printer.PrintLineByLinePicture(64, 48, blocks()));
        List<byte[]> bands = ShadowBasicOper.printedBands();
        assertEquals(1, bands.size());

        BasicOper.dc_exit();
        assertEquals(-1, printer.PrintLineByLinePicture(64, 48, blocks()));
    }
}
