/*
 * Plays a video from the app's assets full screen, with the asset path taken from the VIDEO_URL
 * intent extra, and hides the system UI and action bar a few seconds after each time they appear.
 * onCreate sets up the UI hider and then calls initVideo. initVideo builds a MediaPlayer, ties it
 * to the SurfaceView through holder callbacks and prepares it asynchronously. Once prepared, the
 * surface is sized to the video's aspect ratio and startPlaying begins playback. Completion
 * returns RESULT_VIDEO_COMPLETED and finishes, and back returns RESULT_VIDEO_ABORTED. Across
 * lifecycle calls the player is stopped in onStop, prepared again in onRestart and released in
 * onDestroy.
 */
package ch.swift.engine.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;

import ch.swift.engine.activity.util.SystemUiHider;
import ch.swift.engine.utility.Config;

import com.nastylion.itheorie.R;

public class VideoPlaybackActivity extends AActivity
{
    private static final int RESULT_VIDEO_ABORTED = 1002;
    private static final int RESULT_VIDEO_COMPLETED = 1001;
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final boolean TOGGLE_ON_CLICK = true;
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_HIDE_NAVIGATION;
    public static final String VIDEO_URL = "VIDEO_URL";
    private SystemUiHider mSystemUiHider;
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            // Returning false leaves the touch unconsumed, so other handlers still see it; the
            // touch only pushes the next hide back by 3000 ms.
            if (AUTO_HIDE) delayedHide(AUTO_HIDE_DELAY_MILLIS);
            return false;
        }
    };
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the handler's thread once the delay posted by delayedHide has passed without
            // being replaced.
            mSystemUiHider.hide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final View contentView = findViewById(R.id.layout_root);

        // setup() runs before any hide or toggle can be posted, since both go through this hider.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView,
                HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener()
                {
                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    public void onVisibilityChange(boolean visible)
                    {
                        // On older platforms the controls are shown or removed at once instead of
                        // fading.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                        {
                            if (mControlsHeight == 0)
                            {
                                mControlsHeight = controlsView.getHeight() + getResources().getDisplayMetrics().heightPixels / 2;
                            }
                            // Zero means not read yet, so the resource lookup happens on the first
                            // visibility change only.
                            if (mShortAnimTime == 0)
                            {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            controlsView.animate()
                                    .alpha(visible ? 1 : 0)
                                    .setDuration(mShortAnimTime);
                        }
                        else
                        {
                            controlsView.setVisibility(visible
                                    ? View.VISIBLE : View.GONE);
                        }

                        // The action bar follows the system UI, so both vanish and return
                        // together.
                        if (!visible)
                        {
                            mActionBar.hide();
                        }
                        else
                        {
                            mActionBar.show();
                        }

                        // Each time the UI becomes visible, a new hide is scheduled 3000 ms later.
                        if (visible && AUTO_HIDE)
                        {
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mSystemUiHider.toggle();
            }
        });
        // Runs after the hider is set up, so its listeners exist before playback can start.
        initVideo();
    }

    @Override
    protected void initActionBar()
    {
        super.initActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        // A transparent status bar lets the video show behind it.
        setCurrentStatusBarColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Hides the UI 100 ms after creation so the video starts full screen; a later delayedHide
        // replaces this one.
        delayedHide(100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(getMenuResource(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Both the app's own home id and the platform's are treated as back.
        if (item.getItemId() == com.nastylion.itheorie.R.id.home || item.getItemId() == android.R.id.home)
        {
            try
            {
                // onBackPressed records RESULT_VIDEO_ABORTED before leaving; if it throws, the
                // activity is finished directly with no result set here.
                onBackPressed();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                finish();
            }

            return false;
        }
        onMenuClicked(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    private void onMenuClicked(int id)
    {
        switch (id)
        {
            // Rewind seeks to the start but keeps the current play or pause state and mIsPlaying
            // unchanged.
            case R.id.menu_rewind:
                try
                {
                    if (mMediaPlayer != null)
                    {
                        mMediaPlayer.seekTo(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void initVideo()
    {
        // A missing intent or missing extras return without finishing, while a missing URL
        // finishes the activity at once.
        if (getIntent() == null) return;
        if (getIntent().getExtras() == null) return;
        final String videoURL = getIntent().getExtras().getString(VIDEO_URL);
        if (videoURL == null)
        {
            finish();
            return;
        }
        mBtnSwitcher = (ImageSwitcher) findViewById(R.id.btnSwitcher);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // mediaPlayer receives the returned player, which is null if the asset could not be
        // opened; the activity is already finishing in that case.
        mediaPlayer = initVideo(this, videoURL, new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (Config.getInstance().getIsLogging())
                    Log.e("DEBUG", "VideoView onCompletion: " + videoURL);
                // The completed result is set before finish() so the caller receives it.
                setResult(RESULT_VIDEO_COMPLETED);
                finish();
            }
        }, new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                // Returning false marks every info event as not handled.
                return false;
            }
        }, Config.getInstance().getVideoExternal());
        mBtnSwitcher.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startPlaying();
            }
        });
    }

    /**
     * Owned player: created in initVideo and released in onDestroy; every use is null-checked
     * except startPlaying.
     */
    private MediaPlayer mMediaPlayer;
    private ImageSwitcher mBtnSwitcher;
    private SurfaceView mSurfaceView;
    /**
     * Tracks whether start() was the last call, and so which switcher image is showing.
     */
    private boolean mIsPlaying = false;

    /**
     * Toggles between start and pause and flips the switcher to its next image so the button
     * matches the new state. Both the button and onPrepared call it, so the player must be
     * prepared first.
     */
    private void startPlaying()
    {
        if (!mIsPlaying)
        {
            mMediaPlayer.start();
            mIsPlaying = true;
        }
        else
        {
            mMediaPlayer.pause();
            mIsPlaying = false;
        }
        mBtnSwitcher.showNext();
    }

    /**
     * Fits the surface to the screen while keeping the video's aspect ratio. For example, in
     * portrait with a 1080 px display width and a 1280x720 video, the height is 720/1280·1080 =
     * 607 after truncation. In landscape with a 1080 px display height, the width is 1280/720·1080
     * = 1920.
     */
    private static void updateLayoutParams(MediaPlayer mp, Activity activity, SurfaceView view)
    {
        // Any null argument leaves the layout unchanged.
        if (mp == null) return;
        if (activity == null) return;
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
            params.height = (int) (((float) mp.getVideoHeight() / mp.getVideoWidth()) * params.width);
        }
        else
        {
            params.height = activity.getWindowManager().getDefaultDisplay().getHeight();
            params.width = (int) (((float) mp.getVideoWidth() / mp.getVideoHeight()) * params.height);
        }
        view.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rotation keeps this activity alive, so the surface is resized here for the new
        // orientation.
        updateLayoutParams(mediaPlayer, this, mSurfaceView);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_video_playback;
    }

    @Override
    protected int getIcon()
    {
        return R.drawable.ic_launcher;
    }

    @Override
    protected int getTitleResource()
    {
        return R.string.app_name;
    }

    protected int getMenuResource()
    {
        return R.menu.play;
    }

    private void delayedHide(int delayMillis)
    {
        // Removing the pending runnable first means only the most recent delay counts.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * The URL is opened as an asset path, and the asset's offset and length select its bytes
     * within the file descriptor. The external argument is not read here.
     */
    public MediaPlayer initVideo(final Activity activity, final String url,
                                 final MediaPlayer.OnCompletionListener onCompletion, final MediaPlayer.OnInfoListener onInfo,
                                 final boolean external)
    {

        mMediaPlayer = new MediaPlayer();
        try
        {
            AssetFileDescriptor descriptor = activity.getAssets().openFd(url);
            mMediaPlayer.setDataSource(
                    descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(),
                    descriptor.getLength()
            );
        }
        catch (Exception e)
        {
            // On failure the activity finishes and null is returned before any listener is
            // attached or preparation starts.
            e.printStackTrace();
            activity.finish();
            return null;
        }

        final SurfaceView mSurfaceView = (SurfaceView) activity.findViewById(R.id.surfaceview);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // Older platforms need this buffer type for video surfaces, while newer ones set it
        // themselves.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
                updateLayoutParams(mMediaPlayer, activity, mSurfaceView);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                try
                {
                    if (mMediaPlayer != null)
                    {
                        if (holder != null)
                        {
                            // The player gets the display only once the surface exists, which may
                            // happen after preparation has begun.
                            mMediaPlayer.setDisplay(holder);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                try
                {
                    if (mMediaPlayer != null)
                    {
                        // Detaches the player so it does not draw to a destroyed surface.
                        mMediaPlayer.setDisplay(null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mediaplayer)
            {
                // The surface is shown and sized only once the video dimensions are known. With
                // mIsPlaying false, startPlaying then starts playback, which also holds after
                // onStop paused the video and onRestart prepared it again.
                mSurfaceView.setVisibility(View.VISIBLE);
                updateLayoutParams(mMediaPlayer, activity, mSurfaceView);
                if (Config.getInstance().getIsLogging())
                    Log.d("DEBUG", "onPrepared: video "
                            + mediaplayer.getDuration() + "ms");
                startPlaying();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Hides the surface, then passes the event to the caller's listener, which here
                // sets the completed result and finishes.
                mSurfaceView.setVisibility(View.GONE);

                if (onCompletion != null)
                {
                    onCompletion.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(onInfo);
        try
        {
            // Returns at once; playback begins later in onPrepared. A failure here is only logged,
            // and the player is still returned.
            mMediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mMediaPlayer;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            if (mMediaPlayer != null)
            {
                // stop() leaves the player in the stopped state. onRestart prepares it again
                // before another start(); a playing video is paused first, so the button and
                // mIsPlaying stay in step.
                if (mIsPlaying) startPlaying();
                mMediaPlayer.stop();
                mMediaPlayer.setDisplay(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        try
        {
            // Preparing again ends in onPrepared, which starts the video anew.
            if (mMediaPlayer != null) mMediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the native player; it must not be used after this.
        if (mMediaPlayer != null) mMediaPlayer.release();
    }

    /**
     * Holds the same instance initVideo returned; onConfigurationChanged reads this field.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onBackPressed()
    {
        // The result must be set before finishing, otherwise it is not delivered
        setResult(RESULT_VIDEO_ABORTED);
        super.onBackPressed();
    }
}
