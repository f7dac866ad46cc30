/*
 * Converts between raw camera formats (YV12, NV21), packed BGR and Android Bitmaps, writes Bitmaps
 * as compressed bytes or JPEG files, and crops a face-centered region. The YUV helpers need even
 * width and height with no row padding, matching the layouts in the class comment. Conversions
 * that build a temporary Bitmap recycle it before returning; bitmaps returned to the caller are
 * the caller's to recycle.
 */
package cn.lansatec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图像转换工具。
 * BGR 数据为每像素 3 字节（B、G、R），逐行排列；NV21 为 w*h 的 Y 平面后接交错的 V、U（各为 1/4 大小）；
 * YV12 为紧密排列的 Y 平面、V 平面、U 平面。
 */
public class ImgUtil {
    private ImgUtil() {
    }

    /**
     * YV12 转 NV21。
     */
    public static byte[] YV12toNV21(byte[] yv12, int width, int height) {
        // Example: a 4x2 image gives ySize 8 and cSize 2, so the output is 12 bytes. The Y plane
        // is copied as is, then V0 U0 V1 U1 are taken from the V plane at offset 8 and the U plane
        // at offset 10.
        int ySize = width * height;
        int cSize = ySize / 4;
        byte[] nv21 = new byte[ySize + cSize * 2];
        System.arraycopy(yv12, 0, nv21, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            nv21[ySize + i * 2] = yv12[ySize + i];             // V
            nv21[ySize + i * 2 + 1] = yv12[ySize + cSize + i]; // U
        }
        return nv21;
    }

