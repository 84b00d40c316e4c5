/*
 * Drives FirmwareUpgrade through firmware and font downloads and records every callback, in order,
 * as a string in events. The run is on a separate thread whose callbacks are delivered through the
 * main looper, so each test pumps that looper until an expected final event arrives. It then
 * compares the whole event sequence and the bytes the reader received.
 */
package com.alrilor.NDKMethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alrilor.stubs.ShadowBasicOper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared across callbacks and cleared between the two halves of a test, so each assertion sees
     * only the events of one StartUpgrade call.
     */
    private final List<String> events = new ArrayList<>();
    private final FirmwareUpgrade upgrade = new FirmwareUpgrade(new FirmwareUpgradeResultInterface() {
        @Override
        public void updataResult(int resultCode) {
            events.add("result " + resultCode);
        }

        @Override
        public void fileSize(long fileSize) {
            events.add("size " + fileSize);
        }

        @Override
        public void updataProcess(int count, int LenSize) {
            events.add("packet " + count + " " + LenSize);
        }

        @Override
        public void errorPackageNum(int errorCount) {
            events.add("error " + errorCount);
        }
    });

    @Before
    public void setUp() {
        // Clears the recorded firmware, font and flash limit from the previous test.
        ShadowBasicOper.reset();
        // The upgrade path expects external storage to be mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private byte[] writeFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the file contents the same on every run.
        new Random(size).nextBytes(data);
        Files.write(new File(folder.getRoot(), name).toPath(), data);
        return data;
    }

    /** runs the main looper until the upgrade thread reports the given last event */
    private void await(String event) throws InterruptedException {
        // The 20 second cap keeps a hang from blocking the suite; if it runs out, the equality
        // check that follows fails instead.
        long end = System.currentTimeMillis() + 20000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // Runs callbacks posted to the main thread so that they reach events.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitResult(int code) throws InterruptedException {
        await("result " + code);
    }

    @Test
    public void firmwareIsDownloadedWholeInThePacketsTheReaderAsksFor() throws Exception {
        // Two full packets plus 452 bytes, so the expected sequence has three packets and the last
        // one is 452 bytes long.
        byte[] firmware = writeFile("fw.bin", 2 * ShadowBasicOper.DFU_PACKET + 452);

        upgrade.StartUpgrade(new File(folder.getRoot(), "fw.bin").getPath());
        awaitResult(11);

        int len = ShadowBasicOper.DFU_PACKET;
        assertEquals(Arrays.asList("result 2", "result 0", "result 13", "result 2", "size " + firmware.length,
                "packet 1 " + len, "packet 2 " + len, "packet 3 452", "result 11"), events);
        // Proves the packets were written in order with nothing lost or repeated.
        assertArrayEquals(firmware, ShadowBasicOper.firmware());
    }

    @Test
    public void firmwareDownloadStopsOnAMissingFileOrPort() throws Exception {
        // A missing file still gets past the first four results before the run stops with result
        // 4.
        upgrade.StartUpgrade(new File(folder.getRoot(), "missing.bin").getPath());
        awaitResult(4);
        assertEquals(Arrays.asList("result 2", "result 0", "result 13", "result 2", "result 4"), events);

        events.clear();
        // With an empty port name, the three-argument overload stops at once with result 10,
        // before any of the earlier steps.
        upgrade.StartUpgrade(new File(folder.getRoot(), "missing.bin").getPath(), "", 115200);
        awaitResult(10);
        assertEquals(Arrays.asList("result 10"), events);
    }

    @Test
    public void fontIsDownloadedInWholePacketsWithTheLastOneMarked() throws Exception {
        // Two full packets plus 276 bytes. The expected events show all three font packets at full
        // length, unlike the firmware case where the last packet reports its real size.
        byte[] font = writeFile("font.bin", 2 * ShadowBasicOper.WORD_STOCK_PACKET + 276);

        upgrade.StartUpgrade(2, new File(folder.getRoot(), "font.bin").getPath());
        awaitResult(11);

        int len = ShadowBasicOper.WORD_STOCK_PACKET;
        assertEquals(Arrays.asList("result 2", "size " + font.length,
                "packet 1 " + len, "packet 2 " + len, "packet 3 " + len, "result 11"), events);
        assertArrayEquals(font, ShadowBasicOper.wordStock());
    }

    @Test
    public void downloadThatTheReaderRefusesMidwayIsNotReportedDone() throws Exception {
        // The reader's flash holds only 10 bytes more than one packet, so the second packet does
        // not fit.
        ShadowBasicOper.setFlashSize(ShadowBasicOper.DFU_PACKET + 10);
        writeFile("fw.bin", 2 * ShadowBasicOper.DFU_PACKET + 452);
        upgrade.StartUpgrade(new File(folder.getRoot(), "fw.bin").getPath());
        await("error 2");
        // Waiting and pumping the looper once more catches any later callback, so the equality
        // check proves no result arrives after error 2.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        int len = ShadowBasicOper.DFU_PACKET;
        assertEquals(Arrays.asList("result 2", "result 0", "result 13", "result 2", "size " + (2 * len + 452),
                "packet 1 " + len, "packet 2 " + len, "error 2"), events);

        events.clear();
        writeFile("font.bin", 2 * ShadowBasicOper.WORD_STOCK_PACKET + 276);
        upgrade.StartUpgrade(2, new File(folder.getRoot(), "font.bin").getPath());
        await("error 3");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A font download refused midway must not end with result 11.
        assertFalse(events.contains("result 11"));
    }
}
