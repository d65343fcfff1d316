/*
 * Shows one card as a pager page: its title, subtitle, text, schedule time and background colour,
 * an image loaded by Glide, a frame grabbed from the video, and an inline VideoView with its own
 * play, mute, seek and full-screen controls. newInstance fills fields, and onCreateView binds
 * views, wires listeners and starts both thumbnail loads; the play overlay appears only after the
 * frame worker thread finishes. While the video plays, updateTimeTask copies the position into the
 * seek bar through a main-thread Handler. Full screen hands position, play and volume state to
 * VideoLandScapeActivity, onActivityResult copies them back, and onResume continues from there.
 * Share asks for storage permissions before FoloConstant.takeScreenshot captures the card layout.
 */
package com.ixnedex.folo.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixnedex.folo.R;
import com.ixnedex.folo.activities.DashboardActivity;
import com.ixnedex.folo.activities.VideoLandScapeActivity;
import com.ixnedex.folo.activities.WorthSeeingViewPagerActivity;
import com.ixnedex.folo.apiResponseClasses.GetCardsResultData;
import com.ixnedex.folo.utils.FoloConstant;
import com.ixnedex.folo.utils.FoloLog;
import com.ixnedex.folo.utils.PermissionUtill;
import com.ixnedex.folo.utils.Preference;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The fragment is itself the listener for clicks, touches on the video, buffering info,
 * preparation and seek-bar changes; onCreateView registers it on each view.
 */
