package com.callelin.eye.color.lens.changer.photoeditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.callelin.eye.color.lens.changer.photoeditor.MainActivity;
import com.callelin.eye.color.lens.changer.photoeditor.MainWorkingActivity;

/**
 * Opened by the Gallery and Go buttons. Asks the system for an image and hands the picked result
 * to MainWorkingActivity through myData.
 */
public class MainScreenActivity extends AppCompatActivity {
    /**
     * The result Intent of the last pick; MainWorkingActivity reads its data URI.
     */
    public static Intent myData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is already waiting for the pick it asked for.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pick, MainWorkingActivity.FETCH_FROM_GALLERY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainWorkingActivity.FETCH_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            myData = data;
            startActivity(new Intent(this, MainWorkingActivity.class));
        } else {
            // Cancelled: back to the start menu, as the back of the other screens does.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