    /**
     * NV21 顺时针旋转 90 度，结果宽高为 height x width。
     */
    public static byte[] rotateNV21Degree90(byte[] data, int width, int height) {
        // Y is read column by column from the bottom row up, and each column becomes one output
        // row of length height; e.g. with width 4 and height 2 the first output row is data[4],
        // data[0].
        int ySize = width * height;
        byte[] out = new byte[ySize * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        // Chroma rows hold V,U pairs, so x steps by 2 and each pair moves together. The loop walks
        // the height/2 chroma rows bottom-up, rotating the half-resolution plane the same way as
        // Y.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[ySize + y * width + x];
                out[i++] = data[ySize + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * YUV 数据转为可修改的 Bitmap，经过一次 quality 质量的 JPEG 编解码。
     *
     * @param format 只支持 ImageFormat.NV21（17）
     */
    public static Bitmap yuv2Img(byte[] data, int format, int width, int height, int quality) {
        // Other formats are rejected up front rather than misread as NV21.
        if (format != ImageFormat.NV21) {
            throw new IllegalArgumentException("only NV21 is supported: " + format);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(nv21ToArgb(data, width, height), 0, width, 0, 0, width, height);
        // The round trip through JPEG applies that quality's compression to the returned pixels;
        // decoding with inMutable gives a bitmap the caller can draw on.
        byte[] jpeg = bitmapToByte(bitmap, Bitmap.CompressFormat.JPEG, quality);
        bitmap.recycle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    private static int[] nv21ToArgb(byte[] data, int width, int height) {
        int ySize = width * height;
        int[] argb = new int[ySize];
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two image rows, hence j >> 1.
            int uvRow = ySize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = data[j * width + i] & 0xff;
                // i & ~1 aligns to the even column, so two neighboring pixels share one V,U pair,
                // with V first as NV21 stores it.
                int uv = uvRow + (i & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                // BT.601：系数放大 1024 倍
                int r = y + ((1436 * v) >> 10);
                // Example: y = 100, v = 50, u = 0 gives r = 100 + (71800 >> 10) = 170, g = 100 -
                // (36550 >> 10) = 65, b = 100.
                int g = y - ((352 * u + 731 * v) >> 10);
                int b = y + ((1815 * u) >> 10);
                // Clamping keeps each channel in 0..255, so an out-of-range value cannot spill
                // into the bits of a neighboring channel.
                argb[j * width + i] = 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
        }
        return argb;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /**
     * BGR 数据转 Bitmap（ARGB_8888，可修改）。
     */
    public static Bitmap bgrToBitmap(byte[] bgr, int width, int height) {
        int[] argb = new int[width * height];
        // p advances 3 bytes per pixel, so bgr must hold at least width*height*3 bytes or the read
        // runs past the array end.
        for (int i = 0, p = 0; i < argb.length; i++, p += 3) {
            // Byte p+2 is red and byte p is blue; & 0xff drops the sign of Java bytes.
            argb[i] = 0xff000000 | ((bgr[p + 2] & 0xff) << 16) | ((bgr[p + 1] & 0xff) << 8) | (bgr[p] & 0xff);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 同 {@link #bgrToBitmap}。
     */
    public static Bitmap byteArrayBGRToBitmap(byte[] bgr, int width, int height) {
        return bgrToBitmap(bgr, width, height);
    }

    /**
     * Bitmap 压缩为 format 格式的字节数组。
     */
    public static byte[] bitmapToByte(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // quality is passed straight through; the PNG encoder ignores it.
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * BGR 数据压缩为 format 格式的字节数组。
     */
    public static byte[] bgrToBinary(byte[] bgr, int width, int height, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = bgrToBitmap(bgr, width, height);
        byte[] bytes = bitmapToByte(bitmap, format, quality);
        // The temporary bitmap is recycled as soon as it is encoded, since only the bytes are
        // returned.
        bitmap.recycle();
        return bytes;
    }

    /**
     * Bitmap 以 JPEG 保存到 path。
     *
     * @return 保存成功为 true
     */
    public static boolean saveJPGE_After(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Returns what compress reports; an IOException on opening or closing the file is
            // logged and gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LoggerUtil.e("ImgUtil", "保存图片失败：" + path + " " + e);
            return false;
        }
    }

    /**
     * 以人脸为中心裁剪：人脸框为 (left, top, right, bottom)，裁剪区域的高宽比为 ratio，
     * 人脸宽、高各占裁剪区域的比例都不超过 maxFaceRatio；超出原图的部分被截掉。
     *
     * @param config 结果的像素格式，null 时与原图相同
     */
    public static Bitmap cwClipBitmap(Bitmap src, int left, int top, int right, int bottom,
                                      float maxFaceRatio, float ratio, Bitmap.Config config) {
        int width = right - left;
        int height = bottom - top;
        // The crop is first sized from the face width, then grown if the face height would exceed
        // maxFaceRatio of it. Example: a 100x120 face with maxFaceRatio 0.5 and ratio 1.25 gives
        // 200x250, kept since 250 is at least 240. With ratio 1.0 the first try is 200x200, so
        // clipH becomes 240 and clipW 240.
        float clipW = width / maxFaceRatio;
        float clipH = clipW * ratio;
        if (clipH < height / maxFaceRatio) {
            clipH = height / maxFaceRatio;
            clipW = clipH / ratio;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        // Clamping to the source edges can shrink the crop and leave the face off center near an
        // edge.
        int x0 = Math.max(0, Math.round(cx - clipW / 2));
        int y0 = Math.max(0, Math.round(cy - clipH / 2));
        int x1 = Math.min(src.getWidth(), Math.round(cx + clipW / 2));
        int y1 = Math.min(src.getHeight(), Math.round(cy + clipH / 2));
        Bitmap clip = Bitmap.createBitmap(src, x0, y0, x1 - x0, y1 - y0);
        // When no conversion is needed, the crop is returned as is.
        if (config == null || config == clip.getConfig()) {
            return clip;
        }
        Bitmap converted = clip.copy(config, false);
        // createBitmap can return src itself when the crop covers it whole, and this check keeps
        // src from being recycled.
        if (clip != src) {
            clip.recycle();
        }
        return converted;
    }
}
