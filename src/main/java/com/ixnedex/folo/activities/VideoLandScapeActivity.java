/*
 * Shows one video full screen with a custom control bar, taking its URL, start position, play and
 * volume state and a pager position from the launching intent. onCreate either starts playback at
 * once through setVideoForPlaying or loads the video paused at the given position. A 100 ms
 * handler loop (updateTimeTask) then keeps the seek bar in step with the player. The MediaPlayer
 * is known only from onPrepared on, so volume changes made earlier affect just the icon and the
 * flag. Back and the full-screen icon both end in invokeBackPressFunctionality, which returns the
 * current position and pager position to the caller as RESULT_OK.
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
import com.ixnedex.folo.utils.FoloLog;

public class VideoLandScapeActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = VideoLandScapeActivity.class.getSimpleName();
	
	private String videoUrl = "";
	/**
	 * Public static, so it belongs to the class rather than to one screen and keeps its value
	 * while the process lives. It is set from the intent in onCreate, in milliseconds as passed to
	 * seekTo.
	 */
	public static int videoTime;
	private int currentVideoDuration = 0;
	private int totalVideoDuration = 0;
	private boolean isLandScapeModeEnabled;
	private boolean isVideoPlayingInPortraitMode;
	private boolean isVolumeOnInPortraitMode;
	public static int pagerPosition;
	/**
	 * Static play flag read by onClick, the lifecycle callbacks and invokeBackPressFunctionality.
	 * onResume, onPause and onStop act on the player only when it is true.
	 */
	public static boolean isPlaying;
	private VideoView videoView;
	private MediaPlayer mediaPlayer;
	private ProgressBar progressBar;
	/**
	 * Starts true but is overwritten in onCreate by updateVideoVolume, from the portrait volume
	 * state in the intent.
	 */
	public static boolean isVolumeOn = true;

	private SeekBar seekBar;
	private AudioManager audioManager;

	private RelativeLayout rlCustomController;
	
	private ImageView ivPlayToggle;
	private ImageView ivVolumeToggle;
	private ImageView ivFullScreenToggle;

	/**
	 * Created in onCreate on the main thread, so updateTimeTask runs there and may touch the seek
	 * bar directly.
	 */
	private Handler mHandler;

	Handler handler;
	Runnable runnable;

	private Uri uriVideo;

	private FrameLayout flVideoContainer;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why the window setup comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_video_land_scape);

		isPlaying = false;
		// Missing extras fall back to 0 or false, so a launch without "isPlaying" opens paused. A
		// missing "videoUrl" leaves videoUrl null.
		videoUrl = getIntent().getStringExtra("videoUrl");
		videoTime = getIntent().getIntExtra("videoTime", 0);
		isVideoPlayingInPortraitMode = getIntent().getBooleanExtra(
				"isPlaying", false);
		isVolumeOnInPortraitMode = getIntent().getBooleanExtra("isVolumeOn",
				false);
		pagerPosition = getIntent().getIntExtra("pagerPosition", 0);

		FoloLog.d(TAG, "videoLand, videoUrl : " + videoUrl);
		FoloLog.d(TAG, "videoLand, videoTime : " + videoTime);
		FoloLog.d(TAG, "videoLand, isVideoPlayingInPortraitMode : "
				+ isVideoPlayingInPortraitMode);
		FoloLog.d(TAG, "videoLand, isVolumeOnInPortraitMode : "
				+ isVolumeOnInPortraitMode);
		FoloLog.d(TAG, "videoLand, pagerPosition : " + pagerPosition);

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

		// A video that was playing in portrait keeps playing here. Otherwise it is loaded, paused
		// and sought to videoTime, so that pressing play continues from that point.
		if(isVideoPlayingInPortraitMode){
			setVideoForPlaying();
		}else{
			uriVideo = Uri.parse(videoUrl);
			videoView.setVideoURI(uriVideo);
			videoView.requestFocus();

			ivPlayToggle.setImageResource(R.drawable.ic_play);
			videoView.pause();
			videoView.seekTo(videoTime);

			// Both branches start the seek bar loop once and copy the portrait volume state.
			updateProgressBar();
			updateVideoVolume();

			isPlaying = false;

			progressBar.setVisibility(View.GONE);
			showCustomController();
		}
		// The spinner is hidden and the play icon restored. Returning false lets VideoView report
		// the error to the user itself.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progressBar.setVisibility(View.GONE);
				ivPlayToggle.setImageResource(R.drawable.ic_play);
				return false;
			}
		});
	}

	private void setVideoForPlaying() {
		// Any exception while loading or starting is only printed, so onCreate still goes on to
		// register the error listener.
		try {
			uriVideo = Uri.parse(videoUrl);
			videoView.setVideoURI(uriVideo);
			videoView.requestFocus();

			ivPlayToggle.setImageResource(R.drawable.ic_pause);
			videoView.start();
			videoView.seekTo(videoTime);

			updateProgressBar();
			updateVideoVolume();

			isPlaying = true;

			progressBar.setVisibility(View.GONE);
			showCustomController();
			playCycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateProgressBar() {
		// Schedules a single tick after 100 ms; from then on updateTimeTask reposts itself.
		mHandler.postDelayed(updateTimeTask, 100);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The full-screen icon leaves this screen the same way back does, returning the position
		// to the caller.
		case R.id.iv_fullscreen_toggle:
			invokeBackPressFunctionality();
			break;
		case R.id.iv_play_toggle:
			invokePlayPauseFunctionality();
			break;
		case R.id.iv_volume_toggle:
			invokeVolumeFunctionality();
			break;
			// Tapping the video area shows the control bar again for another timed period.
			case R.id.flVideoContainer:
				showCustomController();
				break;

		default:
			break;
		}
	}

	/**
	 * Flips isVolumeOn and the icon. mute and unMute reach the player only once onPrepared has
	 * stored it; before that, only the flag and the icon change.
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
		// The sleep runs on its own thread so the UI thread is not blocked, and the hide is posted
		// back with runOnUiThread because views may change only on the UI thread. Every call
		// starts a separate thread, and each one hides the bar when its own 3000 ms are up. An
		// interrupt skips the wait, but the finally block still hides the bar.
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
		// The static flag, not VideoView, decides the action, so the flag must stay in step with
		// the player. The icon shows what the next tap will do: the pause icon while playing.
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
		// The spinner shows while the player buffers and hides when buffering ends; other info
		// codes are ignored.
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
		// Stored for setVolume, which does nothing while this field is still null.
		this.mediaPlayer = arg0;
		// Whole seconds for the log, e.g. 125000 ms gives 125, logged as "02 05". The seek bar
		// works in milliseconds, as updateTimeTask does.
		totalVideoDuration = mediaPlayer.getDuration() / 1000;
		// The max is set here and again on each tick, keeping progress and max in the same
		// millisecond units.
		seekBar.setMax(mediaPlayer.getDuration());

		String durationString = String.format("%02d %02d", totalVideoDuration / 60, totalVideoDuration % 60);
		Log.d(TAG, "onPrepared, durationString : "+durationString);
		// Applies a muted state chosen before preparation, which mute could not pass to the player
		// until now.
		if (!isVolumeOn)
			mute();

		playCycle();
	}

	public void playCycle() {
	}
	
	/**
	 * Copies the playback position into the seek bar and reposts itself every 100 ms. It stops
	 * only when removed in onStopTrackingTouch or onDestroy.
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
		// Removing before reposting keeps a single loop posted; without it, each drag would add
		// another 100 ms chain.
		mHandler.removeCallbacks(updateTimeTask);
		videoView.seekTo(seekBar.getProgress());
		updateProgressBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FoloApplication.getInstance().trackScreenView(TAG);
		// Restarts only a video that was playing when the screen was left; a paused one stays
		// paused.
		if(videoView!=null && isPlaying){
			videoView.start();
		}

		if(videoView!=null && isPlaying){
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(videoView!=null && isPlaying){
			videoView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(videoView!=null && isPlaying){
			videoView.pause();
		}
		// The flag stays as the user left it, so onResume starts only a video that was playing.
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stopPlayback releases the player. Removing updateTimeTask stops the loop from reading
		// the views after the screen is gone.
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

		FoloLog.e(TAG, "videoPauseDebug, invokeBackPressFunctionality(), pagerPosition : " + pagerPosition);
		FoloLog.e(TAG, "videoPauseDebug, invokeBackPressFunctionality(), videoView.getCurrentPosition() : " + videoView.getCurrentPosition());
		FoloLog.e(TAG, "videoPauseDebug, invokeBackPressFunctionality(), isVolumeOn : " + isVolumeOn);
		FoloLog.e(TAG, "videoPauseDebug, invokeBackPressFunctionality(), isPlaying : " + isPlaying);
		// The launching intent is reused as the result, so the caller gets back its own extras
		// plus these two.
		Intent videoLandWallIntent = getIntent();
		// In milliseconds, so the caller can continue from the same point.
		videoLandWallIntent.putExtra("currentPosition", videoView.getCurrentPosition());


		videoLandWallIntent.putExtra("pagerPosition", pagerPosition);
		setResult(Activity.RESULT_OK, videoLandWallIntent);
		finish();
	}
	/**
	 * Copies the portrait volume state. Volume on also unmutes the whole music stream; volume off
	 * mutes only this player, once it is prepared (onPrepared).
	 */
	public void updateVideoVolume() {
		if (isVolumeOnInPortraitMode) {
			ivVolumeToggle.setImageResource(R.drawable.ic_volume_on);
			isVolumeOn = true;
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			ivVolumeToggle.setImageResource(R.drawable.ic_volume_off);
			isVolumeOn = false;
		}
	}

	public void mute() {
		setVolume(0);
	}

	public void unMute() {
		setVolume(100);
	}

	/**
	 * Maps 0 to 100 onto a log curve: volume = 1 - ln(100 - vol) / ln(100). vol 0 gives 1 - 1 = 0,
	 * which is silent. vol 100 takes the zero branch, avoiding ln(0), and gives 1. vol 50 gives 1
	 * - 3.91/4.61 ≈ 0.15.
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
