/*
 * Shows the app's saved photos in a swipeable pager and lets the user share or delete the one on
 * screen. onCreate copies WorkDoneActivity.allPhotosList into data, which the inline PagerAdapter,
 * the share handler and the delete dialog all read. The field position holds the current page as a
 * 1-based number, so every lookup uses data.get(position - 1). It is set from the launching
 * intent's "id" extra, then kept in step by the page-change listener and by deletions. Back
 * navigation and deleting the last photo both return to WorkDoneActivity and finish this screen.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.callelin.eye.color.lens.changer.photoeditor.adapter.MyWorkDoneAdapter;
import com.callelin.eye.color.lens.changer.photoeditor.utils.AdsUtility;
import com.callelin.eye.color.lens.changer.photoeditor.utils.NetworkUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class DoneActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 1-based index of the photo on screen, equal to the pager's page index plus one. It starts at
     * 1 but is overwritten in initializedView from the intent.
     */
    int position = 1;
    LinearLayout adsview;
    private ImageView instaShare;
    private ImageView fbShare;
    private ImageView moreShare;
    private Toolbar creationdoneToolbar;
    MyWorkDoneAdapter mMyWorkDoneAdapter;
    ViewPager photoviewpager;
    private ImageView whatsappShare;
    /**
     * Paths of the photos shown; the pager, the share buttons and the delete dialog all index into
     * this list.
     */
    ArrayList<String> data;
    /**
     * File last chosen for deletion, kept so the media scan that follows can read its path.
     */
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before initializedView, because attaching mPagerAdapter to the pager makes it
        // call getCount, which reads data.
        getAllPhotos();
        setContentView(R.layout.activity_creationdone);
        if (NetworkUtils.isNetworkAvailable(this)) {
            adsview = findViewById(R.id.adsview);
            adsview.setVisibility(View.VISIBLE);
            AdsUtility.admobBannerCall(this, adsview);
        } else {
            adsview = findViewById(R.id.adsview);
            adsview.setVisibility(View.VISIBLE);
            AdsUtility.admobBannerCall(this, adsview);
        }

        // Prepares an interstitial ad through AdsUtility; deletePhotoDialog later calls
        // showIntestitialAds when the last photo is deleted.
        AdsUtility.InterstitialAdmob(this);
        initializedView();
        addClicklistener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item opens a dialog, yet every item is reported as handled by returning
        // true.
        if (item.getItemId() == R.id.action_delete) {
            deletePhotoDialog();
        }
        return true;
    }

    private void initializedView() {
        creationdoneToolbar = findViewById(R.id.creationdoneToolbar);
        mMyWorkDoneAdapter = new MyWorkDoneAdapter(this, WorkDoneActivity.allPhotosList);
        photoviewpager = findViewById(R.id.photoviewpager);
        fbShare = findViewById(R.id.fbShare);
        whatsappShare = findViewById(R.id.whatsappShare);
        instaShare = findViewById(R.id.instaShare);
        moreShare = findViewById(R.id.moreShare);
        // The "id" extra is the 0-based index of the tapped photo, and a missing extras bundle
        // throws NullPointerException here. Example: id 3 gives position 4, and setCurrentItem(3)
        // opens the fourth photo.
        position = Objects.requireNonNull(getIntent().getExtras()).getInt("id") + 1;
        // Keeps two pages on each side of the current one instantiated, so nearby photos are
        // already loading in Glide before they are swiped to.
        photoviewpager.setOffscreenPageLimit(2);
        photoviewpager.setAdapter(mPagerAdapter);
        photoviewpager.setCurrentItem(position - 1);
        creationdoneToolbar.setTitle("Share Image");
        creationdoneToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        creationdoneToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        // Installed as the action bar after setup so the menu from onCreateOptionsMenu appears on
        // this toolbar.
        setSupportActionBar(creationdoneToolbar);
    }

    private void getAllPhotos() {
        // The element-by-element copy gives this screen its own list, so removing an entry on
        // delete does not shrink the shared static list.
        data = new ArrayList<>();
        for (int i = 0; i < WorkDoneActivity.allPhotosList.size(); i++) {
            data.add(WorkDoneActivity.allPhotosList.get(i));
        }
    }

    private void addClicklistener() {
        fbShare.setOnClickListener(this);
        instaShare.setOnClickListener(this);
        moreShare.setOnClickListener(this);
        whatsappShare.setOnClickListener(this);

        photoviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int pos) {

            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The pager reports a 0-based page, which is converted to the 1-based position the
                // rest of the class uses.
                position = pos + 1;

            }
        });
        creationdoneToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the toolbar arrow through the overridden onBackPressed, so it also
                // reopens WorkDoneActivity.
                DoneActivity.this.onBackPressed();
            }
        });

    }

    private void deletePhotoDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        alert.setTitle("Delete");
        alert.setMessage("Are you sure you want to Delete this Photo?");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The path is read from the current page before anything changes the list.
                String selectedPath = data.get(position - 1);
                file = new File(selectedPath);
                // On failure the list, the pager and position stay untouched, so the user still
                // sees the same photo.
                if (!file.delete()) {
                    Toast.makeText(DoneActivity.this, "The photo could not be deleted.", Toast.LENGTH_LONG).show();
                    return;
                }
                data.remove(position - 1);
                // Setting the adapter again makes the pager rebuild its pages against the shorter
                // list.
                photoviewpager.setAdapter(mPagerAdapter);
                // Moves to the previous photo. Example: with five photos, deleting the third
                // (position 3) leaves position 2, and setCurrentItem(1) shows the photo that was
                // second. Deleting the first photo leaves position 0.
                position--;
                // Zero with an empty list means the only photo was deleted, so the screen returns
                // to WorkDoneActivity and shows the interstitial.
                if (position == 0 && data.size() < 1) {

                    dialog.dismiss();
                    try {
                        Thread.sleep(50);
                        startActivity(new Intent(DoneActivity.this, WorkDoneActivity.class));
                        finish();
                        AdsUtility.showIntestitialAds();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Zero with photos left means the first one was deleted. The photo that followed
                // it is now first, so page 0 is shown.
                if (position == 0) {
                    position = 1;
                }
                photoviewpager.setCurrentItem(position - 1);
                dialog.dismiss();
                // Asks the media scanner to rescan the deleted path, so media indexes drop the
                // photo.
                MediaScannerConnection.scanFile(DoneActivity.this, new String[]
                        {file.getPath()}, new String[]{"image/jpeg"}, null);
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Always returns to WorkDoneActivity instead of the default back behaviour, then finishes this
     * screen.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, WorkDoneActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every button shares the photo on the current page; the switch only chooses which app
        // receives it.
        File myFile = new File(data.get(position - 1));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        switch (view.getId()) {
            case R.id.whatsappShare:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority string must match a FileProvider declared in the manifest,
                        // or getUriForFile throws IllegalArgumentException.
                        Uri photoURI = FileProvider.getUriForFile(DoneActivity.this,
                                "com.callelin.eye.color.lens.changer.photoeditor.provider",
                                myFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        // setPackage restricts the intent to one app. If that app is not
                        // installed, startActivity throws ActivityNotFoundException, which the
                        // catch below turns into a toast.
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    } else {
                        Uri photoURI = Uri.fromFile(new File(data.get(position - 1)));
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                photoURI);
                        shareIntent.setPackage("com.whatsapp");
                        startActivity(shareIntent);
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                }
                break;
            // Same flow as the first button, with a different target package.
            case R.id.instaShare:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri photoURI = FileProvider.getUriForFile(DoneActivity.this,
                                "com.callelin.eye.color.lens.changer.photoeditor.provider",
                                myFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    } else {
                        Uri photoURI = Uri.fromFile(new File(data.get(position - 1)));
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                photoURI);
                        shareIntent.setPackage("com.instagram.android");
                        startActivity(shareIntent);
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                }
                break;
            // No package is set here, so the chooser lets the user pick any app that accepts
            // images.
            case R.id.moreShare:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri photoURI = FileProvider.getUriForFile(DoneActivity.this,
                                "com.callelin.eye.color.lens.changer.photoeditor.provider",
                                myFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(Intent.createChooser(shareIntent, "Share image by..."));
                    } else {
                        Uri photoURI = Uri.fromFile(new File(data.get(position - 1)));
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                photoURI);
                        startActivity(Intent.createChooser(shareIntent, "Share image by..."));
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                }
                break;
            // Same flow as the first button, with its own target package.
            case R.id.fbShare:

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri photoURI = FileProvider.getUriForFile(DoneActivity.this,
                                "com.callelin.eye.color.lens.changer.photoeditor.provider",
                                myFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    } else {
                        Uri photoURI = Uri.fromFile(new File(data.get(position - 1)));
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                photoURI);
                        shareIntent.setPackage("com.facebook.katana");
                        startActivity(shareIntent);
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The field initializer runs at construction, but getCount only reads data once the adapter is
     * attached in initializedView, after getAllPhotos has filled the list.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        public int getCount() {
            return data.size();
        }

        public void destroyItem(View view, int pos, Object object) {
            ((ViewPager) view).removeView((View) object);

        }

        // Inflates one page, tags it with its path and adds it to the pager. The view itself is
        // returned as the page key, which isViewFromObject compares by identity and destroyItem
        // removes.
        public Object instantiateItem(View view, int pos) {

            View v = LayoutInflater.from(DoneActivity.this).inflate(R.layout.photo, null);
            v.setTag(data.get(pos));


            ((ViewPager) view).addView(v);
            ImageViewTouch mImage = v.findViewById(R.id.photo);
            mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // Glide shows the loading drawable as a thumbnail until the full photo is decoded.
            Glide.with(DoneActivity.this).load(data.get(pos))
                    .thumbnail(Glide.with(DoneActivity.this).load(R.drawable.loading))
                    .into(mImage);


            return v;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
}
