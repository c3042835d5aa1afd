/*
 * Shows the eye-editing screen: a ResultView built from the host activity's fetched photo and the
 * two eye bitmaps, a vertical seek bar that sets its opacity, and a two-level lens picker. The
 * picker uses two parallel tables, lensTypeThumb and lensType, built from paired resource arrays.
 * A strip shows the first thumbnail of each category. Tapping one fills a second panel with that
 * category's thumbnails, and tapping one of those passes the matching full lens resource to the
 * ResultView. The host must be a MainWorkingActivity, since setUp, init, onActivityResult and
 * saveObjects cast to it. Eye data may arrive before or after the view exists, because it is
 * cached in fields and replayed in init.
 */
package com.callelin.eye.color.lens.changer.photoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.callelin.eye.color.lens.changer.photoeditor.utils.AdsUtility;
import com.callelin.eye.color.lens.changer.photoeditor.utils.EyeView;
import com.callelin.eye.color.lens.changer.photoeditor.utils.ResultView;
import com.callelin.eye.color.lens.changer.photoeditor.utils.SavedImageInfo;
import com.callelin.eye.color.lens.changer.photoeditor.widgets.VerticalSeekBar;

import java.util.Objects;

/**
 * A fragment that owns the editing view and its lens catalogue. It depends on its host for the
 * photo, the eye views and result handling, so it cannot run under any other activity type.
 */
public class EditingFragment extends Fragment {
    /**
     * Set only by setUp, either from the two-argument constructor or from onAttach. Later code
     * casts it back to MainWorkingActivity.
     */
    Context context;
    /**
     * Both preference handles point at the same private "setting" file. The reader supplies the
     * flag checked in saveObjects.
     */
    SharedPreferences sharedRead;
    SharedPreferences.Editor editor;
    /**
     * Pixel dimensions used to size the seek bar and the ResultView. When the fragment is
     * restored, onAttach sets them to the display's full width and height.
     */
    int width, height;
    /**
     * The eye bitmaps and their centres are kept here so that init can hand them to a freshly
     * built ResultView. Values set before the view exists are not lost.
     */
    Bitmap leftEye, rightEye;
    float leftCenterX, leftCenterY;
    float rightCenterX, rightCenterY;
    /**
     * A single wrap-content params object with margins of 2 and 4 pixels, reused for every
     * thumbnail added to both the category strip and the lens panel.
     */
    LinearLayout.LayoutParams layout;
    View view;
    RelativeLayout relativEditView;
    VerticalSeekBar verticalSeekbar;
    Toolbar eyeeditingtoolbar;
    LinearLayout eyelenc_linear;
    LinearLayout eyelenc;
    LinearLayout eyeLencOption;
    RelativeLayout relative_eyelenc;
    HorizontalScrollView horizontal_eyelenc_option;
    ImageButton backbtn;

    /**
     * Null until init runs, which is why setLeftEye and setRightEye check it before forwarding.
     */
    ResultView resultView;
    int selectedItem = 2;
    int lastitem = 1;
    /**
     * The counter for the category loop in init, held as a field. The loop starts from whatever
     * value this holds and only ever increments it.
     */
    int thumbIndex = 0;

    /**
     * Each lens array below is paired with a thumbnail array of the same length and order. A
     * thumbnail at position i selects the lens at position i of its partner, so adding or removing
     * an entry in one array requires the same change in the other.
     */
    int[] big_lenc = {
            R.drawable.big_1,
            R.drawable.big_2,
            R.drawable.big_3,
            R.drawable.big_4,
    };

    int[] big_lencthumb = {
            R.drawable.big_1t,
            R.drawable.big_2t,
            R.drawable.big_3t,
            R.drawable.big_4t,
    };

    int[] flag_lenc = {
            R.drawable.fb1,
            R.drawable.fb2,
            R.drawable.fb3,
            R.drawable.fb4,
            R.drawable.fb5,
            R.drawable.fb6,
            R.drawable.fb7,
            R.drawable.fb8,
            R.drawable.fb9,
            R.drawable.fb10,
            R.drawable.fb11,
            R.drawable.fb12,
            R.drawable.fb13,
            R.drawable.fb14,
            R.drawable.fb15
    };