public class WorthSeeingFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS_STORAGE = 331;
    static final String fileName = "shareScreen";
    static final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Screenshots";
    private static String TAG = WorthSeeingFragment.class.getSimpleName();
    private TextView tvWorthSeeingTitle, tvWorthSeeingSubtitle, tvWorthSeeingText, timeTV;
    private RelativeLayout rlVideoThumbnailView;
    private ImageView ivWorthWatchingThumbnail;
    private ImageView ivWorthWatchingPlay;
    private ProgressBar progressBar;
    private VideoView videoView;
    private ImageView ivWorthSeeingPlay, worthSeeingTvShare;
    private String categoryCode;
    /**
     * Set by newInstance or setMediaPlayerToPosition, never from onAttach; after the system
     * recreates the fragment it stays null, which is why onCreateView falls back to getActivity.
     */
    private Context context;
    private String color;
    private int position;
    private GetCardsResultData getCardsResultData;
    private TextView urlTV;
    private RelativeLayout parentLayout;
    private ImageView ivPlayToggle, ivFullScreenToggle, ivVolumeToggle, ivVideoFrameThumbnail;
    private SeekBar seekBar;
    /**
     * isPlaying is set by playVideo and the toggle, cleared in onPause and onStop, and restored
     * from the landscape activity; isCameFromLandscapeView is set by onActivityResult and consumed
     * by the next onResume.
     */
    private boolean isPlaying, isVolumeOn = true, isCameFromLandscapeView, isLandScapeModeEnabled;
    private RelativeLayout rlCustomController;
    /**
     * Created in onCreateView, which runs on the main thread, so updateTimeTask always touches the
     * seek bar there.
     */
    private Handler mHandler;
    private AudioManager audioManager;
    private PermissionUtill permissionUtill;
    private List<String> storagePermissionList;
    private File imagePath;
    /**
     * Captured in onPrepared and null until the first preparation, so mute and unMute do nothing
     * before then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Position in milliseconds that onResume seeks to; stored by invokeWebView before leaving and
     * by onActivityResult from the landscape player.
     */
    private int videoTime;
    private int pagerPosition;
    private ViewPager viewPager;
    FrameLayout videoSurfaceContainer;
    /**
     * These start empty, so the text views get a value even when newInstance had no card;
     * newInstance and onCreate overwrite them.
     */
    String title = "", subTitle = "", text = "", scheduleTime = "", videoUrl = "";
    private int currentVideoDuration = 0, totalVideoDuration = 0;

    /**
     * Reads position and duration from the VideoView in milliseconds and posts itself again 100 ms
     * later, so once started it runs until onStopTrackingTouch or onDestroy removes it.
     */
    private Runnable updateTimeTask = new Runnable(){
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; all data
     * arrives through newInstance or the saved Bundle instead.
     */
    public WorthSeeingFragment() {

    }

    /**
     * The restored colour is only logged here; onCreate is where the saved strings are read back
     * into fields.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String color = savedInstanceState.getString("color");
            FoloLog.d(TAG, "color : " + color);
        }
    }

    /**
     * Fields are set directly on the instance. Only the five strings written in
     * onSaveInstanceState survive recreation. Context, card data and position are set only here;
     * viewPager is set again from the container in onCreateView.
     */
    public static Fragment newInstance(Context context, String color, GetCardsResultData getCardsResultData, String categoryCode, int position, ViewPager viewPager) {
        FoloLog.d(TAG, "fragmentDebug, newInstance calling............. ");
        WorthSeeingFragment fragment = new WorthSeeingFragment();
        fragment.context = context;
        fragment.getCardsResultData = getCardsResultData;
        fragment.color = color;
        fragment.categoryCode = categoryCode;
        fragment.position = position;

        // With no card, the text fields and videoUrl keep their empty defaults.
        if (getCardsResultData != null) {
            fragment.title = getCardsResultData.getCardTitle();
            fragment.subTitle = getCardsResultData.getSubTitle();
            fragment.text = getCardsResultData.getText();
            fragment.videoUrl = getCardsResultData.getVideoUrl();
            fragment.scheduleTime = getCardsResultData.getScheduleTime();
        }
        fragment.viewPager = viewPager;

        return fragment;
    }

    /**
     * Rebuilds the whole page each time the pager creates its view, using the fields that
     * newInstance or onCreate left on the instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FoloLog.d(TAG, "fragmentDebug, onCreateView calling............. ");
        // These are the metrics of the whole display in pixels, not of this fragment's window.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        View fragView = inflater.inflate(R.layout.card_details_worth_seeing, container, false);
        // The adapter adds each page to its pager, also when the system recreates the page.
        viewPager = (ViewPager) container;
        // Displays shorter than 1100 pixels get the compact layout; the inflation above is then
        // replaced, and all findViewById calls below use whichever layout is kept.
        if (screenHeight < 1100) {
            fragView = inflater.inflate(R.layout.card_details_worth_seeing_small, container, false);
        }
        CardView mCardViewMainLayout = fragView.findViewById(R.id.card_pager_worth_seeing_main_layout);
        FoloLog.d(TAG, "worthSeeingDebug, position : " + position);
        tvWorthSeeingTitle = fragView.findViewById(R.id.tv_worth_seeing_title);
        tvWorthSeeingSubtitle = fragView.findViewById(R.id.tv_worth_seeing_subtitle);
        tvWorthSeeingText = fragView.findViewById(R.id.tv_worth_seeing_text);

        rlVideoThumbnailView = fragView.findViewById(R.id.rl_video_thumbnail_view);
        videoSurfaceContainer = fragView.findViewById(R.id.videoSurfaceContainer);
        ivWorthWatchingThumbnail = fragView.findViewById(R.id.iv_worth_watching_thumbnail);
        ivWorthWatchingPlay = fragView.findViewById(R.id.iv_worth_watching_play);
        progressBar = fragView.findViewById(R.id.worth_seeing_progress_bar);
        videoView = fragView.findViewById(R.id.video_view);
        ivWorthSeeingPlay = fragView.findViewById(R.id.worth_seeing_tv_play);
        worthSeeingTvShare = fragView.findViewById(R.id.worth_seeing_tv_share);
        parentLayout = fragView.findViewById(R.id.rl_card_details_worth_seeing_parent);
        urlTV = fragView.findViewById(R.id.worth_seeing_url_tv);
        timeTV = fragView.findViewById(R.id.tv_worth_seeing_card_time);
        ivVideoFrameThumbnail = fragView.findViewById(R.id.iv_video_frame_thumbnail);
        rlCustomController = fragView.findViewById(R.id.rl_custom_media_controller);
        ivPlayToggle = fragView.findViewById(R.id.iv_play_toggle);
        seekBar = fragView.findViewById(R.id.seek_bar);
        ivVolumeToggle = fragView.findViewById(R.id.iv_volume_toggle);
        ivFullScreenToggle = fragView.findViewById(R.id.iv_fullscreen_toggle);
        mHandler = new Handler();
        permissionUtill = new PermissionUtill();
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        tvWorthSeeingTitle.setText(title);
        tvWorthSeeingSubtitle.setText(subTitle);
        tvWorthSeeingText.setText(text);
        if (timeTV != null)
            timeTV.setText(scheduleTime);

        // A true "theme" preference selects the black text and card colour. Otherwise the card
        // colour is parsed from the colour string, and Color.parseColor throws
        // IllegalArgumentException on a string it can't read, which nothing here catches.
        if (Preference.getBoolean("theme", getActivity())) {
            if (context != null) {
                urlTV.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                mCardViewMainLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_black));
            } else if (getActivity() != null) {
                urlTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
                mCardViewMainLayout.setCardBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.color_black));
            }
        } else {
            if (context != null) {
                urlTV.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                if (color != null && !color.isEmpty())
                    mCardViewMainLayout.setCardBackgroundColor(Color.parseColor(color));
            } else if (getActivity() != null) {
                urlTV.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                if (color != null && !color.isEmpty())
                    mCardViewMainLayout.setCardBackgroundColor(Color.parseColor(color));
            }
        }

        // A failure while wiring listeners is only logged; the view is still returned, though
        // controls after the failing line stay unwired.
        try {
            videoView.setOnTouchListener(WorthSeeingFragment.this);
            videoView.setOnInfoListener(WorthSeeingFragment.this);
            videoView.setOnPreparedListener(WorthSeeingFragment.this);

            ivFullScreenToggle.setOnClickListener(this);
            ivPlayToggle.setOnClickListener(this);
            ivVolumeToggle.setOnClickListener(this);
            ivFullScreenToggle.setOnClickListener(this);
            videoSurfaceContainer.setOnClickListener(this);
            ivWorthSeeingPlay.setOnClickListener(this);
            worthSeeingTvShare.setOnClickListener(this);
            urlTV.setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);

            // MULTIPLY with white keeps the drawable's own colours while replacing any earlier
            // filter.
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));

            // The icon follows the isPlaying value still held on this instance when the view is
            // rebuilt.
            if (isPlaying)
                ivPlayToggle.setImageResource(R.drawable.ic_pause);
            else
                ivPlayToggle.setImageResource(R.drawable.ic_play);

        } catch (Exception e) {
            e.printStackTrace();
            FoloLog.d(TAG, "crashDebug, videoView.setOnTouchListener, e.toString() : " + e.toString());
        }


        // Returning false leaves VideoView to run its default error handling, which shows its
        // error dialog; the spinner and icon are reset first.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideProgressBar();
                ivPlayToggle.setImageResource(R.drawable.ic_play);
                return false;
            }
        });


        // The overlay stays hidden until the frame worker started by setVideoThumbnail calls
        // enablePlayButton, which it does on success or failure.
        ivWorthWatchingPlay.setVisibility(View.GONE);
        setVideoThumbnail();
        setVideoForPlaying();

        return fragView;
    }

    /**
     * Loads the card image into the thumbnail. The listener returns false in both callbacks, so
     * Glide still displays the image or its error handling as usual; the failure is only logged.
     */
    private void setVideoForPlaying() {
        if (getCardsResultData != null) {
            try {
                Glide.with(context).load(getCardsResultData.getImageUrl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                FoloLog.e(TAG, "setVideoForPlaying() onException onException onException......");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }

                        })
                        .into(ivWorthWatchingThumbnail);
            } catch (Exception e) {
                e.printStackTrace();
                FoloLog.e(TAG, "crashDebug, thumbnail, ");
            }
        }
        // The thumbnail stays in front and the video surface hidden until playVideo swaps them.
        if (ivWorthWatchingThumbnail != null)
            ivWorthWatchingThumbnail.setVisibility(View.VISIBLE);
        if (videoSurfaceContainer != null)
            videoSurfaceContainer.setVisibility(View.GONE);

        try {
            ivWorthWatchingPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FoloLog.d(TAG, "crashDebug, ivWorthWatchingPlay crash, e.print : " + e.toString());
        }
    }

    /**
     * Switches from thumbnail to the video surface and starts playback from videoUrl. VideoView
     * may not be prepared yet; start then records the intent and begins once preparation finishes,
     * and the spinner stays until onPrepared or a buffering-end event hides it.
     */
    private void playVideo() {
        FoloLog.d(TAG, "fragmentDebug, playVideo calling............. ");
        Uri uri = Uri.parse(videoUrl);
        FoloLog.d(TAG, "worthSeeingDebug, uri : " + uri);
        ivWorthWatchingPlay.setVisibility(View.GONE);
        videoSurfaceContainer.setVisibility(View.VISIBLE);
        ivVideoFrameThumbnail.setVisibility(View.GONE);
        showProgressBar();
        try {
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // Starts the seek-bar polling; the first update comes 100 ms later.
            updateProgressBar();
            isPlaying = true;
            ivPlayToggle.setImageResource(R.drawable.ic_pause);
            showCustomController();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    @Override
    public void onClick(View view) {
        // Both web-view targets open webViewUrl, not an address from the card.
        switch (view.getId()) {
            case R.id.worth_seeing_tv_play:
                invokeWebView(webViewUrl);
                break;
            case R.id.worth_seeing_url_tv:
                invokeWebView(webViewUrl);
                break;
            case R.id.worth_seeing_tv_share:
                invokeShareFunctionality();
                break;
            case R.id.iv_play_toggle:
                invokePlayPauseFunctionality();
                break;
            case R.id.iv_volume_toggle:
                invokeVolumeFunctionality();
                break;
            case R.id.iv_fullscreen_toggle:
                // The landscape player receives the current position, play and volume state and
                // the pager's current item; its answer comes back through onActivityResult under
                // request code 1122.
                Intent intent = new Intent(getActivity(), VideoLandScapeActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                intent.putExtra("videoTime", videoView.getCurrentPosition());
                intent.putExtra("isPlaying", videoView.isPlaying());
                intent.putExtra("isVolumeOn", isVolumeOn);
                intent.putExtra("pagerPosition", viewPager.getCurrentItem());
                startActivityForResult(intent, 1122);
                break;
            // A tap on the surface shows the controller again for another three seconds.
            case R.id.videoSurfaceContainer:
                showCustomController();
                break;
        }
    }

    /**
     * An empty list from verifyStoragePermissions goes straight to the screenshot. Otherwise, from
     * API 23 on, the missing permissions are requested at run time and the answer arrives in
     * onRequestPermissionsResult; below API 23 permissions are granted at install, so the
     * screenshot is taken directly.
     */
    private void invokeShareFunctionality() {
        storagePermissionList = permissionUtill.verifyStoragePermissions(context);
        if (!storagePermissionList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            } else {
                FoloConstant.takeScreenshot(context, parentLayout, videoUrl);
            }
        } else {
            FoloConstant.takeScreenshot(context, parentLayout, videoUrl);
        }
    }

    /**
     * Saves the current position for onResume and clears the landscape flag, so returning from the
     * web view pauses at this point instead of continuing. The page is opened by whichever of the
     * two host activities the stored context is; with any other context nothing opens.
     */
    private void invokeWebView(String url) {
        FoloLog.d(TAG, "invokeWebView, show webView : " + url);
        isCameFromLandscapeView = false;
        videoTime = videoView.getCurrentPosition();
        if (context instanceof WorthSeeingViewPagerActivity) {
            FoloLog.d(TAG, "invokeWebView, context instance of WorthSeeingViewPagerActivity");
            ((WorthSeeingViewPagerActivity) context).startWebView(url);
        } else if (context instanceof DashboardActivity) {
            FoloLog.w(TAG, "invokeWebView, context instance of dashboard activity");
            ((DashboardActivity) context).startWebView(url);
        }
    }

    /**
     * Flips isVolumeOn and its icon; mute and unMute then act on the MediaPlayer captured in
     * onPrepared.
     */
    private void invokeVolumeFunctionality() {
        if (isVolumeOn) {
            isVolumeOn = false;
            ivVolumeToggle.setImageResource(R.drawable.ic_volume_off);
            mute();
        } else {
            isVolumeOn = true;
            ivVolumeToggle.setImageResource(R.drawable.ic_volume_on);
            unMute();
        }
    }

    /**
     * Shows the controller and hides it three seconds later. The delay runs on a new background
     * thread, and the hide is posted to the UI thread only when context is a
     * WorthSeeingViewPagerActivity; with any other host it stays visible. Every call starts its
     * own thread, so a hide from an earlier tap still fires three seconds after that tap.
     */
    public void showCustomController() {
        rlCustomController.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                if (context instanceof WorthSeeingViewPagerActivity) {
                    ((WorthSeeingViewPagerActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlCustomController.setVisibility(View.GONE);
                        }
                    });
                } else {
                    FoloLog.d(TAG, "crashDebug, context NOT instanceof WorthSeeingViewPagerActivity ");
                }
            }
        };

        thread.start();
    }

    /**
     * Flips isPlaying, the icon and the VideoView together, so the three stay in step for later
     * lifecycle calls.
     */
    private void invokePlayPauseFunctionality() {
        if (isPlaying) {
            isPlaying = false;
            ivPlayToggle.setImageResource(R.drawable.ic_play);
            videoView.pause();
        } else {
            isPlaying = true;
            ivPlayToggle.setImageResource(R.drawable.ic_pause);
            videoView.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FoloLog.d(TAG, "videoPauseDebug, onResume called... Pager isCameFromLandscapeView : " + isCameFromLandscapeView);
        // onActivityResult runs before onResume. Returning from the landscape player therefore
        // goes on here at the time it reported, playing only if it was playing there.
        if (videoView != null && isCameFromLandscapeView) {
            // Only this return goes on from the landscape player; later resumes take the branch below.
            isCameFromLandscapeView = false;
            showProgressBar();
            if (isPlaying)
                videoView.start();
            // Example: the landscape player reported 42000 ms while playing, so playback starts
            // and then jumps to 42 s; if it was paused, the seek alone moves the frame.
            videoView.seekTo(videoTime);
            updateProgressBar();
            if (isPlaying) {
                ivPlayToggle.setImageResource(R.drawable.ic_pause);
            } else {
                ivPlayToggle.setImageResource(R.drawable.ic_play);
            }
        } else {
            // Any other resume shows the play icon and seeks to videoTime, which is 0 until
            // invokeWebView or the landscape player stores a position.
            ivPlayToggle.setImageResource(R.drawable.ic_play);
            videoView.seekTo(videoTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when this fragment started playback; the spinner is hidden so it can't stay
        // over a paused video.
        if (videoView != null && isPlaying)
            videoView.pause();
        if (progressBar != null)
            hideProgressBar();
        // Cleared as in onStop: the video is paused, and onResume shows the play icon.
        isPlaying = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null && isPlaying)
            videoView.pause();
        if (progressBar != null)
            hideProgressBar();
        isPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the player, and removing the polling task stops it from reaching
        // views after destruction.
        if (videoView != null)
            videoView.stopPlayback();
        mHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * Shows the spinner while the stream buffers and hides it when buffering ends; returning false
     * marks the event as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showProgressBar();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            hideProgressBar();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Keeping this MediaPlayer lets setVolume act on it later, since VideoView does not expose
        // its volume.
        this.mediaPlayer = mediaPlayer;
        hideProgressBar();
        // Whole seconds for the log, for example 125000 ms gives 125, formatted as "02 05". The
        // seek bar works in milliseconds, as updateTimeTask does.
        totalVideoDuration = mediaPlayer.getDuration() / 1000;
        seekBar.setMax(mediaPlayer.getDuration());
        String durationString = String.format("%02d %02d", totalVideoDuration / 60, totalVideoDuration % 60);
        Log.d(TAG, "onPrepared, durationString : " + durationString);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on the video shows the controller; returning false lets VideoView handle the
        // event as well.
        switch (view.getId()) {
            case R.id.video_view:
                showCustomController();
                break;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only logs; the seek happens once the user lets go, in onStopTrackingTouch.
        FoloLog.d(TAG, "progressChangeDebug, onProgressChanged, progress: " + progress);
        FoloLog.e(TAG, "progressChangeDebug, onProgressChanged, input: " + fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The polling task is removed first so it can't overwrite the dragged position before the
        // seek; progress is in milliseconds, the same unit setMax used, and polling restarts
        // afterwards.
        mHandler.removeCallbacks(updateTimeTask);
        videoView.seekTo(seekBar.getProgress());
        updateProgressBar();
    }

    /**
     * Public so the host can silence this page; it pauses and shows the play icon but leaves
     * isPlaying and the polling task as they are.
     */
    public void stopVideo() {
        if (videoView != null) {
            videoView.pause();
            ivPlayToggle.setImageResource(R.drawable.ic_play);
            if (progressBar != null)
                hideProgressBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values are Strings, so the getString calls in onCreate read them back unchanged.
        outState.putCharSequence("color", color);
        outState.putCharSequence("title", title);
        outState.putCharSequence("subTitle", subTitle);
        outState.putCharSequence("text", text);
        outState.putCharSequence("videoUrl", videoUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the restored strings are what the text views and
        // playVideo use after recreation.
        if (savedInstanceState != null) {
            color = savedInstanceState.getString("color");
            title = savedInstanceState.getString("title");
            subTitle = savedInstanceState.getString("subTitle");
            text = savedInstanceState.getString("text");
            videoUrl = savedInstanceState.getString("videoUrl");
            FoloLog.d(TAG, "onCreate color : " + color);
        }

    }

    /**
     * Replaces context, which decides where invokeWebView and showCustomController send their
     * work; the position argument is only logged.
     */
    public void setMediaPlayerToPosition(int videoCurrentPosition, Context context) {
        FoloLog.d(TAG, "crashDebug, setMediaPlayerToPosition, videoCurrentPosition : " + videoCurrentPosition);
        this.context = context;
    }

    public void mute() {
        setVolume(0);
    }

    public void unMute() {
        setVolume(100);
    }

    /**
     * Worked values: amount 0 gives 1 - log(100)/log(100) = 0; amount 90 gives 1 -
     * log(10)/log(100) = 0.5; amount 100 takes the 0 branch, avoiding log(0), and gives 1. Both
     * channels get the same level.
     */
    private void setVolume(int amount) {
        final int max = 100;
        // logarithmic curve: 0 -> silent, max -> full volume
        final double volume = 1 - ((max - amount > 0 ? Math.log(max - amount) : 0) / Math.log(max));

        if (mediaPlayer != null) {
            mediaPlayer.setVolume((float) volume, (float) volume);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_STORAGE: {
                // Both permissions start as granted, so one not included in this request, because
                // it was already held, still passes the check; each answered permission then
                // overwrites its entry.
                Map<String, Integer> permsn = new HashMap<>();
                permsn.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permsn.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    permsn.put(permissions[i], grantResults[i]);
                }

                if ((permsn.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (permsn.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    FoloLog.e(TAG, "all permission granteed calling check permission");
                    // With both granted the screenshot is taken; otherwise the explanation dialog
                    // offers another try.
                    FoloConstant.takeScreenshot(context, parentLayout, videoUrl);
                } else {
                    FoloLog.e(TAG, "all permission not granteed");
                    getStoragePermissionDialog();
                }
            }
            break;
        }
    }

    /**
     * The dialog can only be closed by its buttons. Retry runs getStoragePermission again, so a
     * further refusal returns through onRequestPermissionsResult to this dialog; Deny shows a
     * toast pointing to the settings.
     */
    public void getStoragePermissionDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_permission_dialog);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button retryBtn = dialog.findViewById(R.id.retryBtn);
        Button denyBtn = dialog.findViewById(R.id.denyBtn);

        TextView dialogBody = dialog.findViewById(R.id.editprofile_permission_text);
        dialogBody.setText(getResources().getString(R.string.profile_storage_permission_dialog_title));

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getStoragePermission();
            }
        });
        denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(context, getString(R.string.changeSettingText), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Repeats the decision of invokeShareFunctionality: request what is missing on API 23 and
     * later, otherwise take the screenshot.
     */
    private void getStoragePermission() {
        FoloLog.e(TAG, "requestStoragePermission asking for permission");
        storagePermissionList = permissionUtill.verifyStoragePermissions(context);
        if (!storagePermissionList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(storagePermissionList.toArray(new String[storagePermissionList.size()]), MULTIPLE_PERMISSIONS_STORAGE);
            } else {
                FoloConstant.takeScreenshot(context, parentLayout, videoUrl);
            }
        } else {
            FoloLog.e(TAG, "requestLocationPermission all permission granted");
            FoloConstant.takeScreenshot(context, parentLayout, videoUrl);
        }
    }

    @Override
    public void onAttach(Context context) {

        // When the default language differs from the one in R.string.language_code, the
        // process-wide default locale is changed first. In both branches only the parameter, which
        // shadows the field, is replaced by the wrapped context; the field context is not touched.
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase(context.getString(R.string.language_code))) {

            Locale locale = new Locale(context.getString(R.string.language_code));
            Locale.setDefault(locale);

            context = com.ixnedex.folo.utils.ContextWrapper.wrap(context, locale);
            super.onAttach(context);
        } else {
            Locale locale = Locale.getDefault();
            context = com.ixnedex.folo.utils.ContextWrapper.wrap(context, locale);
            super.onAttach(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FoloLog.w(TAG, "videoPauseDebug, onActivityResult, requestCode: " + requestCode);
        FoloLog.w(TAG, "videoPauseDebug, onActivityResult, resultCode: " + resultCode);
        // The position reached comes back in the RESULT_OK data; the other state comes from
        // static fields on VideoLandScapeActivity, which must be set before it finishes.
        if (requestCode == 1122) {
            isCameFromLandscapeView = true;
            isPlaying = VideoLandScapeActivity.isPlaying;
            pagerPosition = VideoLandScapeActivity.pagerPosition;
            isVolumeOn = VideoLandScapeActivity.isVolumeOn;
            // Example: RESULT_OK with a currentPosition of 42000 gives videoTime 42000, and a
            // missing extra gives 0. Any other result, such as a back press, can come without
            // data, so the static value is used instead.
            videoTime = resultCode == Activity.RESULT_OK ? data.getIntExtra("currentPosition", 0) : VideoLandScapeActivity.videoTime;
            FoloLog.w(TAG, "videoPauseDebug, onActivityResult, videoTime: " + videoTime);
            FoloLog.w(TAG, "videoPauseDebug, onActivityResult, pagerPosition: " + pagerPosition);
            FoloLog.w(TAG, "videoPauseDebug, onActivityResult, isPlaying: " + isPlaying);
            FoloLog.w(TAG, "videoPauseDebug, onActivityResult, isVolumeOn: " + isVolumeOn);
        }
    }

    private int thumbnailHeight = 0, thumbnailWidth = 0;

    /**
     * The spinner is shown here and hidden by the worker when it finishes. A failure is printed by
     * the thread and goes no further, and the play overlay is still enabled by the worker's
     * finally block.
     */
    public void setVideoThumbnail() {
        showProgressBar();
        thumbnailHeight = dp2px(ivVideoFrameThumbnail.getHeight());
        thumbnailWidth = dp2px(ivVideoFrameThumbnail.getWidth());
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    retrieveVideoFrameFromVideo(videoUrl);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Example: with density 2.625, 10 becomes 26.25 + 0.5 = 26.75, truncated to 26.
     */
    public int dp2px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fixed address opened by both web-view click targets; nothing in this class replaces it.
     */
    private String webViewUrl = "http://www.portal.example/";

    /**
     * Runs on the worker thread started by setVideoThumbnail. Every view change goes through
     * runOnUiThread.
     */
    @SuppressLint("NewApi")
    public Bitmap retrieveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        Bitmap bitmap = null;
        FFmpegMediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
            // The path may be a remote URL, read over the network on this worker thread.
            mediaMetadataRetriever.setDataSource(videoPath);
            // Retrieve media data
            mediaMetadataRetriever.extractMetadata("album");
            mediaMetadataRetriever.extractMetadata("artist");
            // 2,000,000 microseconds is the frame two seconds into the video.
            bitmap = mediaMetadataRetriever.getFrameAtTime(2000000, 2); // unit in microsecond
            final Bitmap finalBitmap = bitmap;
            // getActivity is null once the fragment is detached, and then the UI update is
            // skipped. (A post on the view itself could be lost while the view is being attached.)
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null frame leaves the thumbnail as it was, but the play overlay is
                        // enabled anyway.
                        if (finalBitmap != null)
                            ivVideoFrameThumbnail.setImageBitmap(finalBitmap);
                        enablePlayButton();
                        hideProgressBar();
                    }
                });
        } catch (Exception ex) {
            // Assume this is a corrupt video file
            ex.printStackTrace();
            throw new Throwable("thumbnailDebug, Exception in retriveVideoFrameFromVideo(String videoPath)" + ex.getMessage());
        } finally {
            // Runs on success and failure: the retriever is released, and if the fragment is still
            // attached the overlay is enabled and the spinner hidden. On success this repeats the
            // post above, which has no further effect.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enablePlayButton();
                        hideProgressBar();
                    }
                });
        }
        return bitmap;
    }

    private void enablePlayButton() {
        ivWorthWatchingPlay.setVisibility(View.VISIBLE);
    }

    public void showProgressBar() {
        // The null checks let callbacks that arrive before onCreateView binds the views do
        // nothing.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
