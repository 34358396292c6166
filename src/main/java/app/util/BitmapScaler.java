/*
 * Fits an image stream inside a bounding box: compressStream buffers the whole input, decodes it,
 * asks computeScale for one uniform factor, scales through scaleBitmap and re-encodes the result
 * as JPEG. The buffered copy of the original bytes is what comes back when any of these steps
 * throws.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dalsatro.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import components.Logger;

public class BitmapScaler {

    /**
     * Applies the same factor to both axes through a Matrix, so the aspect ratio is kept, and the
     * true flag asks for filtered sampling.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes, scales to fit inside maxWidth×maxHeight and re-encodes as JPEG at quality 100. On
     * any exception the original data is returned instead.
     */
    public static InputStream compressStream(InputStream inputStream, int maxWidth, int maxHeight) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Decoding reads the stream, so the original data is kept to be returned on failure
        ByteArrayOutputStream originalStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                originalStream.write(buffer, 0, read);
            }
            // If the bytes do not decode to an image, decodeStream yields null and the next line
            // throws a NullPointerException. The catch block then hands back the original bytes.
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(originalStream.toByteArray()));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale = computeScale(width, height, maxWidth, maxHeight);
            Bitmap resized = scaleBitmap(bitmap, scale);
            resized.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            Logger.logError(MainActivity.getInstance(), e);
            return new ByteArrayInputStream(originalStream.toByteArray());
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * Picks the smaller of the two axis ratios so that both sides fit. For example, 4000×3000 into
     * 1000×1000 gives min(0.25, 0.333) = 0.25, which is 1000×750. A factor above 1 enlarges images
     * that are already smaller than the box.
     */
    private static float computeScale(int width, int height, int maxWidth, int maxHeight) {
        float widthScale = (float) maxWidth / width;
        float heightScale = (float) maxHeight / height;
        return Math.min(widthScale, heightScale);
    }
}