    int[] flag_lencthumb = {
            R.drawable.f_1,
            R.drawable.f_2,
            R.drawable.f_3,
            R.drawable.f_4,
            R.drawable.f_5,
            R.drawable.f_6,
            R.drawable.f_7,
            R.drawable.f_8,
            R.drawable.f_9,
            R.drawable.f_10,
            R.drawable.f_11,
            R.drawable.f_12,
            R.drawable.f_13,
            R.drawable.f_14,
            R.drawable.f_15
    };

    int[] cat_lenc = {
            R.drawable.cat_1,
            R.drawable.cat_2,
            R.drawable.cat_3,
            R.drawable.cat_4,
            R.drawable.cat_5,
            R.drawable.cat_6
    };

    int[] cat_lencthumb = {
            R.drawable.cat_1t,
            R.drawable.cat_2t,
            R.drawable.cat_3t,
            R.drawable.cat_4t,
            R.drawable.cat_5t,
            R.drawable.cat_6t
    };

    int[] checks = {
            R.drawable.checks_1,
            R.drawable.checks_2,
            R.drawable.checks_3,
            R.drawable.checks_4,
            R.drawable.checks_5,
            R.drawable.checks_6,
            R.drawable.checks_7,
            R.drawable.checks_8
    };

    int[] checksthumb = {
            R.drawable.checks_1t,
            R.drawable.checks_2t,
            R.drawable.checks_3t,
            R.drawable.checks_4t,
            R.drawable.checks_5t,
            R.drawable.checks_6t,
            R.drawable.checks_7t,
            R.drawable.checks_8t
    };

    int[] circle_lenc = {
            R.drawable.circle_1,
            R.drawable.circle_2,
            R.drawable.circle_3,
            R.drawable.circle_4,
            R.drawable.circle_5
    };

    int[] circle_lencthumb = {
            R.drawable.circle_1t,
            R.drawable.circle_2t,
            R.drawable.circle_3t,
            R.drawable.circle_4t,
            R.drawable.circle_5t
    };

    int[] fireworks = {
            R.drawable.fireworks_1,
            R.drawable.fireworks_2,
            R.drawable.fireworks_3,
            R.drawable.fireworks_4,
            R.drawable.fireworks_5,
            R.drawable.fireworks_6,
            R.drawable.fireworks_7,
            R.drawable.fireworks_8,
            R.drawable.fireworks_9,
            R.drawable.fireworks_10
    };

    int[] fireworksthumb = {
            R.drawable.fireworks_1t,
            R.drawable.fireworks_2t,
            R.drawable.fireworks_3t,
            R.drawable.fireworks_4t,
            R.drawable.fireworks_5t,
            R.drawable.fireworks_6t,
            R.drawable.fireworks_7t,
            R.drawable.fireworks_8t,
            R.drawable.fireworks_9t,
            R.drawable.fireworks_10t
    };

    int[] glow_lenc = {
            R.drawable.glow_1,
            R.drawable.glow_2,
            R.drawable.glow_3,
            R.drawable.glow_4
    };

    int[] glow_lencthumb = {
            R.drawable.glow_1t,
            R.drawable.glow_2t,
            R.drawable.glow_3t,
            R.drawable.glow_4t
    };

    int[] skin_lenc = {
            R.drawable.skin_1,
            R.drawable.skin_2,
            R.drawable.skin_3,
            R.drawable.skin_4
    };

    int[] skin_lencthumb = {
            R.drawable.skin_1t,
            R.drawable.skin_2t,
            R.drawable.skin_3t,
            R.drawable.skin_4t
    };

    int[] sun_lenc = {
            R.drawable.sun_1,
            R.drawable.sun_2,
            R.drawable.sun_3,
            R.drawable.sun_4,
            R.drawable.sun_5,
            R.drawable.sun_6,
            R.drawable.sun_7
    };

