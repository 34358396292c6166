package com.dalsatro;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The server's latest app version, and the installed version saved in the app's files directory. */
public class AppVersionStore {
    private static final String FILE_NAME = "app_version";

    private final Context context;

    public static class VersionInfo {
        public String version;
        public String minimumVersion;
        public String downloadUrl;
    }

    public AppVersionStore(Context context) {
        this.context = context;
    }

    /** Null when the server has no version to give. */
    public VersionInfo fetchVersionInfo(String baseUrl) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/holdfast/m/v1/appversion").openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject json = new JSONObject(readAll(connection.getInputStream()));
            if (!json.has("version")) {
                return null;
            }
            VersionInfo info = new VersionInfo();
            info.version = json.getString("version");
            info.minimumVersion = json.optString("minimumVersion", null);
            info.downloadUrl = json.optString("downloadUrl", null);
            return info;
        } finally {
            connection.disconnect();
        }
    }

    public String getInstalledVersion() {
        try {
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Null when no version was saved. */
    public String getSavedVersion() throws IOException {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        return readAll(new FileInputStream(file));
    }

    public void saveVersion() throws IOException {
        String version = getInstalledVersion();
        if (version == null) {
            return;
        }
        FileOutputStream out = new FileOutputStream(getFile());
        try {
            out.write(version.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    private File getFile() {
        return new File(this.context.getFilesDir(), FILE_NAME);
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
