/*
 * Decodes an image from a resource or a file path and scales it to the size given at construction.
 * It then packs it into 1-bit rows and splits them into bands of up to 24 rows. Each band is a
 * separate byte array in top-to-bottom order.
 */
package com.alrilor.print;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.ArrayList;

/**
 * 把图片转成打印机点阵数据：缩放到 width x height，每点一位（1 为黑，每字节最左点在高位），
 * 每行 width / 8 字节，按整行切成若干段依次发送。
 */
public class PrinterWriter {

	/**
	 * 每段的行数
	 */
	private static final int BAND_ROWS = 24;

	private final int height;
	private final int width;

	public PrinterWriter(int height, int width) {
		this.height = height;
		this.width = width;
	}

	/**
	 * @param res 资源
	 * @param id  图片资源ID
	 * @return 点阵数据段，图片无法解码时为空
	 */
	public ArrayList<byte[]> getImageByte(Resources res, int id) {
		return toBands(BitmapFactory.decodeResource(res, id));
	}

	/**
	 * @param path 图片路径
	 * @return 点阵数据段，图片无法解码时为空
	 */
	public ArrayList<byte[]> getImageByte(String path) {
		return toBands(BitmapFactory.decodeFile(path));
	}

	private ArrayList<byte[]> toBands(Bitmap source) {
		ArrayList<byte[]> bands = new ArrayList<>();
		// A width below 8 would give zero bytes per row, and a height of zero or less gives no
		// rows, so both, like an undecodable image, return an empty list.
		if (source == null || width < 8 || height <= 0) {
			return bands;
		}
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true);
		// Columns past the last full byte are dropped. A width of 100 gives 12 bytes per row
		// covering 96 pixels, so the last 4 columns never print.
		int rowBytes = width / 8;
		for (int top = 0; top < height; top += BAND_ROWS) {
			// The last band can be shorter: a height of 50 gives bands of 24, 24 and 2 rows, sized
			// 24, 24 and 2 times rowBytes.
			int rows = Math.min(BAND_ROWS, height - top);
			byte[] band = new byte[rows * rowBytes];
			for (int y = 0; y < rows; y++) {
				for (int x = 0; x < rowBytes * 8; x++) {
					if (isBlack(bitmap.getPixel(x, top + y))) {
						// Pixel x goes to byte x / 8, and bit 7 - x % 8 counted from the low end.
						// For x = 10 that is byte 1 with mask 0x20.
						band[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
					}
				}
			}
			bands.add(band);
		}
		return bands;
	}

	/**
	 * 不透明且亮度低于一半的点打印为黑
	 */
	private static boolean isBlack(int color) {
		// Integer weighted brightness from 0 to 255. Pure red (255, 0, 0) gives 76 and prints
		// black. Pixels less than half opaque print white whatever their colour.
		int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return Color.alpha(color) >= 128 && luminance < 128;
	}
}