    int[] sun_lencthumb = {
            R.drawable.sun_1t,
            R.drawable.sun_2t,
            R.drawable.sun_3t,
            R.drawable.sun_4t,
            R.drawable.sun_5t,
            R.drawable.sun_6t,
            R.drawable.sun_7t
    };

    int[] sunray_lenc = {
            R.drawable.sunray_1,
            R.drawable.sunray_2,
            R.drawable.sunray_3,
            R.drawable.sunray_4,
            R.drawable.sunray_5,
            R.drawable.sunray_6,
            R.drawable.sunray_7,
            R.drawable.sunray_8,
            R.drawable.sunray_9,
            R.drawable.sunray_10
    };

    int[] sunray_lencthumb = {
            R.drawable.sunray_1t,
            R.drawable.sunray_2t,
            R.drawable.sunray_3t,
            R.drawable.sunray_4t,
            R.drawable.sunray_5t,
            R.drawable.sunray_6t,
            R.drawable.sunray_7t,
            R.drawable.sunray_8t,
            R.drawable.sunray_9t,
            R.drawable.sunray_10t
    };

    int[] thunder_lenc = {
            R.drawable.thunder_1,
            R.drawable.thunder_2,
            R.drawable.thunder_3,
            R.drawable.thunder_4,
            R.drawable.thunder_5,
            R.drawable.thunder_6,
            R.drawable.thunder_7
    };

    int[] thunder_lencthumb = {
            R.drawable.thunder_1t,
            R.drawable.thunder_2t,
            R.drawable.thunder_3t,
            R.drawable.thunder_4t,
            R.drawable.thunder_5t,
            R.drawable.thunder_6t,
            R.drawable.thunder_7t
    };

    int[] cartoon_lenc = {
            R.drawable.cartoon_1,
            R.drawable.cartoon_2,
            R.drawable.cartoon_3,
            R.drawable.cartoon_4,
            R.drawable.cartoon_5,
            R.drawable.cartoon_6,
            R.drawable.cartoon_7,
            R.drawable.cartoon_7
    };

    int[] cartoon_lencthumb = {
            R.drawable.cartoon_1t,
            R.drawable.cartoon_2t,
            R.drawable.cartoon_3t,
            R.drawable.cartoon_4t,
            R.drawable.cartoon_5t,
            R.drawable.cartoon_6t,
            R.drawable.cartoon_7t,
            R.drawable.cartoon_7t
    };

    int[] disco_lenc = {
            R.drawable.disco_1,
            R.drawable.disco_2,
            R.drawable.disco_3,
            R.drawable.disco_4,
            R.drawable.disco_5,
            R.drawable.disco_6
    };

    int[] disco_lencthumb = {
            R.drawable.disco_1t,
            R.drawable.disco_2t,
            R.drawable.disco_3t,
            R.drawable.disco_4t,
            R.drawable.disco_5t,
            R.drawable.disco_6t
    };

    int[] dream_lenc = {
            R.drawable.dream_1,
            R.drawable.dream_2,
            R.drawable.dream_3,
            R.drawable.dream_4,
            R.drawable.dream_5,
            R.drawable.dream_6
    };

    int[] dream_lencthumb = {
            R.drawable.dream_1t,
            R.drawable.dream_2t,
            R.drawable.dream_3t,
            R.drawable.dream_4t,
            R.drawable.dream_5t,
            R.drawable.dream_6t
    };

    int[] flower = {
            R.drawable.flower_1,
            R.drawable.flower_2,
            R.drawable.flower_3,
            R.drawable.flower_4,
            R.drawable.flower_5,
            R.drawable.flower_6,
            R.drawable.flower_7,
            R.drawable.flower_8,
            R.drawable.flower_9,
            R.drawable.flower_10
    };

    int[] flowerthumb = {
            R.drawable.flower_1t,
            R.drawable.flower_2t,
            R.drawable.flower_3t,
            R.drawable.flower_4t,
            R.drawable.flower_5t,
            R.drawable.flower_6t,
            R.drawable.flower_7t,
            R.drawable.flower_8t,
            R.drawable.flower_9t,
            R.drawable.flower_10t
    };

