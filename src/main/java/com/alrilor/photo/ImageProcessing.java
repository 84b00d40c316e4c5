/*
 * Converts stored BMP files to JPEG and renders both sides of an identity card image.
 * CreateIDPhoto takes the front and back template bitmaps from the app's assets or from given file
 * paths and hands them to IdentityCardFrontBitmap and IdentityCardReverseSideBitmap. Each of these
 * copies its template onto a new ARGB canvas, draws the portrait or text at fixed pixel positions,
 * and saves the result through FileUtil under the current time in milliseconds. CreateIDPhoto
 * folds their two boolean results into one integer code. Positions are absolute pixels, not scaled
 * to the template size, and each template bitmap is recycled once drawn.
 */
package com.alrilor.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import com.alrilor.photo.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ImageProcessing {

    /**
     * 将存储的bmp位图转成jpg
     * @param bmpFilePath bmp图片路径
     * @param jpgFilePath jpg图片路径
     */
    public void BmpToJpg(String bmpFilePath, String jpgFilePath){
        try {
                // Any file error is only printed, so the caller gets no sign that the JPEG was not
                // written.
                FileInputStream fis = new FileInputStream(bmpFilePath);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                // 不是可解码的图片时不写 jpg
                if (bitmap == null) {
                    return;
                }
                File saveFile = new File(jpgFilePath);
                FileOutputStream saveImgOut = new FileOutputStream(saveFile);
                // 转换完成，保存图片
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, saveImgOut)) {
                    saveImgOut.flush();
                }
                saveImgOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param contextObject 上下文
     * @param frontPhotoPath  正面模板图片路径  传入模板文件路径使用此参数
     * @param portraitPhotoPath  头像文件路径
     * @param reversePhotoPath  反面模板图片路径  传入模板文件路径使用此参数
     * @param nameString  姓名
     * @param sexString  性别
     * @param nationString  民族
     * @param birthdayString  出生日期
     * @param addressString  地址
     * @param idString  身份证号
     * @param issuingAuthorityString 签发机关
     * @param validityString 有效期限
     * @return  正常：0   异常：-1 失败： -2正面模板图片为空[assets目录中没有A.bmp] -3反面模板图片为空[assets目录中没有B.bmp]
     */
    public int CreateIDPhoto(Object contextObject, String frontPhotoPath, String portraitPhotoPath ,
                                      String reversePhotoPath, String nameString, String sexString, String nationString, String birthdayString,
                                     String addressString, String idString, String issuingAuthorityString, String validityString){

        boolean frontResultFlag = true;  //身份证模板正面bitmap创建结果 true:创建成功  false：创建失败
        boolean reverseResultFlag = true;  //身份证模板反面bitmap创建结果 true:创建成功  false：创建失败
        Bitmap frontBitmap = null;
        Bitmap reverseBitmap = null;
        // contextObject must be a Context or null; any other type throws ClassCastException here.
        Context context = (Context) contextObject;

        // Assets are used only when a context is given and both template paths are empty strings;
        // the paths must not be null because equals is called on them. With a null context and
        // empty paths the else branch opens an empty path, which fails and returns -2.
        if ((context != null) && frontPhotoPath.equals("") && reversePhotoPath.equals("")) {  //从客户端assets文件夹获取模板信息

            frontBitmap = readAssets(context, "A.bmp");
            if (frontBitmap == null) {
                // The front template is checked first, so when both are missing the result is -2.
                return -2;
            }
            reverseBitmap = readAssets(context, "B.bmp");
            if (reverseBitmap == null) {
                return -3;
            }
        } else {  //自设模板时传入模板地址

            frontBitmap = FileToBitmap(frontPhotoPath);
            if (frontBitmap == null) {
                return -2;
            }
            reverseBitmap = FileToBitmap(reversePhotoPath);
            if (reverseBitmap == null) {
                return -3;
            }

        }

        //调用方法 两个功能 创建身份证正反面
        frontResultFlag = IdentityCardFrontBitmap(frontBitmap, portraitPhotoPath, nameString, sexString,
                nationString, birthdayString, addressString, idString);
        // Both sides are rendered even when the front fails, and either failure turns the result
        // into -1.
        reverseResultFlag = IdentityCardReverseSideBitmap(reverseBitmap, issuingAuthorityString, validityString);
        if (frontResultFlag && reverseResultFlag) {
            return 0;
        } else {
            return -1;
        }

    }

    //读取assets文件夹中文件
    private Bitmap readAssets(Context context, String namePhoto) {
        // Returns null when the asset cannot be opened; decodeStream also returns null for content
        // it cannot decode, and CreateIDPhoto treats both cases the same.
        InputStream is = null;
        try {
            is = context.getAssets().open(namePhoto);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bmpInput = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpInput;
    }

    //创建身份证反面,调用之前需要确保模板文件是存在的
    private boolean IdentityCardReverseSideBitmap(Bitmap bmpInput,String issuingAuthorityString,
                                                   String validityString){

        int w = bmpInput.getWidth();
        int h = bmpInput.getHeight();
        Log.v("tag", "width = " + w + " height = " + h);
        // The output has the template's size, and src and dst are the same rectangle, so the
        // template is copied pixel for pixel without scaling.
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上

        Paint pp = new Paint(); // 建立画笔
        pp.setDither(true); //获取跟清晰的图像采样
        pp.setFilterBitmap(true);//过滤一些
        Rect src = new Rect(0, 0, bmpInput.getWidth(), bmpInput.getHeight());//创建一个指定的新矩形的坐标
        Rect dst = new Rect(0, 0, w, h);//创建一个指定的新矩形的坐标
        canvas.drawBitmap(bmpInput, src, dst, pp);//将photo 缩放或则扩大到 这个矩形

        //画签发机关
        Paint textPaint = setReverseSideTextPaint();
        // The y value given to drawText is the text baseline, not the top of the characters.
        canvas.drawText(issuingAuthorityString, 400f, 495f, textPaint);

        //画有效期限
        Paint textPaint1 = setReverseSideTextPaint();
        canvas.drawText(validityString, 400f, 577f, textPaint1);

        canvas.save();
        canvas.restore();

        // The template is recycled here, so the bitmap passed in cannot be drawn again after this
        // call.
        bmpInput.recycle();
        // The result of saveMyBitmap becomes this method's result; the file name is the current
        // time in milliseconds as a decimal string.
        return FileUtil.getInstance().saveMyBitmap(icon,String.valueOf(new Date().getTime()));
    }

    //为画反面字体设置属性
    private Paint setReverseSideTextPaint(){

        // setColor runs after setAlpha and takes its alpha from Color.BLACK, so the text ends up
        // fully opaque; size 42 is larger than the front side's 35.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(42);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setStrokeWidth(3.0f);
        textPaint.setAlpha(15);//透明度
        textPaint.setColor(Color.BLACK);
        return textPaint;
    }

    //获取Bitmap
    private Bitmap FileToBitmap(String photoPath){

        // Returns null for a missing or unreadable file and for data that does not decode,
        // including an empty path.
        try {
            FileInputStream fis = new FileInputStream(photoPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //创建身份证正面,调用之前需要确保模板文件是存在的
    private boolean IdentityCardFrontBitmap( Bitmap bmpInput ,String portraitPhotoPath, String nameString, String sexString,
                                         String nationString, String birthdayString, String addressString, String idString){

        try {
            int w = bmpInput.getWidth();
            int h = bmpInput.getHeight();
            Log.v("tag", "width = " + w + " height = " + h);
            Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上

            Paint photoPaint = new Paint(); // 建立画笔
            photoPaint.setDither(true); //获取跟清晰的图像采样
            photoPaint.setFilterBitmap(true);//过滤一些
            Rect src = new Rect(0, 0, bmpInput.getWidth(), bmpInput.getHeight());//创建一个指定的新矩形的坐标
            Rect dst = new Rect(0, 0, w, h);//创建一个指定的新矩形的坐标
            canvas.drawBitmap(bmpInput, src, dst, photoPaint);//将photo 缩放或则扩大到 这个矩形

            // A missing portrait file jumps to the FileNotFoundException handler and the method
            // returns false without saving; a file that does not decode only skips the portrait.
            FileInputStream photoFis = new FileInputStream(portraitPhotoPath);
            Bitmap photo = BitmapFactory.decodeStream(photoFis);
            photoFis.close();
            if(photo != null) {
                // Only pixels exactly equal to opaque 0xFFFEFEFE become transparent; a pure white
                // 0xFFFFFFFF background is kept.
                Bitmap bp = getAlphaBitmap(photo, 0xFFFEFEFE);//抠出白底
                Matrix m2 = new Matrix();
                // Scaling by 3 about the pivot (-315, -50) maps a portrait pixel (x, y) to (3x +
                // 630, 3y + 100), so the portrait's top-left corner lands at (630, 100).
                m2.setScale(3f, 3f, -315f, -50f);
                canvas.drawBitmap(bp, m2, photoPaint);
            }

            //画名字
            Paint namePaint = setTextPaint();
            canvas.drawText(nameString, 200f, 127f, namePaint);

            //画性别
            Paint sexPaint = setTextPaint();
            canvas.drawText(sexString, 200f, 205f, sexPaint);

            // 画民族
            Paint nationPaint = setTextPaint();
            canvas.drawText(nationString, 420f, 205f, nationPaint);

            //画出生年
            Paint yearPaint = setTextPaint();
            // birthdayString is split by position: characters 0–3 are drawn as the year, 4–5 as
            // the month and 6 onward as the day. A string shorter than 6 characters throws
            // StringIndexOutOfBoundsException, which neither catch below handles, so it propagates
            // out of CreateIDPhoto.
            canvas.drawText(birthdayString.substring(0, 4), 200f, 280f, yearPaint);

            //画出生月
            Paint monthPaint = setTextPaint();
            canvas.drawText(birthdayString.substring(4, 6), 340f, 280f, monthPaint);

            //画出生日
            Paint dayPaint = setTextPaint();
            canvas.drawText(birthdayString.substring(6), 435f, 280f, dayPaint);

            // 画地址,每行12个字
            Paint addressPaint = setTextPaint();
            // Example: a 30-character address gives 2 full lines at y 365 and 400 and a
            // 6-character remainder at y 435; an empty address draws nothing.
            int len = addressString.length();
            int fullLines = len / 12;// 行数
            int rest = len % 12;// 不够一行的字

            for (int i = 0; fullLines > i; i++) {
                canvas.drawText(addressString.substring(i * 12, i * 12 + 12), 200f, 365 + i * 35, addressPaint);
            }
            if (rest != 0) {
                canvas.drawText(addressString.substring(fullLines * 12, fullLines * 12 + rest), 200f, 365 + fullLines * 35, addressPaint);
            }

            //画公民身份号码
            Paint idPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            idPaint.setTextSize(45);
            idPaint.setTextAlign(Paint.Align.LEFT);
            idPaint.setTypeface(Typeface.DEFAULT_BOLD);
            idPaint.setAntiAlias(true);//抗锯齿
            idPaint.setStrokeWidth(3.0f);
            idPaint.setAlpha(15);//透明度
            idPaint.setColor(Color.BLACK);
            // setLetterSpacing exists only from API 21, so older devices draw the number with
            // default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                idPaint.setLetterSpacing(0.1f);
            }
            canvas.drawText(idString, 330f, 570f, idPaint);

            canvas.save();
            canvas.restore();

            // photo is null when the portrait did not decode, so it is recycled only when present.
            if (photo != null) {
                photo.recycle();
            }
            bmpInput.recycle();
            return FileUtil.getInstance().saveMyBitmap(icon,String.valueOf(new Date().getTime()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //为画字体设置属性
    private Paint setTextPaint(){

        // As with the reverse-side paint, setColor overrides the earlier alpha, giving opaque
        // black bold text at size 35.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(35);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setStrokeWidth(3.0f);
        textPaint.setAlpha(15);//透明度
        textPaint.setColor(Color.BLACK);
        return textPaint;
    }

    //把与指定颜色相同的像素变为透明,其余像素原样复制
    private Bitmap getAlphaBitmap(Bitmap srcBitmap, int color) {
        // 用来装载新的bitmap
        Bitmap rBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // 得到bitmap的长和宽
        int w = rBitmap.getWidth();
        int h = rBitmap.getHeight();

        // A new ARGB_8888 bitmap starts fully transparent, so a skipped pixel stays transparent in
        // the result; every pixel is read and written one at a time.
        for (int i = 0; i < h; i++) {//高
            for (int j = 0; j < w; j++) {//每行宽度
                int color_src = srcBitmap.getPixel(j, i);
                if (color_src != color) {
                    rBitmap.setPixel(j, i, color_src);
                }
            }
        }

        return rBitmap;
    }

}
