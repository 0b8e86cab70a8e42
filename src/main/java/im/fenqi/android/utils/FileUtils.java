package im.fenqi.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and photo helpers. Files made here live in the app's external files directory, where the
 * system camera can write through a file Uri.
 */
public class FileUtils {

    /**
     * Longest edge, in pixels, of a photo decoded or scaled here.
     */
    private static final int MAX_PHOTO_EDGE = 1600;

    private static final int JPEG_QUALITY = 90;

    private FileUtils() {
    }

    public static boolean CheckFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file at path; true when a file was removed.
     */
    public static boolean DeleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Copies the asset assetName to destPath, replacing any file there. False on any I/O error.
     */
    public static boolean copyAssetsFile(Context context, String assetName, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e("FileUtils", "copyAssetsFile " + assetName + ": " + e.toString());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Returns the file fileName in the app's external files directory, creating it when absent.
     * Null when the directory is unavailable or the file cannot be created.
     */
    public static File createFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            LogUtils.e("FileUtils", "createFile: no external files directory");
            return null;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e("FileUtils", "createFile: can not make " + dir);
            return null;
        }
        File file = new File(dir, fileName);
        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            LogUtils.e("FileUtils", "createFile " + fileName + ": " + e.toString());
        }
        return null;
    }

    /**
     * Decodes camera data of the given picture size, sub-sampled by a power of two towards
     * MAX_PHOTO_EDGE on the longest edge (see computeSampleSize). Null when the data cannot be
     * decoded.
     */
    public static Bitmap getBitmap(byte[] data, int width, int height) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(width, height);
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e("FileUtils", "getBitmap " + e.toString());
            return null;
        }
    }

    /**
     * Reads only the image bounds of the file. Null when the file is not a decodable image.
     */
    public static BitmapFactory.Options getPhotoSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return options;
    }

    /**
     * True when the file exists and decodes as an image.
     */
    public static boolean isImageFile(String path) {
        return CheckFileExist(path) && getPhotoSize(path) != null;
    }

    /**
     * Rotates clockwise by degree. The source is recycled when a new bitmap is made; on failure
     * the source is returned unchanged.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            LogUtils.e("FileUtils", "rotateBitmapByDegree " + e.toString());
            return bitmap;
        }
    }

    /**
     * Compresses bitmap into the file fileName (see createFile), overwriting it. Returns the
     * absolute path, or null when nothing could be written.
     */
    public static String savePicture(Context context, Bitmap bitmap, String fileName,
                                     Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        File file = createFile(context, fileName);
        if (file == null) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, JPEG_QUALITY, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.e("FileUtils", "savePicture " + fileName + ": " + e.toString());
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Decodes the photo at path at most MAX_PHOTO_EDGE on its longest edge, turns it upright by its
     * EXIF orientation and saves it as JPEG under fileName (path and fileName may name the same
     * file). Returns the new path, or null when the photo cannot be read or written.
     */
    public static String scalePhoto(Context context, String path, String fileName) {
        BitmapFactory.Options bounds = getPhotoSize(path);
        if (bounds == null) {
            return null;
        }
        int degree = readExifDegree(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.e("FileUtils", "scalePhoto " + e.toString());
            return null;
        }
        if (bitmap == null) {
            return null;
        }

        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_PHOTO_EDGE) {
            float ratio = (float) MAX_PHOTO_EDGE / longest;
            int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        if (degree != 0) {
            bitmap = rotateBitmapByDegree(bitmap, degree);
        }

        String result = savePicture(context, bitmap, fileName, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return result;
    }

    private static int readExifDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The largest power of two that still leaves the longest edge at MAX_PHOTO_EDGE or more, so
     * sub-sampling never goes below the target size (1 for smaller images).
     */
    private static int computeSampleSize(int width, int height) {
        int longest = Math.max(width, height);
        int sample = 1;
        while (longest / (sample * 2) >= MAX_PHOTO_EDGE) {
            sample *= 2;
        }
        return sample;
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
