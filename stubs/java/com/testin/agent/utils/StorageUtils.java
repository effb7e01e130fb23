// Stand-in for the Testin crash SDK's com.testin.agent.utils.StorageUtils: cached crash records are appended,
// one JSON object a line, to files/testin_crash.log.
package com.testin.agent.utils;

import android.content.Context;
import android.os.Environment;

import com.testin.agent.db.CrashRecord;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class StorageUtils {
    public static String serialize(CrashRecord record) {
        return record.toJson().toString();
    }

    public static void saveCrashRecord(Context context, CrashRecord record) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), "testin_crash.log"), true);
            out.write((serialize(record) + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static JSONObject getStorageInfo() {
        File data = Environment.getDataDirectory();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("free", data.getFreeSpace());
        map.put("total", data.getTotalSpace());
        return new JSONObject(map);
    }
}
