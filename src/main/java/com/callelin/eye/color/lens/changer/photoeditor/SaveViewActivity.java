package com.callelin.eye.color.lens.changer.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.callelin.eye.color.lens.changer.photoeditor.utils.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Save screen opened by the editor's OK item. It shows MainWorkingActivity.tempBitmap and writes
 * it as a new .jpg into the app folder, where WorkDoneActivity lists it.
 */
public class SaveViewActivity extends AppCompatActivity {
    ImageView savedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveview);
        savedImage = findViewById(R.id.saved_image);
        savedImage.setImageBitmap(MainWorkingActivity.tempBitmap);
        // Saved once; a recreated screen only shows the image again.
        if (savedInstanceState == null) {
            saveImage(MainWorkingActivity.tempBitmap);
        }
    }

    /**
     * Writes the bitmap as a JPEG named after the current time, tells the media scanner and
     * toasts where it went.
     */
    private void saveImage(Bitmap bitmap) {
        File folder = new File(Global.appFolder + getString(R.string.app_name));
        folder.mkdirs();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        Toast.makeText(this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
    }

    /**
     * Back starts the start menu, as the other screens' back does.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
