package com.alrilor.print;

import android.content.res.Resources;

import com.alrilor.NDKMethod.BasicOper;

import java.util.ArrayList;

/**
 * 描述打印基本逻辑,私有函数不可见存在
 **/
public class PrinterLogic {

	/**
	 * 逐行打印图片 注: 需要布局文件输出图片 如: <ImageView android:layout_width="wrap_content"
	 * android:layout_height="wrap_content" android:id="@+id/imageView1"
	 * android:scaleType="centerInside" android:adjustViewBounds="true"
	 * android:src="@drawable/p3" ></ImageView>
	 * 
	 * @param width
	 *            图片宽度 这个宽度和现在支持的最大宽度为384 宽度要求需要是8的整数倍
	 * @param height
	 *            图片高度
	 * @param res
	 *            图片资源
	 * @param p
	 *            资源ID
	 * @return 函数返回值描述
	 *         <p>
	 *         -1 打印机未打开 <br>
	 *         -2 通讯异常 <br>
	 *         -3 硬件/指令错误 <br>
	 *         -4 宽度超出边界 <br>
	 *         0. 打印成功 <br>
	 */
	public int PrintLineByLinePicture(int width, int height, Resources res,
			int p) {
		// Width is in dots and 384 is the upper bound, checked before the writer is built or
		// anything is sent. A width that is not a multiple of 8 is not rejected; width / 8
		// truncates it, so 380 gives 47 bytes per row.
		if (width > 384) {
			return -4;
		}
		int rt = 0;
		PrinterWriter pw;
		pw = new PrinterWriter(height, width);
		ArrayList<byte[]> list = pw.getImageByte(res, p);
		// Chunks are sent in order, and the loop stops at the first failed reply, so chunks
		// already sent stay printed. An empty list returns 0.
		for (int i = 0; i < list.size(); i++) {
			String str = BasicOper.dc_printPicture(width / 8, 99, 1, 0, 0,
					list.get(i));
			if (str == null) {
				rt = -1;
				break;
			}
			if (str.isEmpty()) {
				rt = -2;
				break;
			}
			// Only a reply whose first four characters are "0000" counts as success.
			if (!(str.substring(0, 4).equals("0000"))) {
				rt = -3;
				break;
			}
		}
		return rt;
	}

	/**
	 * 逐行打印图片
	 * 
	 * @param width
	 *            图片宽度 这个宽度和现在支持的最大宽度为384 宽度要求需要是8的整数倍
	 * @param height
	 *            图片高度
	 * @param path
	 *            路径
	 * @return 函数返回值描述
	 *         <p>
	 *         -1 打印机未打开 <br>
	 *         -2 通讯异常 <br>
	 *         -3 硬件/指令错误 <br>
	 *         -4 宽度超出边界 <br>
	 *         0. 打印成功 <br>
	 */
	public int PrintLineByLinePicture(int width, int height, String path) {
		// The width bound, the per-row byte count and the reply checks match the resource overload
		// above.
		if (width > 384) {
			return -4;
		}
		int rt = 0;
		PrinterWriter pw;
		pw = new PrinterWriter(height, width);
		ArrayList<byte[]> list = pw.getImageByte(path);
		for (int i = 0; i < list.size(); i++) {
			String str = BasicOper.dc_printPicture(width / 8, 99, 1, 0, 0,
					list.get(i));
			if (str == null) {
				rt = -1;
				break;
			}
			if (str.isEmpty()) {
				rt = -2;
				break;
			}
			if (!(str.substring(0, 4).equals("0000"))) {
				rt = -3;
				break;
			}
		}
		return rt;
	}

}