    int[] flower2_lenc = {
            R.drawable.flower2_1,
            R.drawable.flower2_2,
            R.drawable.flower2_3,
            R.drawable.flower2_4,
            R.drawable.flower2_5,
            R.drawable.flower2_6
    };

    int[] flower2_lencthumb = {
            R.drawable.flower2_1t,
            R.drawable.flower2_2t,
            R.drawable.flower2_3t,
            R.drawable.flower2_4t,
            R.drawable.flower2_5t,
            R.drawable.flower2_6t
    };

    int[] furr_lenc = {
            R.drawable.furr_1,
            R.drawable.furr_2,
            R.drawable.furr_3,
            R.drawable.furr_4,
            R.drawable.furr_5,
            R.drawable.furr_6,
            R.drawable.furr_5,
            R.drawable.furr_6
    };

    int[] furr_lencthumb = {
            R.drawable.furr_1t,
            R.drawable.furr_2t,
            R.drawable.furr_3t,
            R.drawable.furr_4t,
            R.drawable.furr_5t,
            R.drawable.furr_6t,
            R.drawable.furr_5t,
            R.drawable.furr_6t
    };

    int[] lizard_lenc = {
            R.drawable.lizard_1,
            R.drawable.lizard_2,
            R.drawable.lizard_3
    };

    int[] lizard_lencthumb = {
            R.drawable.lizard_1t,
            R.drawable.lizard_2t,
            R.drawable.lizard_3t
    };

    int[] mist_lenc = {
            R.drawable.mist_1,
            R.drawable.mist_2,
            R.drawable.mist_3,
            R.drawable.mist_4,
            R.drawable.mist_5,
            R.drawable.mist_6,
            R.drawable.mist_7
    };

    int[] mist_lencthumb = {
            R.drawable.mist_1t,
            R.drawable.mist_2t,
            R.drawable.mist_3t,
            R.drawable.mist_4t,
            R.drawable.mist_5t,
            R.drawable.mist_6t,
            R.drawable.mist_7t
    };

    int[] spikes_lenc = {
            R.drawable.spikes_1,
            R.drawable.spikes_2,
            R.drawable.spikes_3,
            R.drawable.spikes_4,
            R.drawable.spikes_5,
            R.drawable.spikes_6,
            R.drawable.spikes_7,
            R.drawable.spikes_8
    };

    int[] spikes_lencthumb = {
            R.drawable.spikes_1t,
            R.drawable.spikes_2t,
            R.drawable.spikes_3t,
            R.drawable.spikes_4t,
            R.drawable.spikes_5t,
            R.drawable.spikes_6t,
            R.drawable.spikes_7t,
            R.drawable.spikes_8t
    };

    int[] smooth_lenc = {
            R.drawable.smooth_1,
            R.drawable.smooth_2,
            R.drawable.smooth_3,
            R.drawable.smooth_4,
            R.drawable.smooth_5,
            R.drawable.smooth_6,
            R.drawable.smooth_7,
            R.drawable.smooth_8,
            R.drawable.smooth_9,
            R.drawable.smooth_10,
            R.drawable.smooth_11
    };

    int[] smooth_lencthumb = {
            R.drawable.smooth_1t,
            R.drawable.smooth_2t,
            R.drawable.smooth_3t,
            R.drawable.smooth_4t,
            R.drawable.smooth_5t,
            R.drawable.smooth_6t,
            R.drawable.smooth_7t,
            R.drawable.smooth_8t,
            R.drawable.smooth_9t,
            R.drawable.smooth_10t,
            R.drawable.smooth_11t
    };

    int[] storm_lenc = {
            R.drawable.storm_1,
            R.drawable.storm_2,
            R.drawable.storm_3,
            R.drawable.storm_4,
            R.drawable.storm_5,
            R.drawable.storm_6,
            R.drawable.storm_7
    };

    int[] storm_lencthumb = {
            R.drawable.storm_1t,
            R.drawable.storm_2t,
            R.drawable.storm_3t,
            R.drawable.storm_4t,
            R.drawable.storm_5t,
            R.drawable.storm_6t,
            R.drawable.storm_7t
    };







