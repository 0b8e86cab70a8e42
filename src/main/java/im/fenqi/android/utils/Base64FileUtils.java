/*
 * File and string helpers built on Android Base64 with NO_WRAP, so the encoded text has no line
 * breaks. encode streams a file into Base64, and getFilePath uses it to write a .base64 file
 * beside the source. getFileStr and generateFile convert between a whole file and a Base64 string,
 * and writeFile stores plain text. Failures print a stack trace and show up only as false or null.
 */
package im.fenqi.android.utils;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64FileUtils {

    /**
     * 把文件内容以Base64编码写入输出Stream
     *
     * @param infileName 输入文件路径
     * @param output 输出Stream
     * @return true OK or false Fail can look in stderr
     */
    public static boolean encode(String infileName, OutputStream output) {
        boolean bool = false;
        try {
            InputStream input = new FileInputStream(infileName);
            // Because output is wrapped, closing it below also writes the final padding and closes
            // the caller's stream.
            output = new Base64OutputStream(output, Base64.NO_WRAP);

            byte[] buffer = new byte[4096];

            int rsize = 0;
            // Reads in 4096-byte chunks and writes only the rsize bytes actually read each time.
            while (-1 != (rsize = input.read(buffer))) {
                output.write(buffer, 0, rsize);
            }

            input.close();
            output.close();
            bool = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * 根据Base64字符串生成文件
     */
    public static boolean generateFile(String imgStr, String filePath) {
        boolean bool = false;
        // A null string returns false; undecodable text or a write error is caught and also gives
        // false.
        if (imgStr != null) {
            try {
                // 解码
                byte[] b = Base64.decode(imgStr, Base64.NO_WRAP);
                // 生成文件
                OutputStream out = new FileOutputStream(filePath);
                out.write(b);
                out.flush();
                out.close();
                bool = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bool;
    }


    public static String getFilePath(String filePath) {
        String retStr = null;
        // The result sits next to the source, e.g. /data/a.jpg becomes /data/a.jpg.base64; on
        // failure the partial file is deleted and null is returned.
        String outfileName = filePath + ".base64";
        OutputStream output = null;
        try {
            output = new FileOutputStream(outfileName);
            if (encode(filePath, output)) {
                retStr = outfileName;
            } else {
                output.close();
                new File(outfileName).delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return retStr;
    }

    /**
     * 把文件转成Base64Str
     */
    public static String getFileStr(String filePath) {
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(filePath);
            // The buffer is sized by available() and filled with one read call, then the whole
            // content is encoded at once in memory.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 把字符串写入文件
     */
    public static boolean writeFile(String content, String filePath) {
        boolean bool = false;
        if (content != null) {
            try {
                // getBytes uses the platform default charset, and any existing file at filePath is
                // overwritten.
                byte[] b = content.getBytes();
                OutputStream out = new FileOutputStream(filePath);
                out.write(b);
                out.flush();
                out.close();
                bool = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

}
