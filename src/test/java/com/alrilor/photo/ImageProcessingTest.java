package com.alrilor.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessingTest {

    private static final int PAPER = 0xFFE8E4D8;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String file(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    /** a blue face on the white-cut background 0xFFFEFEFE */
    private String portrait() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 126, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFEFEFE);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(20, 20, 80, 126, blue);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return file("portrait.png", out.toByteArray());
    }

    private static List<File> savedPhotos() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "IDCardPhoto").listFiles();
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    private static int changedPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int changed = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (bitmap.getPixel(x, y) != PAPER) {
                    changed++;
                }
            }
        }
        return changed;
    }

    private static int create(Context context, String front, String portrait, String back) {
        return new ImageProcessing().CreateIDPhoto(context, front, portrait, back, "张三", "男", "汉",
                "19900101", "北京市东城区某某街道一号院二号楼三单元", "110101199001011234", "北京市公安局东城分局",
                "2020.01.01-2040.01.01");
    }

    @Test
    public void cardIsComposedOnFileTemplates() throws Exception {
        String front = file("front.png", png(1000, 640, PAPER));
        String back = file("back.png", png(1000, 620, PAPER));

        assertEquals(0, create(null, front, portrait(), back));

        List<File> saved = savedPhotos();
        assertEquals(2, saved.size());
        Bitmap frontCard = BitmapFactory.decodeFile(saved.get(0).getPath());
        Bitmap backCard = BitmapFactory.decodeFile(saved.get(1).getPath());
        assertEquals(Arrays.asList(1000, 640, 1000, 620), Arrays.asList(frontCard.getWidth(),
                frontCard.getHeight(), backCard.getWidth(), backCard.getHeight()));
        // the portrait lands three times larger at x 630..930, y 100..478, its white cut away
        assertEquals(Color.BLUE, frontCard.getPixel(780, 300));
        assertEquals(PAPER, frontCard.getPixel(650, 120));
        assertTrue(changedPixels(frontCard, 200, 95, 400, 130) > 100);
        assertTrue(changedPixels(frontCard, 330, 535, 1000, 575) > 100);
        assertTrue(changedPixels(backCard, 400, 460, 1000, 500) > 100);
        assertEquals(0, changedPixels(backCard, 0, 0, 1000, 400));
    }

    @Test
    public void templatesComeFromTheCallersAssets() throws Exception {
        Context context = withAssets("A.bmp", "B.bmp");
        assertEquals(0, create(context, "", portrait(), ""));
        assertEquals(2, savedPhotos().size());
        assertEquals(640, BitmapFactory.decodeFile(savedPhotos().get(0).getPath()).getHeight());

        assertEquals(-2, create(withAssets("B.bmp"), "", portrait(), ""));
        assertEquals(-3, create(withAssets("A.bmp"), "", portrait(), ""));
        assertEquals(2, savedPhotos().size());
    }

    /** a caller's app whose APK holds these templates among its assets */
    private Context withAssets(String... names) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.write(png(1000, name.equals("A.bmp") ? 640 : 620, PAPER));
                zip.closeEntry();
            }
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void bitmapFileBecomesAJpegOfTheSameSize() throws Exception {
        String bmp = file("in.bmp", png(120, 80, Color.RED));
        File jpg = new File(folder.getRoot(), "out.jpg");

        new ImageProcessing().BmpToJpg(bmp, jpg.getPath());

        byte[] data = Files.readAllBytes(jpg.toPath());
        assertEquals(0xFFD8, ((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        Bitmap decoded = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(Arrays.asList(120, 80), Arrays.asList(decoded.getWidth(), decoded.getHeight()));
        assertNotEquals(0, decoded.getPixel(60, 40));

        // a file that is no picture gives no jpg
        File none = new File(folder.getRoot(), "none.jpg");
        new ImageProcessing().BmpToJpg(file("text.bmp", "not a picture".getBytes()), none.getPath());
        assertFalse(none.exists());
    }
}