    /**
     * Read by saveObjects as the key prefix for the saved eye data. saveObjects does nothing while
     * this is null.
     */
    Uri imageUri;


    /**
     * The system restores the fragment through this constructor. It keeps the lens and thumbnail
     * lists of the instance initializers, and onAttach fills what the other constructor is given.
     */
    public EditingFragment() {
    }
    /**
     * Used when the caller already knows the drawing size. Both constructors end up in setUp,
     * either directly or through onAttach.
     */
    public EditingFragment(Context context, int width, int height) {
        setUp(context, width, height);
    }

    /**
     * The cast throws ClassCastException if the context is not a MainWorkingActivity, so this
     * fragment must only be created for that activity.
     */
    private void setUp(Context context, int width, int height) {
        this.context = context;
        MainWorkingActivity mainWorkingActivity = (MainWorkingActivity) context;
        sharedRead = mainWorkingActivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = mainWorkingActivity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        this.width = width;
        this.height = height;
        // One params object is created here and shared by every thumbnail view later added in
        // init.
        this.layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(2, 4, 2, 4);
    }

    /**
     * This runs before onCreateView, so the fields that init needs are ready. It only fills them
     * when no constructor did, which means a fragment built with explicit sizes keeps those sizes.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (context == null) {
            setUp(activity, activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels);
        }
    }

    /**
     * Caches the bitmap and centre so init can pass them to a new ResultView. If the view already
     * exists, the update is applied to it at once, so the call order relative to view creation
     * does not matter.
     */
    void setLeftEye(Bitmap leftEye, float x, float y) {
        this.leftEye = leftEye;
        this.leftCenterX = x;
        this.leftCenterY = y;
        if(resultView!= null)
            this.resultView.setLeftEye(leftEye, x, y);
    }

    /**
     * Mirrors setLeftEye for the right eye, with the same caching and forwarding.
     */
    void setRightEye(Bitmap rightEye, float x, float y) {
        this.rightEye = rightEye;
        this.rightCenterX = x;
        this.rightCenterY = y;
        if(resultView!= null)
            this.resultView.setRightEye(rightEye, x, y);
    }

