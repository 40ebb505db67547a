/*
 * Static helpers that decode image files into bitmaps near a target size, rescale bitmaps, and
 * write a reduced JPEG copy of a photo. The decoders work in two passes: a bounds-only decode
 * fills outWidth and outHeight, computeSampleSize or calculateInSampleSize turns those into a
 * sample size, and a second decode reads the pixels at that size. The SoftReference methods repeat
 * the plain ones but wrap the result. In the decoding and compressing methods, failures are caught
 * and give a null bitmap or file instead of an exception.
 */
package com.oblalor.android.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.oblalor.android.GJApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class ImageUtil {
    /**
     * Returns null for any exception while opening or decoding. The stream passes through
     * StreamUtil before getBitpMap reads it twice.
     */
    public static Bitmap getImageFromStream(final Context context, String imagePath, final int targetWidth, final int targetHeight) {
        try {
            final InputStream is = StreamUtil.flushInputStream(StreamUtil.loadStreamFromFile(imagePath));
            return getBitpMap(context, is, targetWidth, targetHeight);
        } catch (FileNotFoundException e) {

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * The stream is marked before the bounds pass and reset before the full decode, so both passes
     * start at its first byte. If reset fails, the IOException is caught and null is returned.
     */
    public static Bitmap getBitpMap(final Context context, final InputStream is, final int targetWidth, final int targetHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        Bitmap bp_temp = null;
        try {
            is.mark(0);
            BitmapFactory.decodeStream(is, null, options);

            // A zero target width or height throws ArithmeticException inside computeSampleSize;
            // it is caught below and gives null.
            options.inSampleSize = computeSampleSize(options, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is.reset();
            bp_temp = BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError oe) {
            System.gc();
            return bp_temp;
        } catch (Exception e) {
            e.printStackTrace();
            return bp_temp;
        }
        return bp_temp;
    }

    /**
     * Ceiling of the square root of source pixel area over target area, as the decoder divides each
     * side by it: e.g. 2000x1500 into 400x300 gives 3,000,000 / 120,000 = 25, so 5. A source smaller
     * than the target gives 1. A zero target throws ArithmeticException.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int target_width, int target_height) {
        int candidate = (options.outWidth * options.outHeight) / (target_height * target_width);
        if ((options.outWidth * options.outHeight) % (target_height * target_width) > 0) {
            candidate++;
        }
        candidate = (int) Math.ceil(Math.sqrt(candidate));
        // Only a zero-area source reaches 0 here, and the decoder needs a sample size of at least
        // 1.
        if (candidate == 0) {
            candidate = 1;
        }
        return candidate;
    }

    /**
     * Without isFillet, a bitmap smaller than the target on both sides is returned as is, never
     * enlarged. Otherwise isScaleMin picks one factor for both axes: the larger with isFillet, so
     * the target is covered, and the smaller without it, so the bitmap fits. For 400x200 into
     * 100x100 that gives 0.5 and 200x100 with isFillet, or 0.25 and 100x50 without. When
     * isScaleMin is false, each axis is stretched to the target on its own.
     */
    public static Bitmap getScaleImage(Bitmap bp_temp, int targetWidth, int targetHeight, boolean isFillet, boolean isScaleMin) {
        int width = bp_temp.getWidth();
        int height = bp_temp.getHeight();
        Bitmap drawBitmap = bp_temp;
        float scaleW;
        float scaleH;
        if (!isFillet && targetWidth > width && targetHeight > height) {
            drawBitmap = bp_temp;
        } else {
            scaleW = (float) targetWidth / width;
            scaleH = (float) targetHeight / height;
            if (isFillet) {
                if (isScaleMin) {
                    scaleW = (scaleW > scaleH) ? scaleW : scaleH;
                    scaleH = scaleW;
                }
            } else {
                if (isScaleMin) {
                    scaleW = (scaleW > scaleH) ? scaleH : scaleW;
                    scaleH = scaleW;
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);
            drawBitmap = Bitmap.createBitmap(bp_temp, 0, 0, width, height, matrix, true);
        }
        return drawBitmap;
    }

    /**
     * Never returns null. On failure it returns a reference whose get() is null, and even a
     * successful reference can be cleared by the garbage collector, so callers check get().
     */
    public static SoftReference<Bitmap> getSoftReferenceImageFromStream(final Context context, String imagePath, final int targetWidth, final int targetHeight) {
        try {
            final InputStream is = StreamUtil.flushInputStream(StreamUtil.loadStreamFromFile(imagePath));
            return getSoftReferenceBitpMap(context, is, targetWidth, targetHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SoftReference<Bitmap>(null);
    }

    private static SoftReference<Bitmap> getSoftReferenceBitpMap(final Context context, final InputStream is, final int targetWidth, final int targetHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        try {
            is.mark(0);
            BitmapFactory.decodeStream(is, null, options);

            options.inSampleSize = computeSampleSize(options, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            is.reset();
            return new SoftReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
        } catch (OutOfMemoryError oe) {
            System.gc();
            return new SoftReference<Bitmap>(null);
        } catch (Exception e) {
            e.printStackTrace();
            return new SoftReference<Bitmap>(null);
        }
    }

    /**
     * Uses the same scaling rules as getScaleImage; when no scaling is done, the unchanged input
     * is wrapped.
     */
    public static SoftReference<Bitmap> getSoftReferenceScaleImage(Bitmap bp_temp, int targetWidth, int targetHeight, boolean isFillet, boolean isScaleMin) {
        int width = bp_temp.getWidth();
        int height = bp_temp.getHeight();
        SoftReference<Bitmap> drawBitmap = null;
        float scaleW;
        float scaleH;
        if (!isFillet && targetWidth > width && targetHeight > height) {
            drawBitmap = new SoftReference<Bitmap>(bp_temp);
        } else {
            scaleW = (float) targetWidth / width;
            scaleH = (float) targetHeight / height;
            if (isFillet) {
                if (isScaleMin) {
                    scaleW = (scaleW > scaleH) ? scaleW : scaleH;
                    scaleH = scaleW;
                }
            } else {
                if (isScaleMin) {
                    scaleW = (scaleW > scaleH) ? scaleH : scaleW;
                    scaleH = scaleW;
                }
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleH);
            drawBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(bp_temp, 0, 0, width, height, matrix, true));
        }
        return drawBitmap;
    }

    /**
     * Writes the photo as a JPEG at the given quality to compressed.jpg in the cache directory.
     * The photo is reduced so its longer side, or the width for a square, matches destWidth or
     * destHeight. Any earlier file there is replaced, so each call overwrites the last result.
     * Returns null on any failure, including a zero destination size on the longer side.
     */
    public static File compressImage(Context context, String filePath, int destWidth, int destHeight, int quality) {

        float destScale;// 压缩比例
        int inSampleSize = 1;
        Bitmap tempBitmap = null;

        Bitmap bitmap = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {

            is = context.getContentResolver().openInputStream(Uri.fromFile(new File(filePath)));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            // Integer ratio of the longer side: 4000x3000 into 800x600 uses the width, giving 4000
            // / 800 = 5.
            if (opts.outHeight > opts.outWidth) {
                inSampleSize = opts.outHeight / destHeight;
            } else {
                inSampleSize = opts.outWidth / destWidth;

            }
            // Reopened because the bounds pass has consumed the first stream.
            is.close();
            is = context.getContentResolver().openInputStream(Uri.fromFile(new File(filePath)));

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = inSampleSize;
            tempBitmap = BitmapFactory.decodeStream(is, null, opts2);

            // The factor is taken from the decoded bitmap's own size, so the output reaches the
            // target whatever reduction the decoder applied, and one factor on both axes keeps the
            // aspect ratio.
            if (opts.outHeight > opts.outWidth) {
                destScale = (float) destHeight / tempBitmap.getHeight();
            } else {
                destScale = (float) destWidth / tempBitmap.getWidth();
            }
            Matrix matrix = new Matrix();
            matrix.postScale(destScale, destScale);

            bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true); // width，hight设置图片的宽高
            is.close();
            File my_captured_photo = new File(context.getCacheDir(), "compressed.jpg");
            if (my_captured_photo.exists())
                my_captured_photo.delete();
            fos = new FileOutputStream(my_captured_photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.close();
            return my_captured_photo;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }
        return null;
    }

    /**
     * Reads the image from filePath, not from a resource. source is only used as a label reported
     * through GJApplication.getUserTracer() when decoding runs out of memory. The file is opened a
     * second time for the full decode, and null is returned on any failure.
     */
    public static Bitmap decodeSampledBitmapFromResource(String source, String filePath, int destWidth, int destHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap result = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = new FileInputStream(filePath);
            result = BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError oe) {
            if (source != null && source.length() > 0) {
                GJApplication.getUserTracer().add(609, source);
            }
            System.gc();
        } catch (Exception e) {

        } finally {
            closeQuietly(in);
        }
        return result;
    }

    /**
     * Ignores null and swallows any exception thrown by close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns 1 when the source fits on both sides; otherwise it returns the rounded ratio of the
     * shorter source side. For 4000x1000 into 800x800 the source is wider than tall, so the height
     * ratio round(1.25) = 1 is used, not 5. A shorter side under half its target rounds to 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 取宽和高中较短一边的比率作为inSampleSize的值
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
