package components;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsatro.MainActivity;

public class CustomChromeClient extends WebChromeClient {
    // Differs from MainActivity's 10 (sign-in), 11 (ControlledWebView) and 12 (photo capture)
    public static final int FILE_CHOOSER_REQUEST = 13;
    // MainActivity's onRequestPermissionsResult case 200 calls launchFilePicker() when granted
    private static final int FILE_PERMISSIONS_REQUEST = 200;
    private static final String[] FILE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private final MainActivity activity;
    private ValueCallback<Uri[]> filePathCallback = null;
    private FileChooserParams fileChooserParams = null;

    public CustomChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;

        if (this.activity.supportsRuntimePermissions() && !hasFilePermissions()) {
            ActivityCompat.requestPermissions(this.activity, FILE_PERMISSIONS, FILE_PERMISSIONS_REQUEST);
        } else {
            launchFilePicker();
        }
        return true;
    }

    public void launchFilePicker() {
        this.activity.startActivityForResult(this.fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
    }

    /** Gives the picked file(s) to the page, or null when cancelled. Results for other request codes are ignored. */
    public void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || this.filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Not FileChooserParams.parseResult: it ignores multiple picks (ClipData)
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                uris = new Uri[clipData.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        this.filePathCallback.onReceiveValue(uris);
        this.filePathCallback = null;
        this.fileChooserParams = null;
    }

    private boolean hasFilePermissions() {
        for (String permission : FILE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