    String[] items = {"Left Eye", "Right Eye", "Both Eyes"};
    /**
     * Category order for the strip. Entry c holds the thumbnails of category c; there are 22
     * categories, from storm at index 0 to flag at index 21. The strip follows this order, not the
     * order in which the arrays are declared.
     */
    int[][] lensTypeThumb;
    {
        lensTypeThumb = new int[][]{storm_lencthumb, smooth_lencthumb, furr_lencthumb, lizard_lencthumb, cat_lencthumb, checksthumb, circle_lencthumb, fireworksthumb, glow_lencthumb, skin_lencthumb, sun_lencthumb, sunray_lencthumb, thunder_lencthumb, cartoon_lencthumb, disco_lencthumb, dream_lencthumb, flowerthumb, flower2_lencthumb, mist_lencthumb, spikes_lencthumb, big_lencthumb, flag_lencthumb};
    }
    /**
     * Must list the same categories in the same order as lensTypeThumb, because a tap on thumbnail
     * i of category c reads lensType[c][i]. For example, the second storm thumbnail (c = 0, i = 1)
     * selects R.drawable.storm_2.
     */
    int[][] lensType;
    {
        lensType = new int[][]{storm_lenc, smooth_lenc, furr_lenc, lizard_lenc, cat_lenc, checks, circle_lenc, fireworks, glow_lenc, skin_lenc, sun_lenc, sunray_lenc, thunder_lenc, cartoon_lenc, disco_lenc, dream_lenc, flower, flower2_lenc, mist_lenc, spikes_lenc, big_lenc, flag_lenc};
    }
    /**
     * Registers for the options menu, then runs the three setup steps in a fixed order. bindview
     * must come first because init uses the bound views, and init must precede addClicklistener
     * because the seek-bar listener uses the resultView that init creates.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_maineyeediting, container, false);
        setHasOptionsMenu(true);



        bindview();
        init();
        addClicklistener();
        return view;
    }
    /**
     * Looks up every view this fragment uses in the inflated layout. Each lookup depends on the
     * view being assigned in onCreateView first.
     */
    private void bindview() {



        eyelenc_linear = view.findViewById(R.id.eyelenc_linear);
        eyeeditingtoolbar = view.findViewById(R.id.eyeeditingtoolbar);
        verticalSeekbar = view.findViewById(R.id.verticalSeekbar);
        relativEditView = view.findViewById(R.id.edit_view);
        eyelenc = view.findViewById(R.id.eyelenc);
        eyeLencOption = view.findViewById(R.id.eyes_lenc_option);
        relative_eyelenc = view.findViewById(R.id.relative_eyelenc);
        horizontal_eyelenc_option = view.findViewById(R.id.horizontal_eyelenc_option);
        backbtn = view.findViewById(R.id.backbtn);


    }
    /**
     * Installs the toolbar as the activity's action bar and sizes the controls. It builds the
     * ResultView and fills the category strip. The interstitial set up here is shown later from
     * onOptionsItemSelected.
     */
    private void init() {
        AdsUtility.InterstitialAdmob(getContext());
        eyeeditingtoolbar.setTitle("Eye Color Changer");
        eyeeditingtoolbar.setTitleTextColor(getResources().getColor(R.color.white));
        eyeeditingtoolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(eyeeditingtoolbar);

        //size the seekbar
        verticalSeekbar.getLayoutParams().height = (int) (height * 0.4F);
        // A negative thumb offset is passed straight to the custom VerticalSeekBar.
        verticalSeekbar.setThumbOffset(-1);

        //set a resulted image in editted view
        resultView = new ResultView(context, width, (int) (height * 0.8F), ((MainWorkingActivity)getActivity()).fetchedPhoto);
        resultView.setOpacity(verticalSeekbar.getProgress());
        resultView.setLeftEye(leftEye, leftCenterX, leftCenterY);
        resultView.setRightEye(rightEye, rightCenterX, rightCenterY);
        // Existing children are only removed when there are two or more. With zero or one child,
        // any child already present stays, and the ResultView is added beside it.
        if (relativEditView.getChildCount() > 1) {
            relativEditView.removeAllViews();
        }
        relativEditView.addView(resultView);
        // The lens panel starts hidden, so only the category strip is visible.
        relative_eyelenc.setVisibility(View.GONE);

        // Adds one button per category, showing the first thumbnail of that category. The category
        // index is stored in the tag, so the click handler can recover it.
        while (thumbIndex < lensTypeThumb.length) {
            final ImageView thumbView = new ImageView(getActivity());
            thumbView.setBackgroundDrawable(getResources().getDrawable(lensTypeThumb[thumbIndex][0]));
            thumbView.setTag(thumbIndex);
            eyeLencOption.addView(thumbView, layout);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches from the category strip to the lens panel and rebuilds the panel
                    // from scratch. Without the removal, thumbnails from the previously opened
                    // category would remain in the panel.
                    horizontal_eyelenc_option.setVisibility(View.GONE);
                    if (eyelenc.getChildCount() > 0) {
                        eyelenc.removeAllViews();
                    }

                    relative_eyelenc.setVisibility(View.VISIBLE);
                    // This value is captured once per click, so every lens button built below
                    // refers to this category even after another category is opened later.
                    final int category = (Integer) v.getTag();

                    for (int i = 0; i < lensTypeThumb[category].length; i++) {

                        final ImageView imageView = new ImageView(getActivity());
                        imageView.setBackgroundDrawable(getResources().getDrawable(lensTypeThumb[category][i]));
                        imageView.setTag(i);
                        eyelenc.addView(imageView, layout);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The tag is the position within the category, and category is the
                                // index captured when the panel was built.
                                resultView.setSelectedLens(lensType[category][(Integer) imageView.getTag()]);

                            }
                        });
                    }
                }
            });
            thumbIndex++;
        }
    }

    /**
     * Wires the opacity seek bar, the toolbar back arrow and the panel's back button. All three
     * assume init has already run.
     */
    private void addClicklistener() {
        verticalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress values above 255 are ignored, which leaves the opacity at the last
                // accepted value, so the ResultView only ever receives 0 to 255 from here.
                if (progress <= 255) {
                    resultView.setOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch start","onStart");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch stop","onStop");
            }
        });

        // The toolbar arrow closes the whole host activity, not just this fragment.
        eyeeditingtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Objects.requireNonNull(getActivity()).finish();
            }
        });
        sharedRead.getString("uri_path","").split("!");
        // Reverses a category tap by hiding the lens panel and showing the strip again. The
        // panel's thumbnails stay in place until the next category tap clears them.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                relative_eyelenc.setVisibility(View.GONE);
                horizontal_eyelenc_option.setVisibility(View.VISIBLE);
            }
        });

    }
    /**
     * Passes every result on to the host activity, which handles it. This depends on context being
     * the MainWorkingActivity set in setUp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        ((MainWorkingActivity) context).activityResult(requestCode, resultCode, data);
    }
    /**
     * Saves the geometry of both eye views only when imageUri is set and the preferences hold true
     * under that URI's string. The left and right eyes go through identical steps: radius, image
     * centre, bitmap height and width, centre point and four points. They are stored under the URI
     * string with "left.txt" or "right.txt" appended directly, with no separator. For a URI string
     * U, the keys are "Uleft.txt" and "Uright.txt". Both eye views and their bitmaps must be
     * non-null.
     */
    void saveObjects(){
        if (imageUri!=null && sharedRead.getBoolean(imageUri.toString(), false))
        {
            EyeView leftEyeView = ((MainWorkingActivity)context).lefteyeView;
            EyeView rightEyeView = ((MainWorkingActivity)context).righteyeview;
            SavedImageInfo leftInfo = new SavedImageInfo(context, leftEyeView.eyeRadius, leftEyeView.imageCx, leftEyeView.imageCy, leftEyeView.eyeBitmap.getHeight(), leftEyeView.eyeBitmap.getWidth(), leftEyeView.cX, leftEyeView.cY);
            leftInfo.setPointF1(leftEyeView.getPoint(leftEyeView.point1));
            leftInfo.setPointF2(leftEyeView.getPoint(leftEyeView.point2));
            leftInfo.setPointF3(leftEyeView.getPoint(leftEyeView.point3));
            leftInfo.setPointF4(leftEyeView.getPoint(leftEyeView.point4));
            leftInfo.saveObject(imageUri.toString() + "left.txt");

            SavedImageInfo rightInfo = new SavedImageInfo(context, rightEyeView.eyeRadius, rightEyeView.imageCx, rightEyeView.imageCy, rightEyeView.eyeBitmap.getHeight(), rightEyeView.eyeBitmap.getWidth(), rightEyeView.cX, rightEyeView.cY);
            rightInfo.setPointF1(rightEyeView.getPoint(rightEyeView.point1));
            rightInfo.setPointF2(rightEyeView.getPoint(rightEyeView.point2));
            rightInfo.setPointF3(rightEyeView.getPoint(rightEyeView.point3));
            rightInfo.setPointF4(rightEyeView.getPoint(rightEyeView.point4));
            rightInfo.saveObject(imageUri.toString() + "right.txt");
        }
    }

        /**
         * Only called because onCreateView registered for the options menu. It adds the main menu,
         * which holds the confirm item handled below.
         */
        @Override
        public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * The confirm item takes the finished image and moves on to the save screen. Any other item
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        
        final int id = item.getItemId();
        Log.d("Id", "=>" + id);

        if (id == R.id.menu_ok) {
       // Hand the result bitmap over to the save screen
            MainWorkingActivity.tempBitmap = resultView.image;
            startActivity(new Intent(getActivity(), SaveViewActivity.class));
            // The host is finished right after launching the save screen, and the interstitial is
            // then shown. The method returns true, so the selection is not handled again
            // elsewhere.
            Objects.requireNonNull(getActivity()).finish();
            AdsUtility.showIntestitialAds();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
