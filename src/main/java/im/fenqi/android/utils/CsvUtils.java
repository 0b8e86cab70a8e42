/*
 * Reads CSV rows from an app asset and writes a single row to a fixed file, both through the
 * opencsv reader and writer.
 */
package im.fenqi.android.utils;

import android.content.Context;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import im.fenqi.android.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvUtils {

    /**
     * 读取csv文本
     */
    public static List<String[]> readCSVFromAssets(Context context,String fileName) {
        List<String[]> result = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // Asset bytes are decoded as GBK; any failure prints a stack trace and returns the
            // empty list.
            InputStreamReader isr = new InputStreamReader(inputStream, "GBK");
            CSVReader reader = new CSVReader(isr);
            result = reader.readAll();
            reader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 写入csv文本
     */
    public static void writeCSV(String[] cols) throws IOException {
        // Each call overwrites write.csv in the app files directory with just this one
        // comma-separated row; IO errors reach the caller.
        File outCsvFile = new File(App.getInstance().getFilesDir(), "write.csv");
        FileWriter outStream = new FileWriter(outCsvFile);
        CSVWriter cvsWriter = new CSVWriter(outStream,',');
        cvsWriter.writeNext(cols);
        cvsWriter.close();
    }
}
