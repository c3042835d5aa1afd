/*
 * Shows the app's saved JPEG images in a two-column grid, newest first. onCreate sets up the
 * toolbar and starts a background task. The task shows a blocking progress dialog, fills its own
 * list off the main thread, then copies that list into the static allPhotosList, builds the
 * adapter and picks between the grid and the empty view. Tapping an image goes through the adapter
 * to creationViewerActivity, which opens DoneActivity with that image and shows an interstitial.
 * The static selected_photo_pos_list is shared with MyWorkDoneAdapter, and back always returns to
 * MainActivity and finishes this screen.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.callelin.eye.color.lens.changer.photoeditor.adapter.MyWorkDoneAdapter;
import com.callelin.eye.color.lens.changer.photoeditor.utils.AdsUtility;
import com.callelin.eye.color.lens.changer.photoeditor.utils.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class WorkDoneActivity extends AppCompatActivity {
    private LinearLayout adsview;
    /**
     * Index of the image last opened through creationViewerActivity; only that method writes it.
     */
    private int positionAdapterItem;
    /**
     * onBackPressed clears the shared selection list only when this is 1.
     */
    private int mState = 0;
    private RecyclerView recyclerView;
    private Toolbar myworkToolbar;
    private final String TAG = WorkDoneActivity.class.getSimpleName();
    private RelativeLayout rlNoPhotoView;
    /**
     * Recreated on every onCreate and filled when the background scan finishes. The adapter
     * receives this same list object, not a copy.
     */
    public static ArrayList<String> allPhotosList ;
    /**
     * Shared with MyWorkDoneAdapter: while it is empty an image tap opens the viewer, otherwise
     * the tap appends its position here. Being static, it outlives this activity instance until
     * something clears it.
     */
    public static final ArrayList<Integer> selected_photo_pos_list = new ArrayList<>();
    private InterstitialAd interstitialAd;
    /**
     * Kept so onDestroy can cancel the scan and dismiss its dialog.
     */
    private getAllPhotosFromGallery scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workdone);
        // Keeps the screen on only while the activity is in front; onStop clears the flag and
        // onRestart sets it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initializedView();
        addClicklistener();
        adsview = findViewById(R.id.adsview);
        AdsUtility.admobBannerCall(this, adsview);
        AdsUtility.InterstitialAdmob(this);
    }


    private void initializedView() {

        recyclerView = findViewById(R.id.recyclerview);
        myworkToolbar = findViewById(R.id.myworkdoneToolbar);
        rlNoPhotoView = findViewById(R.id.rlNoPhoto);


        myworkToolbar.setTitle("My Work");
        myworkToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        myworkToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(myworkToolbar);
        // The field is static, so a fresh list replaces whatever an earlier instance of this
        // screen left behind.
        allPhotosList = new ArrayList<>();
        allPhotosList.clear();
        // The folder scan runs off the main thread into its own list. The list is handed to
        // allPhotosList and the adapter only in onPostExecute.
        scanTask = new getAllPhotosFromGallery();
        scanTask.execute();
    }

    private void addClicklistener() {
        myworkToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void getAllPhotos(ArrayList<String> photos){

            // The app name string is appended straight onto Global.appFolder; no separator is
            // added here.
            File file = new File(Global.appFolder+ getResources().getString(R.string.app_name));

            // listFiles returns null when the path is missing or is not a directory; the check
            // below then leaves photos empty.
            File listfile[] = file.listFiles();

        if(listfile !=null){
            // Oldest first, so the reversal below puts the newest first.
            Arrays.sort(listfile, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (int i = 0; i < listfile.length; i++)
            {
              // Only regular files ending in lowercase ".jpg" or ".jpeg" are kept; the match is
              // case-sensitive, so "a.jpg" is listed but "A.JPG" is skipped.
              if((listfile[i].isFile() && (listfile[i].getName().endsWith(".jpg")) )||
                      (listfile[i].isFile() && (listfile[i].getName().endsWith(".jpeg")))){

                  photos.add(listfile[i].getAbsolutePath());
              }
            }
            // Newest saved images first
            Collections.reverse(photos);
        }


    }




    @Override
    public void onBackPressed() {
        if(mState == 1){
            selected_photo_pos_list.clear();
        }

            // Back always starts MainActivity and finishes this screen rather than returning to
            // whatever was below it.
            startActivity(new Intent(WorkDoneActivity.this,MainActivity.class));
        finish();

    }



    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();

    }


    /**
     * The position indexes allPhotosList, the same list object the adapter shows, so a grid index
     * maps straight to its path; an empty list does nothing. DoneActivity gets the absolute path
     * as "img_path", the index as "id" and "isFromMain" as true.
     */
    public void creationViewerActivity(int positionAdapterItem) {
        if (allPhotosList.size() > 0) {
            this.positionAdapterItem = positionAdapterItem;
            Intent intent = new Intent(WorkDoneActivity.this, DoneActivity.class);
            intent.putExtra("img_path", allPhotosList.get(positionAdapterItem));
            intent.putExtra("id", positionAdapterItem);
            intent.putExtra("isFromMain", true);
            startActivity(intent);
            AdsUtility.showIntestitialAds();
        }
    }

    @Override
    protected void onDestroy() {
        // A scan still running belongs to this screen: its result and its dialog go with it.
        scanTask.cancel(false);
        scanTask.mProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs the folder scan: onPreExecute on the main thread, doInBackground on a worker, then
     * onPostExecute back on the main thread.
     */
    public class getAllPhotosFromGallery extends AsyncTask<Void,Void,Void>{

        /**
         * Created in onPreExecute, so it is set before onPostExecute or onDestroy read it.
         */
        ProgressDialog mProgressDialog;
        /**
         * Written only by the worker; the main thread reads it in onPostExecute, after
         * doInBackground has returned.
         */
        final ArrayList<String> photos = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
              getAllPhotos(photos);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A task cancelled in onDestroy gets onCancelled instead of this method, so a
            // cancelled scan never touches the views.
            allPhotosList.addAll(photos);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

            MyWorkDoneAdapter adapter = new MyWorkDoneAdapter(WorkDoneActivity.this, allPhotosList);
            recyclerView.setLayoutManager(new GridLayoutManager(WorkDoneActivity.this, 2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setVisibility(View.VISIBLE);
            // Empty result: show the empty view and hide the grid, but only when the empty view is
            // still hidden.
            if (allPhotosList.size() == 0 && rlNoPhotoView.getVisibility() == View.GONE) {
                rlNoPhotoView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // Non-empty result: hide the empty view and attach the adapter; an empty result never
            // gets an adapter.
            if (allPhotosList.size() > 0) {
                if (rlNoPhotoView.getVisibility() == View.VISIBLE) {
                    rlNoPhotoView.setVisibility(View.GONE);
                }
                recyclerView.setAdapter(adapter);

            }


             super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(WorkDoneActivity.this);
            mProgressDialog.setTitle("Please wait");
            mProgressDialog.setMessage("Preparing for Images");
            // Not cancelable, so back or an outside touch cannot close it; only onPostExecute or
            // onDestroy do.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            super.onPreExecute();
        }
    }


}
