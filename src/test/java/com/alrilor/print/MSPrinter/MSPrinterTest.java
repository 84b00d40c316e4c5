package com.alrilor.print.MSPrinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public class MSPrinterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void receiptReachesThePrinterCommandByCommand() throws Exception {
        File device = new File(folder.getRoot(), "printer");
        assertTrue(MSPrinterUtils.initPrint(device.getPath(), 115200));

        MSPrinterUtils.setZkMode(true);
        assertTrue(MSPrinterUtils.printStr("票据"));
        MSPrinterUtils.setZkMode(false);
        assertTrue(MSPrinterUtils.printStr("ab"));
        assertTrue(MSPrinterUtils.printFeedLine(3));
        assertTrue(MSPrinterUtils.printQR("支付"));
        assertTrue(MSPrinterUtils.printBar("1234"));
        assertTrue(MSPrinterUtils.printCut());
        MSPrinterUtils.cleanCache();
        MSPrinterUtils.close();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Chinese mode, GBK text, line feed; then the same out of Chinese mode
        expected.writeBytes(bytes(0x1C, 0x26, 0xC6, 0xB1, 0xBE, 0xDD, 0x0A));
        expected.writeBytes(bytes(0x1C, 0x2E, 'a', 'b', 0x0A));
        expected.writeBytes(bytes(0x1B, 0x64, 3));
        // QR code: margin 10, model 2, module 8, level M, the UTF-8 text, print
        expected.writeBytes(bytes(0x1D, 0x4C, 10, 0, 0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 8, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,
                0x1D, 0x28, 0x6B, 9, 0, 0x31, 0x50, 0x30, 0xE6, 0x94, 0xAF, 0xE4, 0xBB, 0x98,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30));
        // CODE128 bar code, width 2, height 100, no readable text
        expected.writeBytes(bytes(0x1D, 0x77, 2, 0x1D, 0x68, 100, 0x1D, 0x66, 0, 0x1D, 0x48, 0,
                0x1D, 0x6B, 73, 6, '{', 'B', '1', '2', '3', '4'));
        expected.writeBytes(bytes(0x1D, 0x56, 0));
        expected.writeBytes(bytes(0x1B, 0x40));
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(device.toPath()));
    }

    @Test
    public void printerThatCannotBeOpenedIsRefused() {
        assertFalse(MSPrinterUtils.initPrint(new File(folder.getRoot(), "no/such/printer").getPath(), 115200));
        assertFalse(MSPrinterUtils.printStr("x"));
    }

    @Test
    public void printDataQueueComesBackAsJson() {
        JNAData1 data = JNAData1.INSTANCE;
        data.Data1Release();
        assertEquals(0, data.Data1PrintQrcode("pay:42", 1, 6, 2));
        assertEquals(0, data.Data1PrintDataMatrix("a\"b", 0));
        assertEquals(0, data.Data1PrintDiskbmpfile("/sdcard/logo.bmp"));
        assertEquals(0, data.Data1SetNvbmp(1, "nv.bmp"));

        assertEquals("[{\"type\":\"qrcode\",\"data\":\"pay:42\",\"level\":1,\"size\":6,\"mode\":2},"
                + "{\"type\":\"datamatrix\",\"data\":\"a\\\"b\",\"mode\":0},"
                + "{\"type\":\"diskbmp\",\"file\":\"/sdcard/logo.bmp\"},"
                + "{\"type\":\"nvbmp\",\"file\":\"nv.bmp\",\"num\":1}]", data.Data1GetPrintDataA());
        data.Data1Release();
        assertEquals("[]", data.Data1GetPrintDataA());
    }
}
