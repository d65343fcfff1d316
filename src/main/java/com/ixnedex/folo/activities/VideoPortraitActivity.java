/*
 * Plays the video at the "videoUrl" extra with the same custom control layout as the landscape
 * screen, starting at once from the beginning. A 100 ms handler loop (updateTimeTask) keeps the
 * seek bar on the player position. The MediaPlayer is known only from onPrepared on. Back and the
 * full-screen icon both return the current position as RESULT_OK. Unlike VideoLandScapeActivity,
 * its play and volume flags are instance fields, and volume always starts on.
 */
package com.ixnedex.folo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.ixnedex.folo.R;
import com.ixnedex.folo.application.FoloApplication;

public class VideoPortraitActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = VideoPortraitActivity.class.getSimpleName();
	/**
	 * Instance flag, not static, so it is separate from VideoLandScapeActivity.isPlaying.
	 */
	private boolean isPlaying;
	private VideoView videoView;

	private String videoUrl = "";

	private ProgressBar progressBar;

	private SeekBar seekBar;

	private MediaPlayer mediaPlayer;

	private boolean isVolumeOn = true;

	private AudioManager audioManager;

	private RelativeLayout rlCustomController;

	private ImageView ivPlayToggle;
	private ImageView ivVolumeToggle;
	private ImageView ivFullScreenToggle;

	/**
	 * Never read from the intent, so it stays 0 and onCreate seeks to the start.
	 */
	private int videoTime;

	Handler handler;
	Runnable runnable;
	private Handler mHandler;
	private int totalVideoDuration = 0;

	private Uri uriVideo;

	private FrameLayout flVideoContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Reuses the landscape layout, so the view ids below are those of that layout.
		setContentView(R.layout.activity_video_land_scape);

		isPlaying = false;
		// Only the URL comes from the intent; no start position or volume state is passed in.
		videoUrl = getIntent().getStringExtra("videoUrl");

		videoView = findViewById(R.id.video_view);

		rlCustomController = findViewById(R.id.rl_custom_media_controller);
		ivPlayToggle = findViewById(R.id.iv_play_toggle);
		seekBar = findViewById(R.id.seek_bar);
		ivVolumeToggle = findViewById(R.id.iv_volume_toggle);
		ivFullScreenToggle = findViewById(R.id.iv_fullscreen_toggle);

		handler = new Handler();
		mHandler = new Handler();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		progressBar = findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		flVideoContainer = findViewById(R.id.flVideoContainer);
		videoView.setOnTouchListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnPreparedListener(this);

		ivFullScreenToggle.setOnClickListener(this);
		ivPlayToggle.setOnClickListener(this);
		ivVolumeToggle.setOnClickListener(this);
		ivFullScreenToggle.setOnClickListener(this);
		flVideoContainer.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(this);

		uriVideo = Uri.parse(videoUrl);
		videoView.setVideoURI(uriVideo);
		videoView.requestFocus();


		ivPlayToggle.setImageResource(R.drawable.ic_play);

		videoView.seekTo(videoTime);

		updateProgressBar();
		// Always turns the volume on and unmutes the music stream.
		updateVideoVolume();
		// Set before start, so the play toggle and the lifecycle callbacks treat the video as
		// playing from the outset.
		isPlaying = true;

		// The control bar shows for 3000 ms and then hides.
		showCustomController();


		ivPlayToggle.setImageResource(R.drawable.ic_pause);
		videoView.start();

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressBar.setVisibility(View.GONE);
				ivPlayToggle.setImageResource(R.drawable.ic_play);
				return false;
			}
		});
	}

	/**
	 * Schedules the first tick after 100 ms; updateTimeTask keeps reposting itself after that.
	 */
	private void updateProgressBar() {
		mHandler.postDelayed(updateTimeTask, 100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The full-screen icon ends this screen the same way back does, handing the position to
		// the caller.
		case R.id.iv_fullscreen_toggle:
			invokeBackPressFunctionality();
			break;
		case R.id.iv_play_toggle:
			invokePlayPauseFunctionality();
			break;
		case R.id.iv_volume_toggle:
			invokeVolumeFunctionality();
			break;
		case R.id.flVideoContainer:
			showCustomController();
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the flag and the icon. Before onPrepared, mute and unMute change nothing in the
	 * player, because mediaPlayer is still null.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.video_view:

			break;
		default:
			break;
		}

		return false;
	}

	public void showCustomController() {
		rlCustomController.setVisibility(View.VISIBLE);
		// The sleep runs on a separate thread so the UI thread stays free, and the hide is posted
		// back with runOnUiThread because views change only on the UI thread. Each call starts its
		// own timer.
		Thread timerThread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rlCustomController.setVisibility(View.GONE);
						}
					});
				}
			}
		};
		timerThread.start();
	}

	private void invokePlayPauseFunctionality() {
		// The action is decided by isPlaying, not by VideoView, so the flag must stay in step with
		// the player. The icon shows what the next tap does.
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
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// The spinner shows while the player buffers and hides when buffering ends.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			progressBar.setVisibility(View.VISIBLE);
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			progressBar.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		this.mediaPlayer = arg0;

		// Hides the spinner shown in onCreate once the video is ready.
		progressBar.setVisibility(View.GONE);

		// Whole seconds for the log, e.g. 90500 ms gives 90, logged as "01 30". The seek bar
		// works in milliseconds, as updateTimeTask does.
		totalVideoDuration = mediaPlayer.getDuration() / 1000;
		// The max is in milliseconds, matching the getCurrentPosition values that updateTimeTask
		// writes.
		seekBar.setMax(mediaPlayer.getDuration());

		String duration = String.format("%02d %02d", totalVideoDuration / 60,
				totalVideoDuration % 60);

		Log.d(TAG, "onPrepared, durationString : " + duration);

		playCycle();
	}

	public void playCycle() {
	}

	/**
	 * Reposts itself every 100 ms until removed in onStopTrackingTouch or onDestroy.
	 */
	private Runnable updateTimeTask = new Runnable() {
		public void run() {

			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing the task first keeps only one chain posted when the loop restarts after the
		// seek.
		mHandler.removeCallbacks(updateTimeTask);
		videoView.seekTo(seekBar.getProgress());
		updateProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FoloApplication.getInstance().trackScreenView(TAG);
		// Restarts only a video that was playing when the screen was left.
		if (videoView!=null && isPlaying) {
			videoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(videoView!=null && isPlaying){
			videoView.pause();
		}
		// The flag stays as the user left it, so onResume starts only a video that was playing.
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(videoView!=null && isPlaying){
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and stops the loop so it no longer reads the views.
		videoView.stopPlayback();
		handler.removeCallbacks(runnable);
		mHandler.removeCallbacks(updateTimeTask);
	}

	@Override
	public void onBackPressed() {
		// Not super.onBackPressed(): it would finish before the result is set.
		invokeBackPressFunctionality();
	}

	public void invokeBackPressFunctionality() {
		// The launching intent is reused as the result, with currentPosition added in
		// milliseconds.
		Intent resultIntent = getIntent();
		resultIntent.putExtra("currentPosition", videoView.getCurrentPosition());
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	/**
	 * Always sets volume on and unmutes STREAM_MUSIC for the whole device, whatever state came
	 * before.
	 */
	public void updateVideoVolume() {

		ivVolumeToggle.setImageResource(R.drawable.ic_volume_on);
		isVolumeOn = true;
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

	}

	public void mute() {
		setVolume(0);
	}

	public void unMute() {
		setVolume(100);
	}

	/**
	 * Uses the same log curve as the landscape screen: 0 gives volume 0, 100 gives 1, and 50 gives
	 * about 0.15. Nothing happens until onPrepared sets mediaPlayer.
	 */
	private void setVolume(int vol) {
		final int max = 100;
		final double numerator = max - vol > 0 ? Math.log(max - vol) : 0;
		final float volume = (float) (1 - (numerator / Math.log(max)));

		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}
}
