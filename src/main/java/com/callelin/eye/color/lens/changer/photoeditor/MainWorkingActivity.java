/*
 * Drives the eye-colour editing flow: it first shows a bundled sample photo with default eye
 * positions in an EditingFragment, then, when an activity result comes back OK (other than request
 * code 6), decodes the chosen image and shows it in a FaceDetectorView. The first Next button
 * reads the detected eye centres and distance from that view to build two EyeView panels. The
 * second Next button turns their masks and positions into a new EditingFragment. getSavedImage
 * rebuilds a fragment from per-image SavedImageInfo files, using getEyeMask for the masks. The eye
 * coordinate fields and the static tempBitmap carry state between these steps, so showEyeView and
 * adjustEyeView depend on values set earlier.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.callelin.eye.color.lens.changer.photoeditor.ui.MainScreenActivity;
import com.callelin.eye.color.lens.changer.photoeditor.utils.CPointF;
import com.callelin.eye.color.lens.changer.photoeditor.utils.EyeView;
import com.callelin.eye.color.lens.changer.photoeditor.utils.FaceDetectorView;
import com.callelin.eye.color.lens.changer.photoeditor.utils.LoadImage;
import com.callelin.eye.color.lens.changer.photoeditor.utils.SavedImageInfo;
import com.callelin.eye.color.lens.changer.photoeditor.widgets.Image;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Objects;

public class MainWorkingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * SharedPreferences key for the saved image URIs, joined by FIRST_TOKEN; getSavedImage splits
     * the stored string on it and picks one URI by index.
     */
    public static final String URI_PATH = "uri_path";
    public static final String FIRST_TOKEN = "!";
    public static final String RESULT_SCREEN_FRAGMENT_TAG = "result_screen_fragment_tag";

    /**
     * Request codes that activityResult uses to route picker results: gallery and camera results
     * go to the cropper, social results are decoded directly.
     */
    public static final int FETCH_FROM_GALLERY = 1;
    public static final int FETCH_FROM_CAMERA = 2;
    public static final int FETCH_FROM_SOCIAL = 3;

    /**
     * Preference keys set to 1 the first time the face detection view and the eye view are shown;
     * they are only written in this class.
     */
    static String first_dector_view = "first_dector_view";
    static String first_eye_view = "first_eye_view";

    SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPref;

    EditingFragment resultFragment;

    FaceDetectorView view;
    public Bitmap fetchedPhoto;

    Uri tempUri;
    /**
     * Static, so it is shared by every instance of this activity; it holds the latest decoded
     * photo until s_next copies it into fetchedPhoto.
     */
    static Bitmap tempBitmap;

    int width, height;

    Button firstNext, secondNext;
    FrameLayout facedetectionview, eyedetectionview, framefragment;

    public EyeView lefteyeView;
    public EyeView righteyeview;

    LinearLayout leftEyeLinear;
    LinearLayout rightEyeLinear;
    RelativeLayout faceDetectionRelative;
    Image photo;

    // Default eye positions on the sample image
    float leftx = 213;
    /**
     * Overwritten by getSavedImage with saved offset plus centre; with these defaults showEyeView
     * uses an eye distance of 372 - 213 = 159.
     */
    float rightx = 372;
    float lefty = 390;
    float righty = 387;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InitializedView();
        initializedOther();
        addClicklistener();

        // When the previous screen left an Intent, its data URI goes straight to the cropper,
        // whose result arrives in onActivityResult.
        if (MainScreenActivity.myData != null) {
            tempUri = MainScreenActivity.myData.getData();
            CropImage.activity(tempUri).setFixAspectRatio(false).start(this);
        }
    }

    private void addClicklistener() {
        firstNext.setOnClickListener(this);
        secondNext.setOnClickListener(this);
    }

    private void InitializedView() {
        mSharedPref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        mEditor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen size sizes every view: the face view gets 80% of the height and each eye panel
        // half of that, e.g. a 1920 px screen gives 1536 and 768.
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        facedetectionview = findViewById(R.id.facedetectionview);
        eyedetectionview = findViewById(R.id.eyedetectionview);
        faceDetectionRelative = findViewById(R.id.face_detection_view);
        leftEyeLinear = findViewById(R.id.left_eye);
        rightEyeLinear = findViewById(R.id.right_eye);
        firstNext = findViewById(R.id.f_next);
        secondNext = findViewById(R.id.s_next);
        framefragment = findViewById(R.id.framefragment);
    }

    private void initializedOther(){
        framefragment.setVisibility(View.VISIBLE);
        // Masks are scaled to 27x23 and 27x22 without filtering and handed to the fragment with
        // the default eye positions.
        Bitmap leftEyeMask = BitmapFactory.decodeResource(getResources(), R.drawable.left_eye_mask);
        leftEyeMask = Bitmap.createScaledBitmap(leftEyeMask, 27, 23, false);
        Bitmap rightEyeMask = BitmapFactory.decodeResource(getResources(), R.drawable.right_eye_mask);
        rightEyeMask = Bitmap.createScaledBitmap(rightEyeMask, 27, 22, false);

        fetchedPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.imageexample);
        // The sample is fixed at 600x875 and also kept in tempBitmap, so s_next has a bitmap even
        // when no photo was picked.
        fetchedPhoto = Bitmap.createScaledBitmap(fetchedPhoto, 600, 875, false);
        tempBitmap = fetchedPhoto;

        resultFragment = new EditingFragment(this, width, height);
        resultFragment.setLeftEye(leftEyeMask, leftx, lefty);
        resultFragment.setRightEye(rightEyeMask, rightx, righty);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framefragment, resultFragment, RESULT_SCREEN_FRAGMENT_TAG).addToBackStack(null).commit();
    }

    /**
     * Builds both eye panels from fetchedPhoto and the stored eye coordinates, using rightx -
     * leftx as the eye distance for both; clearing each container first keeps repeated calls from
     * stacking views.
     */
    void showEyeView() {
        facedetectionview.setVisibility(View.INVISIBLE);
        eyedetectionview.setVisibility(View.VISIBLE);

        lefteyeView = new EyeView(this, width, (int) (height * 0.8f * 0.5f), fetchedPhoto);
        lefteyeView.setCx(leftx);
        lefteyeView.setCy(lefty);
        lefteyeView.setEyeDistance(rightx - leftx);
        lefteyeView.setBitmaps();

        if (leftEyeLinear.getChildCount() > 0) {
            leftEyeLinear.removeAllViews();
        }
        leftEyeLinear.addView(lefteyeView);
        righteyeview = new EyeView(this, width, (int) (height * 0.8f * 0.5f), fetchedPhoto);
        righteyeview.setCx(rightx);
        righteyeview.setCy(righty);
        righteyeview.setEyeDistance(rightx - leftx);
        righteyeview.setBitmaps();
        if (rightEyeLinear.getChildCount() > 0) {
            rightEyeLinear.removeAllViews();
        }
        rightEyeLinear.addView(righteyeview);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act; a crop result replaces tempUri with the cropped file and decodes it
        // through getPhoto into tempBitmap.
        if (resultCode == RESULT_OK) {

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {

                    tempUri = result.getUri();
                    tempBitmap = getPhoto(tempUri);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
            }

            // Request code 6 stops here, before any view is changed.
            if (requestCode == 6) {
                return;
            }

            Log.d("Test", "!6");

            // Hides the fragment container and shows the face detection screen; tempBitmap must
            // already hold a photo, here either the sample or the crop just decoded.
            framefragment.setVisibility(View.GONE);
            facedetectionview.setVisibility(View.VISIBLE);

            if (mSharedPref.getInt(first_dector_view, 0) == 0) {
                mEditor.putInt(first_dector_view, 1);
                mEditor.commit();
            }

            // The Image wraps tempBitmap at full width and 80% of the height; if the
            // FaceDetectorView constructor throws, the container keeps its previous child.
            photo = new Image(MainWorkingActivity.this, width, (int) (height * 0.8f), tempBitmap);

            try {
                view = new FaceDetectorView(MainWorkingActivity.this, width, (int) (height * 0.8f), photo);
                if (faceDetectionRelative.getChildCount() > 0) {
                    faceDetectionRelative.removeAllViews();
                }
                faceDetectionRelative.addView(view);

            } catch (Exception e) {

            }

        }

    }

    /**
     * Routes picker results: gallery sends its data URI to the cropper, camera crops tempUri,
     * which must have been set before the camera was launched, and social decodes the URI with no
     * crop step. A cancelled result (code 0) with request code 6 returns at once.
     */
    protected void activityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0 && requestCode == 6) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == FETCH_FROM_GALLERY) {

                if (data != null) {
                    tempUri = data.getData();
                    CropImage.activity(tempUri).setFixAspectRatio(false).start(this);
                }

            } else if (requestCode == FETCH_FROM_CAMERA) {
                if (tempUri != null) {
                    CropImage.activity(tempUri).setFixAspectRatio(false).start(this);
                }

            } else if (requestCode == FETCH_FROM_SOCIAL && data != null) {

                Uri imageUri = data.getData();
                tempUri = data.getData();
                if (imageUri != null) {
                    tempBitmap = getPhoto(imageUri);
                }

            } else if (requestCode == FETCH_FROM_SOCIAL || requestCode == 6) {
                Log.d("Test", "6");
            }
        }
    }

    /**
     * Two passes: inJustDecodeBounds reads only the dimensions, then the longer side is scaled to
     * fit the screen width. For a 3000x4000 image on a 1080 px screen, bh is longer, scale = 1080
     * / 4000 = 0.27 and the target is 810x1080; images already smaller keep scale 1.
     */
    Bitmap getPhoto(Uri imageUri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        int bw = options.outWidth;
        int bh = options.outHeight;

        try {
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = getContentResolver().openInputStream(imageUri);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float scale = 1.0f;
        // Both branches compare against width, so a tall image is limited by screen width, not
        // height.
        if (bw < bh) {
            if (bh > width * 1.0f) {
                scale = width * 1.0f / (bh * 1.0f);
            }
        } else {
            if (bw > width * 1.0f) {
                scale = width * 1.0f / (bw * 1.0f);
            }
        }

        // Decoding is delegated to LoadImage with the target size computed above.
        return LoadImage.decodeSampledBitmapFromResource(MainWorkingActivity.this, imageUri, (int) (bw * scale), (int) (bh * scale));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fetchedPhoto is recycled only if it is not already recycled, so a second destroy path
        // cannot recycle it twice.
        if (fetchedPhoto != null) {
            if (!fetchedPhoto.isRecycled()) {
                fetchedPhoto.recycle();
            }
        }

        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly instead of popping the fragment back stack.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The eye panels are built from the face detector's original bitmap, eye centres and
            // first eye distance; if no face view exists yet, the resulting exception is caught
            // and the panels stay as they were.
            case R.id.f_next:
                facedetectionview.setVisibility(View.INVISIBLE);
                eyedetectionview.setVisibility(View.VISIBLE);

                if (mSharedPref.getInt(first_eye_view, 0) == 0) {
                    mEditor.putInt(first_eye_view, 1);
                    mEditor.commit();
                }

                try {
                    lefteyeView = new EyeView(MainWorkingActivity.this, width, (int) (height * 0.8f * 0.5f), MainWorkingActivity.this.view.faceDetection.image.getOriginalBitmap());
                    lefteyeView.setCx(MainWorkingActivity.this.view.faceDetection.getLeftCx());
                    lefteyeView.setCy(MainWorkingActivity.this.view.faceDetection.getLeftCy());
                    lefteyeView.setEyeDistance(MainWorkingActivity.this.view.faceDetection.getEye_distance()[0]);
                    lefteyeView.setBitmaps();

                    if (leftEyeLinear.getChildCount() > 0) {
                        leftEyeLinear.removeAllViews();
                    }
                    leftEyeLinear.addView(lefteyeView);
                    righteyeview = new EyeView(MainWorkingActivity.this, width, (int) (height * 0.8f * 0.5f), MainWorkingActivity.this.view.faceDetection.image.getOriginalBitmap());
                    righteyeview.setCx(MainWorkingActivity.this.view.faceDetection.getRightCx());
                    righteyeview.setCy(MainWorkingActivity.this.view.faceDetection.getRightCy());
                    righteyeview.setEyeDistance(MainWorkingActivity.this.view.faceDetection.getEye_distance()[0]);
                    righteyeview.setBitmaps();

                    if (rightEyeLinear.getChildCount() > 0) {
                        rightEyeLinear.removeAllViews();
                    }

                    rightEyeLinear.addView(righteyeview);


                } catch (Exception e) {

                }

                break;
            case R.id.s_next:

                // The photo chosen during detection becomes fetchedPhoto, which showEyeView later
                // uses if the panels are rebuilt.
                if (tempBitmap != null) {
                    fetchedPhoto = tempBitmap;
                }

                System.gc();

                try {
                    // The old fragment is removed and a new one gets the image URI; eye positions
                    // are the panel's image offset plus its centre, the same sum getSavedImage
                    // reads back from disk.
                    getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
                    resultFragment = new EditingFragment(MainWorkingActivity.this, width, height);
                    resultFragment.imageUri = tempUri;
                    eyedetectionview.setVisibility(View.INVISIBLE);
                    framefragment.setVisibility(View.VISIBLE);

                    resultFragment.setLeftEye(lefteyeView.getEyeMask(), (lefteyeView.imageCx + lefteyeView.getCx()), (lefteyeView.imageCy + lefteyeView.getCy()));
                    resultFragment.setRightEye(righteyeview.getEyeMask(), (righteyeview.imageCx + righteyeview.getCx()), (righteyeview.imageCy + righteyeview.getCy()));
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.framefragment, resultFragment, RESULT_SCREEN_FRAGMENT_TAG).addToBackStack(null).commit();
                    // saveObjects runs right after the replace is committed, with the URI and both
                    // eyes already set.
                    resultFragment.saveObjects();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Once the result fragment exists, the detector's bitmaps are released; both null
                // checks cover the case where no face view was ever built.
                if (MainWorkingActivity.this.view != null) {
                    if (MainWorkingActivity.this.view.faceDetection != null) {
                        MainWorkingActivity.this.view.faceDetection.removeBitmaps();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns from the result screen to the eye panels and rebuilds them only when one is empty,
     * as after getSavedImage cleared them, so the rebuild uses the coordinates it loaded.
     */
    void adjustEyeView() {
        eyedetectionview.setVisibility(View.VISIBLE);
        framefragment.setVisibility(View.INVISIBLE);
        if (leftEyeLinear.getChildCount() < 1 || rightEyeLinear.getChildCount() < 1) {
            showEyeView();
        }
    }

    void getSavedImage(int index) {
        leftEyeLinear.removeAllViews();
        rightEyeLinear.removeAllViews();
        String[] uris = mSharedPref.getString(URI_PATH, "").split(FIRST_TOKEN);
        String namePrefix = uris[index].replace(File.separator, "");

        SavedImageInfo left = null;
        // A missing or unreadable "<namePrefix>left.txt" leaves left null; the image is then not
        // opened.
        try {
            ObjectInputStream is = new ObjectInputStream(openFileInput(namePrefix + "left.txt"));
            left = (SavedImageInfo) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same rule as for the left file: if either object is missing, the method returns before
        // anything but the cleared panels has changed.
        SavedImageInfo right = null;
        try {
            ObjectInputStream is = new ObjectInputStream(openFileInput(namePrefix + "right.txt"));
            right = (SavedImageInfo) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (left == null || right == null) {
            return;
        }
        // The photo is decoded again from its saved URI at screen-fitted size through getPhoto.
        fetchedPhoto = getPhoto(Uri.parse(uris[index]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Stored positions are rebuilt as image offset plus eye centre, matching the sums
            // passed to setLeftEye and setRightEye in s_next.
            leftx = Objects.requireNonNull(left).imageCx + left.cX;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rightx = Objects.requireNonNull(right).imageCx + right.cX;
        }
        lefty = left.imageCy + left.cY;
        righty = right.imageCy + right.cY;

        resultFragment = new EditingFragment(MainWorkingActivity.this, width, height);
        resultFragment.imageUri = Uri.parse(uris[index]);
        // Each mask is redrawn from the saved radius, four outline points, outline bitmap size and
        // eye centre.
        Bitmap leftEyeMask = getEyeMask(left.radius, left.getPointF1(), left.getPointF2(), left.getPointF3(), left.getPointF4(), left.bitmapWidth, left.bitmapHeight, left.cX, left.cY);
        resultFragment.setLeftEye(leftEyeMask, leftx, lefty);
        Bitmap rightEyeMask = getEyeMask(right.radius, right.getPointF1(), right.getPointF2(), right.getPointF3(), right.getPointF4(), right.bitmapWidth, right.bitmapHeight, right.cX, right.cY);
        resultFragment.setRightEye(rightEyeMask, rightx, righty);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framefragment, resultFragment, RESULT_SCREEN_FRAGMENT_TAG).addToBackStack(null).commit();
    }


    /**
     * Draws the eye outline filled black on a bitwidth x bitheight canvas, then draws it with
     * SRC_IN over a green disk of diameter 2 * radius, so only outline pixels inside the disk
     * survive. The outline is shifted by (radius - cX, radius - cY) so (cX, cY) lands on the disk
     * centre: radius 20 gives a 40x40 mask, and cX = 100, cY = 80 draws the outline at (-20, 0) -
     * wait, at (20 - 100, 20 - 80) = (-80, -60). radius must be at least 0.5, or the mask size is
     * zero and createBitmap throws.
     */
    public static Bitmap getEyeMask(float radius, CPointF pointF1, CPointF pointF2, CPointF pointF3, CPointF pointF4, int bitwidth, int bitheight, float cX, float cY) {
        Bitmap outline = Bitmap.createBitmap(bitwidth, bitheight, Bitmap.Config.ARGB_8888);
        Canvas outlineCanvas = new Canvas(outline);
        Bitmap mask = Bitmap.createBitmap((int) (2 * radius), (int) (2 * radius), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        Paint outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        Paint diskPaint = new Paint();
        diskPaint.setColor(Color.GREEN);

        maskCanvas.drawCircle(0.5f * mask.getWidth(), 0.5f * mask.getHeight(), 0.5f * mask.getWidth(), diskPaint);


        // Eye outline: curved top and bottom edges between the four corner points
        Path path = new Path();
        path.moveTo(pointF1.x, pointF1.y);
        // The top edge bows upward: its control point is 24 px above the average of the first two
        // points, e.g. (10, 50) and (60, 50) give (35, 26).
        path.quadTo((pointF1.x + pointF2.x) / 2, (pointF2.y - 24 + pointF1.y - 24) / 2, pointF2.x, pointF2.y);

        path.lineTo(pointF4.x, pointF4.y);
        // The bottom edge bows the other way, 24 px below the average of points 4 and 3, and the
        // closing line back to point 1 completes the shape.
        path.quadTo((pointF4.x + pointF3.x) / 2, (pointF3.y + 24 + pointF4.y + 24) / 2, pointF3.x, pointF3.y);
        path.lineTo(pointF1.x, pointF1.y);

        outlineCanvas.drawPath(path, outlinePaint);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the outline's colour only where the disk already has alpha, so the returned
        // mask is black inside both shapes and transparent elsewhere.
        maskCanvas.drawBitmap(outline, 0.5f * mask.getWidth() - cX, 0.5f * mask.getHeight() - cY, maskPaint);
        return mask;
    }

}
