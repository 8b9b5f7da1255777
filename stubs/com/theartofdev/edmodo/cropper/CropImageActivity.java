// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): the activity CropImage
// starts. It shows only a spinner, crops the largest centred region of the asked aspect ratio at
// once, scales it to the asked size, saves it as a JPEG in the cache dir and returns its file Uri.
// Failures return CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's crop screen, where the user moves and resizes the crop window, onCreate
 * shows only a spinner and hands the work to a worker thread. crop turns the image upright by its
 * EXIF rotation, takes the largest centred region of the asked aspect ratio, decodes it at a
 * power-of-two reduction and scales it to the asked size. It then writes a JPEG to the cache dir
 * and returns its file Uri. finishWith sets RESULT_OK with that Uri, or
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error, and finishes.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ProgressBar spinner = new ProgressBar(this);
        root.addView(spinner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Intent intent = getIntent();
        final Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        final int width = intent.getIntExtra(CropImage.EXTRA_REQUESTED_WIDTH, 0);
        final int height = intent.getIntExtra(CropImage.EXTRA_REQUESTED_HEIGHT, 0);
        final int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        final int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri result = null;
                Exception error = null;
                try {
                    result = crop(source, width, height, aspectX, aspectY);
                } catch (Exception | OutOfMemoryError e) {
                    error = e instanceof Exception ? (Exception) e : new IOException("Image too large", e);
                }
                final Uri uri = result;
                final Exception failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWith(uri, failure);
                    }
                });
            }
        }, "crop-image");
        worker.start();
    }

    private void finishWith(Uri uri, Exception error) {
        Intent data = new Intent();
        if (error == null) {
            data.putExtra(CropImage.EXTRA_RESULT_URI, uri);
            setResult(RESULT_OK, data);
        } else {
            data.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private Uri crop(Uri source, int outWidth, int outHeight, int aspectX, int aspectY) throws IOException {
        if (source == null) {
            throw new FileNotFoundException("No image to crop");
        }
        int rotation = readRotation(source);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }

        // Sizes as shown, after the EXIF rotation.
        boolean sideways = rotation == 90 || rotation == 270;
        int shownWidth = sideways ? bounds.outHeight : bounds.outWidth;
        int shownHeight = sideways ? bounds.outWidth : bounds.outHeight;

        // The largest centred region with the asked ratio.
        int cropWidth = shownWidth;
        int cropHeight = shownHeight;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) shownWidth * aspectY > (long) shownHeight * aspectX) {
                cropWidth = (int) ((long) shownHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) shownWidth * aspectY / aspectX);
            }
        }
        int targetWidth = outWidth > 0 ? outWidth : cropWidth;
        int targetHeight = outHeight > 0 ? outHeight : cropHeight;

        // Decode at the smallest power-of-two reduction that still covers the output size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (cropWidth / (options.inSampleSize * 2) >= targetWidth
                && cropHeight / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decode(source, options);
        if (decoded == null) {
            throw new IOException("Cannot decode " + source);
        }

        Matrix rotate = new Matrix();
        rotate.postRotate(rotation);
        Bitmap upright = rotation == 0 ? decoded
                : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);

        int scaledCropWidth = Math.max(1, Math.min(upright.getWidth(), cropWidth / options.inSampleSize));
        int scaledCropHeight = Math.max(1, Math.min(upright.getHeight(), cropHeight / options.inSampleSize));
        int left = (upright.getWidth() - scaledCropWidth) / 2;
        int top = (upright.getHeight() - scaledCropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(upright, left, top, scaledCropWidth, scaledCropHeight);
        Bitmap output = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);

        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!output.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + source);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Degrees to turn the stored image so it shows upright, from its EXIF orientation.
     */
    private int readRotation(Uri source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try {
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                return 0;
            }
            try {
                int orientation = new ExifInterface(in).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
