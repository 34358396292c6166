package storage;

import android.content.Context;
import android.util.AtomicFile;

import model.DebugLogEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Debug log entries wait in memory (shared by every instance) until flush() appends them to a JSON
 * array file in the app's files directory. Ids are given at flush, following the last id in the file.
 */
public class DebugLogStore {
    private static final String FILE_NAME = "debug_logs.json";
    // Also the lock for reading and writing the file
    private static final List<JSONObject> pending = new ArrayList<>();

    private final Context context;

    public DebugLogStore(Context context) {
        this.context = context;
    }

    public static void add(String method, String url, String content) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("method", method);
            entry.put("url", url);
            entry.put("content", content);
            entry.put("createdOn", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (pending) {
            pending.add(entry);
        }
    }

    public void flush() throws IOException {
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            AtomicFile file = getFile();
            JSONArray entries = read(file);
            try {
                int lastId = entries.length() == 0 ? 0 : entries.getJSONObject(entries.length() - 1).getInt("id");
                for (JSONObject entry : pending) {
                    entry.put("id", ++lastId);
                    entries.put(entry);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }

            FileOutputStream out = file.startWrite();
            try {
                out.write(entries.toString().getBytes(StandardCharsets.UTF_8));
                file.finishWrite(out);
            } catch (IOException e) {
                file.failWrite(out);
                throw e;
            }
            pending.clear();
        }
    }

    /** The newest count entries, newest first. */
    public List<DebugLogEntry> getLogs(int count) throws IOException {
        JSONArray entries;
        synchronized (pending) {
            flush();
            entries = read(getFile());
        }
        List<DebugLogEntry> logs = new ArrayList<>();
        try {
            for (int i = entries.length() - 1; i >= 0 && logs.size() < count; i--) {
                JSONObject entry = entries.getJSONObject(i);
                logs.add(new DebugLogEntry(
                        entry.getInt("id"),
                        entry.getString("method"),
                        entry.isNull("url") ? null : entry.getString("url"),
                        entry.isNull("content") ? null : entry.getString("content"),
                        new Date(entry.getLong("createdOn"))));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return logs;
    }

    private AtomicFile getFile() {
        return new AtomicFile(new File(this.context.getFilesDir(), FILE_NAME));
    }

    private static JSONArray read(AtomicFile file) throws IOException {
        try {
            return new JSONArray(new String(file.readFully(), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return new JSONArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
