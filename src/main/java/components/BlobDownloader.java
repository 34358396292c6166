package components;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsatro.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

public class BlobDownloader {

    private final MainActivity activity;
    private final Boolean inline;

    public BlobDownloader(MainActivity activity, Boolean inline) {
        this.activity = activity;
        this.inline = inline;
    }

    // Below API 29 writing needs WRITE_EXTERNAL_STORAGE; MainActivity resumes in request 201.
    public void save(String name, String base64) {
        if (Build.VERSION.SDK_INT < 29
                && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 201);
        } else {
            download(name, base64);
        }
    }

    public void download(String name, String base64) {
        final File file;
        try {
            String data = base64;
            int start = data.indexOf(";base64,");
            if (data.startsWith("data:") && start >= 0)
                data = data.substring(start + ";base64,".length());
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            file = new File(this.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.logError(this.activity, e);
            return;
        }
        // may be called from the JS bridge thread
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                if (Boolean.TRUE.equals(inline)) {
                    String extension = "";
                    int dot = file.getName().lastIndexOf('.');
                    if (dot >= 0)
                        extension = file.getName().substring(dot + 1).toLowerCase();
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger.logError(activity, e);
                    }
                } else {
                    Toast.makeText(activity, "Saved " + file.getName(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
