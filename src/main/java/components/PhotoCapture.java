package components;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.dalsatro.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.BitmapScaler;

public class PhotoCapture {

    private static final int REQUEST_CODE = 12;

    private final MainActivity activity;
    private String resultCallback;
    private String cancelCallback;

    public PhotoCapture(MainActivity activity) {
        this.activity = activity;
    }

    public void setResultCallback(String resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setCancelCallback(String cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void takePicture() {
        this.activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    public void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        this.activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE)
            return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            this.activity.evaluateJs(this.cancelCallback + "();");
            return;
        }
        try {
            String dataUrl;
            Uri uri = data.getData();
            if (uri != null) {
                // a picked file: images are scaled, anything else goes as it is
                ContentResolver resolver = this.activity.getContentResolver();
                String type = resolver.getType(uri);
                InputStream stream = resolver.openInputStream(uri);
                try {
                    if (type != null && type.startsWith("image/")) {
                        dataUrl = "data:image/jpeg;base64," + encode(BitmapScaler.compressStream(stream, 1000, 1000));
                    } else {
                        dataUrl = "data:" + (type != null ? type : "application/octet-stream") + ";base64," + encode(stream);
                    }
                } finally {
                    stream.close();
                }
            } else {
                // the camera's thumbnail bitmap
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                InputStream stream = new ByteArrayInputStream(out.toByteArray());
                dataUrl = "data:image/jpeg;base64," + encode(BitmapScaler.compressStream(stream, 1000, 1000));
            }
            this.activity.evaluateJs(this.resultCallback + "('" + dataUrl + "');");
        } catch (Exception e) {
            Logger.logError(this.activity, e);
            this.activity.evaluateJs(this.cancelCallback + "();");
        }
    }

    private static String encode(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
