/*
 * Decodes the picked image at reduced size and shows it through one Matrix that maps bitmap pixels
 * to view coordinates, then crops by inverting that matrix. fitToFrame sets the matrix once the
 * view has a size. The drag and pinch handlers post translations and scales onto it. saveCrop maps
 * the square frame back into bitmap pixels, clamps it inside the bitmap and writes it as JPEG to
 * the cache directory. The activity finishes at once when no image can be decoded.
 */
package com.evriza.photocut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nornelin.icokit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen: shows the picked image (extra "bundle" with "path") under a ClipView frame; the
 * image is moved with one finger and zoomed with two. "Use" saves the square inside the frame as
 * faceImage.jpg and returns its directory as "cropImagePath"; "Cancel" and Back return no data.
 */
public class ImageCropActivity extends Activity implements View.OnTouchListener {

    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    // Longest side the picked image is decoded to.
    private static final int MAX_SIDE = 1024;

    private ImageView ivImage;
    private Bitmap bitmap;
    /**
     * Shared transform from bitmap pixels to view coordinates. After fitToFrame only
     * post-operations are applied, so pans and zooms add up.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Last pointer position; each drag move applies the difference from it.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loopin_activity_image_crop);
        ivImage = (ImageView) findViewById(R.id.ico_iv_crop_image);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle or path gives null here, as does a file that cannot be decoded.
        bitmap = decode(bundle == null ? null : bundle.getString("path"));
        if (bitmap == null) {
            finish();
            return;
        }
        ivImage.setImageBitmap(bitmap);
        ivImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Before layout the width is 0, which would make the frame side negative, so the
                // fit waits for a real size. Removing the listener keeps later layouts from
                // resetting the user's pan and zoom.
                if (ivImage.getWidth() > 0) {
                    ivImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    fitToFrame();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the focus point keeps the spot between the fingers still.
                // Returning true makes each factor relative to the previous call, so the factors
                // compose.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                ivImage.setImageMatrix(matrix);
                return true;
            }
        });
        findViewById(R.id.ico_clip_view).setOnTouchListener(this);
        findViewById(R.id.ico_btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ico_btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits. For 4000x3000 the check sees 4000, then
        // 2000, then 1000 at sample 4, so about 1000x750 is decoded. Unreadable bounds stay at -1,
        // so the sample stays 1 and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The frame ClipView draws, in view coordinates. */
    private RectF frame() {
        // Square frame, inset by the border on the left and right and centred vertically. A
        // 1080x1920 view with a border of 40 gives side 1000 and top 460.
        float side = ivImage.getWidth() - ClipView.BORDERDISTANCE * 2;
        float top = (ivImage.getHeight() - side) / 2;
        return new RectF(ClipView.BORDERDISTANCE, top, ClipView.BORDERDISTANCE + side, top + side);
    }

    /** Scales the image to cover the frame and centres it there. */
    private void fitToFrame() {
        RectF frame = frame();
        // The larger ratio makes the image cover the frame on both axes. A 1000x750 bitmap in a
        // 1000 frame gives max(1.0, 1.333) = 1.333, so the image shows at 1333x1000 with the
        // centres aligned.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
                frame.centerY() - bitmap.getHeight() * scale / 2);
        ivImage.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the detector first so it can see a second finger. Single-pointer
        // moves are ignored while a pinch is in progress, and returning true keeps the rest of the
        // gesture coming.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            ivImage.setImageMatrix(matrix);
            lastX = event.getX();
            lastY = event.getY();
        }
        return true;
    }

    private void saveCrop() {
        // The frame in the image's own pixels, kept inside the image.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF rect = frame();
        inverse.mapRect(rect);
        // Capping side by the bitmap's shorter edge and clamping left and top keep the crop inside
        // the bitmap. In the fit above, the frame maps to 750x750 at (125, 0). If the view is
        // zoomed out so the frame maps to 900x900, side becomes 750.
        int side = (int) Math.min(Math.min(rect.width(), rect.height()),
                Math.min(bitmap.getWidth(), bitmap.getHeight()));
        int left = (int) Math.max(0, Math.min(rect.left, bitmap.getWidth() - side));
        int top = (int) Math.max(0, Math.min(rect.top, bitmap.getHeight() - side));
        Bitmap crop = Bitmap.createBitmap(bitmap, left, top, side, side);
        File dir = getCacheDir();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, IMAGE_FILE_NAME));
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent data = new Intent();
        // The extra is the cache directory, not the file. The crop inside it is always
        // faceImage.jpg, and each save overwrites it.
        data.putExtra("cropImagePath", dir.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
