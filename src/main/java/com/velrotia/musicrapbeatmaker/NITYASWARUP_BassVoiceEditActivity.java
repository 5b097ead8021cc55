/*
 * Plays a beat file and a recorded voice file together through BASS, lets the user set each one's
 * volume and seek both at once, and adds effects to the voice only. The two paths arrive as intent
 * extras. initMusicFiles() turns them into looping tempo streams chan1 (beat) and chan2 (voice),
 * starts both, and starts a timer that moves the seek bar and restarts both tracks when the
 * shorter one ends. The effect fragments call back into the listener methods, which write shared
 * settings structs and push them to effect handles on chan2. Saving renders the voice file again
 * on a worker thread with the chosen effects and encodes it to a file.
 */
package com.velrotia.musicrapbeatmaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.velrotia.musicrapbeatmaker.Fragments.NITYASWARUP_BiQuadFragment;
import com.velrotia.musicrapbeatmaker.Fragments.NITYASWARUP_ChorusFragment;
import com.velrotia.musicrapbeatmaker.Fragments.NITYASWARUP_ReverbFragment;
import com.velrotia.musicrapbeatmaker.Fragments.NITYASWARUP_VoiceChangeFragment;
import com.velrotia.musicrapbeatmaker.views.NITYASWARUP_MixingVolumeVisualizerView;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSenc;
import com.un4seen.bass.BASSmix;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * The activity is itself the listener for the three seek bars and for all four effect fragments,
 * so every control writes straight into the fields below. Each listener therefore runs on whatever
 * thread the fragment or widget calls it from.
 */
public class NITYASWARUP_BassVoiceEditActivity extends AppCompatActivity
        implements
        SeekBar.OnSeekBarChangeListener,
        OnRangeChangedListener,
        NITYASWARUP_BiQuadFragment.BiQuadEventListener,
        NITYASWARUP_ReverbFragment.ReverbFragEventListener,
        NITYASWARUP_ChorusFragment.ChorusFragEventListener,
        NITYASWARUP_VoiceChangeFragment.VoiceChangeListener {

    private static final String TAG = "xx";
    Context mContext;
    RangeSeekBar beatSeek;
    RangeSeekBar voiceOneSeek;
    SeekBar musicSeekBar;
    ViewPager effectViewPager;
    ImageView equalizerButton;
    ImageView reverbButton;
    ImageView duetButton;
    ImageView voiceChangerButton;
    NITYASWARUP_MixingVolumeVisualizerView beatVolumeVisualizer;
    NITYASWARUP_MixingVolumeVisualizerView voiceOneVolumeVisualizer;
    NITYASWARUP_MixingVolumeVisualizerView voiceTwoVolumeVisualizer;
    ImageView playPause;
    ConstraintLayout voiceOneContainer;
    ImageView equalizer1;
    ImageView equalizer2;
    ConstraintLayout beatVoiceContainer;
    TextView beatText;
    TextView voiceOneText;
    LinearLayout buttonContainer;
    String musicPath1, musicPath2;
    /**
     * After initMusicFiles() these hold the tempo-stream handles that wrap the decoders. chan1
     * plays the "musicFile" extra and chan2 plays the "recordedAudio" extra. Every live effect is
     * attached to chan2.
     */
    int chan1, chan2;
    Timer timerBeatPos;
    timerTask_BeatPos timerTaskBeatPos;
    protected int MAXDURATION;
    /**
     * Whichever of chan1 or chan2 has fewer bytes. The seek bar's range, setChannelProgress() and
     * the timer all measure position in this channel's bytes.
     */
    int shortestChannel;
    /**
     * Filter settings kept between toggles of their switches. initAudioSettings() makes these a
     * high shelf and a low shelf rather than pass filters.
     */
    BASS_FX.BASS_BFX_BQF biQuadHighPass = new BASS_FX.BASS_BFX_BQF();
    BASS_FX.BASS_BFX_BQF biQuadLowPass = new BASS_FX.BASS_BFX_BQF();
    int bpmChan = 0;
    /**
     * Effect handles on chan2, set each time the matching switch turns on. They stay 0 until then
     * and keep their last value after the effect is removed.
     */
    int highPassHandle;
    int lowPassHandle;
    int reverbHandle;
    int chorusHandle;
    int voiceChangeHandle;
    BASS.BASS_DX8_CHORUS chorus = new BASS.BASS_DX8_CHORUS();
    private BASS.BASS_DX8_PARAMEQ dx8Parameq = new BASS.BASS_DX8_PARAMEQ();
    BASS_FX.BASS_BFX_FREEVERB freeverb = new BASS_FX.BASS_BFX_FREEVERB();
    /**
     * Nine slots, one per effect kind in applyAudioProfiles() at fixed indexes 0 to 8. init()
     * fills them with 0 so that set() has an index to replace.
     */
    ArrayList<Integer> handles = new ArrayList<>();
    BASS.BASS_CHANNELINFO info1 = new BASS.BASS_CHANNELINFO();
    BASS.BASS_CHANNELINFO info2 = new BASS.BASS_CHANNELINFO();
    /**
     * These flags mirror the fragment switches. saveAudio() reads them to decide which effects to
     * rebuild on the rendered stream.
     */
    boolean isChorusEnabled = false;
    boolean isFreeverbEnabled = false;
    boolean isHighPassEnabled = false;
    boolean isLowPassEnabled = false;
    /**
     * Starts true because initMusicFiles() begins playback before the user touches anything.
     */
    boolean isMusicPlaying = true;
    boolean isVoiceChangeEnabled = false;
    int maxDuration = 0;
    /**
     * The last values from the voice-change fragment. They are applied to chan2 live and also
     * reused by saveAudio().
     */
    float tempoPitch = 0;
    float tempoRate = 0;
    NITYASWARUP_VoiceChangeFragment voiceChangeFragment;
    FFmpeg fFmpeg;
    /**
     * The last preset chosen from the voice-change page or the preset buttons. saveAudio2()
     * applies it to the saved file and, while it is null, saves the voice unchanged.
     */
    NITYASWARUP_AudioProfile audioProfile;
    ImageView iv_line;
    private FrameLayout adContainerView;
    NITYASWARUP_FontTextView my_header_text;
    ImageView ivback, ivoption;
    LinearLayout top_bar;
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // Only a loaded ad is shown. Leaving for the main screen then waits for
        // onInterstitialDismissed. With no loaded ad the activity leaves at once.
        if(interstitialAd != null && interstitialAd.isAdLoaded()) {
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // A new ad is requested before leaving, then the main screen is started and
                    // this activity finishes.
                    interstitialAd.loadAd();
                    startActivity(new Intent(NITYASWARUP_BassVoiceEditActivity.this, NITYASWARUP_MainActivity.class));
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

            };
            // The listener is attached through a fresh load configuration, and show() is called on
            // the ad that was already loaded.
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
            interstitialAd.show();
        }else {
            // The default back handling runs first, then the main screen is opened explicitly.
            super.onBackPressed();
            startActivity(new Intent(this, NITYASWARUP_MainActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are set here because requestWindowFeature() must come before
        // setContentView(). Keeping the screen on stops it from sleeping during playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.nityaswarup_activity_bass_voice_edit);
        mContext = this;

        // setSize() only touches views that init() looks up, so it must come second.
        init();
        setSize();

        // This load has no listener. onBackPressed() checks isAdLoaded() later to decide whether
        // to show the ad.
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.facebook_fullscreen_bassvoiceedit_id));
        interstitialAd.loadAd();
    }

    /**
     * Order matters here. Views are looked up first, then the paths are read and the files loaded,
     * then the effect defaults are set. initViewPagerAdapter() needs info2.freq, which
     * initMusicFiles() fills in.
     */
    private void init() {
        NITYASWARUP_Helper.getheightandwidth(mContext);
        iv_line = findViewById(R.id.iv_line);
        my_header_text = findViewById(R.id.my_header_text);
        my_header_text.setText("Edit Audio");

        top_bar=findViewById(R.id.top_bar);

        ivback = findViewById(R.id.ivback);
        ivoption = findViewById(R.id.ivoption);
        equalizerButton = findViewById(R.id.equalizer);
        reverbButton = findViewById(R.id.reverb);
        duetButton = findViewById(R.id.duet);
        voiceChangerButton = findViewById(R.id.voiceChanger);
        voiceOneContainer = findViewById(R.id.voiceOneContainer);
        effectViewPager = findViewById(R.id.effectViewPager);
        playPause = findViewById(R.id.playPause);
        beatVolumeVisualizer = findViewById(R.id.beatMixingVolume);
        voiceOneVolumeVisualizer = findViewById(R.id.voiceOneMixingVolume);
        voiceTwoVolumeVisualizer = findViewById(R.id.voiceTwoMixingVolume);
        beatSeek = findViewById(R.id.beatSeekBar);
        voiceOneSeek = findViewById(R.id.voiceOneSeekbar);
        musicSeekBar = findViewById(R.id.musicSeekBar);
        equalizer1 = findViewById(R.id.equalizer1);
        equalizer2 = findViewById(R.id.equalizer2);
        beatVoiceContainer = findViewById(R.id.beatVoiceContainer);
        beatText = findViewById(R.id.beatText);
        voiceOneText = findViewById(R.id.voiceOneText);
        buttonContainer = findViewById(R.id.buttonContainer);


        // Both extras are needed. One is the beat and the other is the voice recording that gets
        // the effects.
        musicPath1 = getIntent().getStringExtra("musicFile");
        musicPath2 = getIntent().getStringExtra("recordedAudio");



        // A missing extra shows a toast and asks the activity to finish. finish() does not stop
        // the rest of this method from running.
        if (musicPath2 == null || musicPath1 == null) {
            Toast.makeText(mContext, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Must come before initViewPagerAdapter(), because the filter range there is derived from
        // info2.freq, which is read here.
        initMusicFiles();
        initAudioSettings();

        initViewPagerAdapter();


        // Sets 50 to match the 0.5 volume that initMusicFiles() already set. The listeners are
        // attached only afterwards, so these calls do not reach onRangeChanged().
        voiceOneSeek.setProgress(50);
        beatSeek.setProgress(50);


        beatSeek.setOnRangeChangedListener(this);
        voiceOneSeek.setOnRangeChangedListener(this);

        musicSeekBar.setOnSeekBarChangeListener(this);

        fFmpeg = FFmpeg.getInstance(this);

        // When FFmpeg cannot run on the device, playback stops and the activity closes.
        if (!fFmpeg.isSupported()) {
            pauseAllEvents();
            Toast.makeText(mContext, "Sorry your device is not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

        // applyAudioProfiles() calls handles.set(i, ...) for i from 0 to 8. ArrayList.set throws
        // on an index that does not exist yet, so the nine slots must be present first.
        for (int i = 0; i < 9; i++) {
            handles.add(0);
        }

        // Keeps the four tab buttons in step with the page on screen, whether the user swiped or
        // tapped a button. Page 0 is the equalizer, 1 reverb, 2 chorus and 3 voice change.
        effectViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    equalizerButton.setImageResource(R.drawable.eqalizer_press_button);
                    reverbButton.setImageResource(R.drawable.reverb_button);
                    duetButton.setImageResource(R.drawable.duet_button);
                    voiceChangerButton.setImageResource(R.drawable.voice_changer_button);
                } else if (position == 1) {
                    equalizerButton.setImageResource(R.drawable.eqalizer_button);
                    reverbButton.setImageResource(R.drawable.reverb_press_button);
                    duetButton.setImageResource(R.drawable.duet_button);
                    voiceChangerButton.setImageResource(R.drawable.voice_changer_button);
                } else if (position == 2) {
                    equalizerButton.setImageResource(R.drawable.eqalizer_button);
                    reverbButton.setImageResource(R.drawable.reverb_button);
                    duetButton.setImageResource(R.drawable.duet_press_button);
                    voiceChangerButton.setImageResource(R.drawable.voice_changer_button);
                } else if (position == 3) {
                    equalizerButton.setImageResource(R.drawable.eqalizer_button);
                    reverbButton.setImageResource(R.drawable.reverb_button);
                    duetButton.setImageResource(R.drawable.duet_button);
                    voiceChangerButton.setImageResource(R.drawable.voice_changer_press_button);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Pages are added in a fixed order: filter, reverb, chorus, voice change. setPage() indexes
     * and onPageSelected() rely on that order.
     */
    private void initViewPagerAdapter() {
        NITYASWARUP_ViewPagerAdapter adapter = new NITYASWARUP_ViewPagerAdapter(getSupportFragmentManager());
        NITYASWARUP_BiQuadFragment biQuadFragment = new NITYASWARUP_BiQuadFragment();
        biQuadFragment.connectInterFace(this);
        // Both filter ranges run from 1 up to just under half the voice's sample rate. For
        // example, 44100 Hz gives an upper bound of 22048.
        biQuadFragment.setRange(1, info2.freq / 2 - 2, 1, info2.freq / 2 - 2);
        adapter.addFragment(biQuadFragment, "");
        NITYASWARUP_ReverbFragment reverbFragment = new NITYASWARUP_ReverbFragment();
        reverbFragment.connectInterFace(this);

        // The reverb page receives its heading text through its arguments bundle.
        Bundle bundle = new Bundle();
        bundle.putString("nityaswarup_header", "Reverb");
        reverbFragment.setArguments(bundle);

        adapter.addFragment(reverbFragment, "");


        NITYASWARUP_ChorusFragment chorusFragment = new NITYASWARUP_ChorusFragment();

        chorusFragment.connectInterFace(this);

        adapter.addFragment(chorusFragment, "");


        // Kept in a field, unlike the other pages, which are only reachable through the adapter.
        voiceChangeFragment = new NITYASWARUP_VoiceChangeFragment();
        voiceChangeFragment.setOnChangeListener(this);
        adapter.addFragment(voiceChangeFragment, "");
        // A limit of 5 is more than the four pages, so ViewPager keeps every page alive and its
        // switches keep their state while the user moves between tabs.
        effectViewPager.setOffscreenPageLimit(5);

        effectViewPager.setAdapter(adapter);

    }

    /**
     * Colors the two volume visualizers, then gives each control a fixed size and margin through
     * NITYASWARUP_Helper. Only views found in init() are used.
     */
    private void setSize() {



        voiceOneVolumeVisualizer.setColor("#01E4FC");
        beatVolumeVisualizer.setColor("#01E4FC");

        NITYASWARUP_Helper.setSize(beatVoiceContainer, 493, 570, true);

        NITYASWARUP_Helper.setSize(beatVolumeVisualizer, 190, 340, true);

        NITYASWARUP_Helper.setSize(equalizer1, 200, 350, true);

        NITYASWARUP_Helper.setSize(voiceOneContainer, 517, 570, true);

        NITYASWARUP_Helper.setSize(voiceOneVolumeVisualizer, 190, 340, true);

        NITYASWARUP_Helper.setSize(equalizer2, 200, 350, true);

        NITYASWARUP_Helper.setMargin(equalizer1, 0, 0, 0, 30);

        NITYASWARUP_Helper.setMargin(equalizer2, 0, 0, 0, 30);

        NITYASWARUP_Helper.setSize(playPause, 90, 90, true);

        NITYASWARUP_Helper.setSize(buttonContainer, 1080, 242, true);

        NITYASWARUP_Helper.setSize(equalizerButton, 250, 150, true);

        NITYASWARUP_Helper.setSize(reverbButton, 250, 150, true);

        NITYASWARUP_Helper.setSize(duetButton, 250, 150, true);

        NITYASWARUP_Helper.setSize(voiceChangerButton, 250, 150, true);

        NITYASWARUP_Helper.setSize(beatSeek, 81, 379, true);

        NITYASWARUP_Helper.setSize(voiceOneSeek, 81, 379, true);

        NITYASWARUP_Helper.setMargin(buttonContainer, 0, 40, 0, 0);

        NITYASWARUP_Helper.setMargin(playPause, 40, 45, 0, 0);

        NITYASWARUP_Helper.setMargin(beatVoiceContainer, 0, 36, 0, 0);


        NITYASWARUP_Helper.setMargin(beatText, 0, 40, 0, 0);

        NITYASWARUP_Helper.setMargin(voiceOneText, 0, 40, 0, 0);


    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar.getId() == R.id.musicSeekBar) {

            if (b)
                setChannelProgress(i);

        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        int id = view.getId();

        if (id == R.id.beatSeekBar) {
            float volume = leftValue / 100f;
            beatVolumeVisualizer.setAnimationPart(volume);

            changeVolumeOfChannel(chan1, volume);
        } else if (id == R.id.voiceOneSeekbar) {
            float volume = leftValue / 100f;
            voiceOneVolumeVisualizer.setAnimationPart(volume);
            changeVolumeOfChannel(chan2, volume);
        }

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    /**
     * BASS_ATTRIB_VOL runs from 0 (silent) to 1 (full level) and takes effect on the playing
     * channel straight away.
     */
    public void changeVolumeOfChannel(int channel, float volume) {
        BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, volume);
    }

    @Override
    public void onPause() {
        if (isMusicPlaying) {

            isMusicPlaying = false;
            pauseAllEvents();
        }
        super.onPause();
    }

    /**
     * Pauses both channels, stops the visualizers and cancels the timer. A cancelled
     * java.util.Timer cannot schedule again, which is why playAllEvents() builds a new one.
     */
    public void pauseAllEvents() {
        pauseAllMusic();
        pauseVisualizerAnim();
        // the timer is not created when loading the files failed
        if (timerBeatPos != null) {
            timerBeatPos.cancel();
        }
    }

    public void pauseAllMusic() {
        // Shows the play icon so the next tap reads as "resume".
        playPause.setImageResource(R.drawable.play2);
        BASS.BASS_ChannelPause(chan1);
        BASS.BASS_ChannelPause(chan2);
    }

    @Override
    public void onDestroy() {
        // Freeing the tempo streams frees their sources too.
        BASS.BASS_StreamFree(chan1);
        BASS.BASS_StreamFree(chan2);
        super.onDestroy();
    }

    public void pauseVisualizerAnim() {
        beatVolumeVisualizer.setAnimate(false);
        voiceOneVolumeVisualizer.setAnimate(false);
    }

    public void initMusicFiles() {


        // Opens output device 1 at 44100 Hz. A failure, such as BASS already being open from an
        // earlier screen, is only logged, and loading carries on.
        if (!BASS.BASS_Init(1, 44100, 0))
            Log.e(TAG, "init: failed to init BASS " + BASS.BASS_ErrorGetCode());


        // Frees handles left over from an earlier call. On the first call they are still 0.
        BASS_FX.BASS_FX_BPM_Free(bpmChan);
        BASS.BASS_StreamFree(chan1);
        BASS.BASS_StreamFree(chan2);


        // Each file is tried first as a stream and then as a tracker module. Both are opened
        // decode-only, so the tempo stream created below pulls their data instead of them playing
        // directly.
        if ((0 == (chan1 = BASS.BASS_StreamCreateFile(musicPath1, 0, 0, BASS.BASS_STREAM_DECODE)))
                && (0 == (chan1 = BASS.BASS_MusicLoad(musicPath1, 0, 0, BASS.BASS_MUSIC_PRESCAN | BASS.BASS_STREAM_DECODE | BASS.BASS_MUSIC_RAMP, 1)))) {
            // whatever it is, it ain't playable
            printErrorMsg("isn't playable");
            Toast.makeText(mContext, "Failed to load file first ", Toast.LENGTH_SHORT).show();
            finish();
        }


        if ((0 == (chan2 = BASS.BASS_StreamCreateFile(musicPath2, 0, 0, BASS.BASS_STREAM_DECODE)))
                && (0 == (chan2 = BASS.BASS_MusicLoad(musicPath2, 0, 0, BASS.BASS_MUSIC_PRESCAN | BASS.BASS_STREAM_DECODE | BASS.BASS_MUSIC_RAMP, 1)))) {
            // whatever it is, it ain't playable
            printErrorMsg("isn't playable");
            Toast.makeText(mContext, "Failed to load file second ", Toast.LENGTH_SHORT).show();
            finish();
        }


        // Formats are read from the source decoders before chan1 and chan2 are replaced by the
        // tempo streams that wrap them.
        BASS.BASS_ChannelGetInfo(chan1, info1);
        BASS.BASS_ChannelGetInfo(chan2, info2);

        // FREESOURCE means freeing a tempo stream also frees the decoder under it, which
        // onDestroy() relies on. LOOP makes each track restart by itself at its end.
        chan1 = BASS_FX.BASS_FX_TempoCreate(chan1, BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_SAMPLE_LOOP);
        chan2 = BASS_FX.BASS_FX_TempoCreate(chan2, BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_SAMPLE_LOOP);

        // If either wrapper failed, both are freed and the method returns before playback and the
        // timer start.
        if (chan1 == 0 || chan2 == 0) {
            printErrorMsg("Failed to create new stream");
            BASS.BASS_StreamFree(chan1);
            BASS.BASS_StreamFree(chan2);
            Toast.makeText(mContext, "Failed to load file second", Toast.LENGTH_SHORT).show();
            finish();
            return;

        }

        // Both tracks start at half volume, which matches the seek bars that init() sets to 50.
        BASS.BASS_ChannelSetAttribute(chan1, BASS.BASS_ATTRIB_VOL, 0.5f);
        BASS.BASS_ChannelSetAttribute(chan2, BASS.BASS_ATTRIB_VOL, 0.5f);

        beatVolumeVisualizer.setAnimationPart(0.5f);
        voiceOneVolumeVisualizer.setAnimationPart(0.5f);

        playVisualizerAnim();


        // Lengths are in each channel's own bytes. For example, with len1 10,000,000 and len2
        // 6,000,000, the voice is the shorter track and the seek bar's maximum becomes 6,000,000.
        long len1 = BASS.BASS_ChannelGetLength(chan1, BASS.BASS_POS_BYTE);
        long len2 = BASS.BASS_ChannelGetLength(chan2, BASS.BASS_POS_BYTE);

        if (len1 > len2) {
            shortestChannel = chan2;
            musicSeekBar.setMax((int) len2);
        } else {
            shortestChannel = chan1;
            musicSeekBar.setMax((int) len1);
        }


        // false means each channel resumes from its current position rather than restarting.
        BASS.BASS_ChannelPlay(chan1, false);
        printErrorMsg("playing channel 1");
        BASS.BASS_ChannelPlay(chan2, false);
        printErrorMsg("playing channel 2");


        int mix = BASSmix.BASS_Mixer_StreamCreate(44100, 1, 0);
        BASS.BASS_ChannelSetAttribute(mix, 86016, 2);
        // Nothing is played through the mixer, so it is freed again here.
        BASS.BASS_StreamFree(mix);


        // The timer starts only after playback, so its first reading finds both channels running.
        reScheduleTimer();

    }


    /**
     * Reads BASS's last error code. A positive code is appended to the message and logged as an
     * error; for example, code 2 turns "isn't playable" into "isn't playable::2". A code of 0 is
     * logged as success, and a negative code is not logged.
     */
    public void printErrorMsg(String msg) {
        int code = BASS.BASS_ErrorGetCode();

        if (code > 0) {
            msg += "::" + String.valueOf(code);
            Log.e(TAG, "printErrorMsg: error message " + msg);
        }

        if (code == 0) {
            Log.i(TAG, "printErrorMsg: No error in " + msg);
        }

    }

    public void playVisualizerAnim() {
        beatVolumeVisualizer.setAnimate(true);
        voiceOneVolumeVisualizer.setAnimate(true);
    }


    /**
     * Progress is a byte offset of the shorter track, in the range set by musicSeekBar.setMax().
     * Both channels go to the time it stands for, each in its own bytes.
     */
    public void setChannelProgress(int progress) {
        Log.i(TAG, "setChannelProgress: " + progress);
        // The byte offset becomes seconds in the shorter track's format, then bytes again in each
        // channel's own format. For a 44.1 kHz stereo 16-bit track (176,400 bytes per second),
        // progress 882,000 is 5.0 s. A seek to 0 restarts both tracks together.
        double seconds = BASS.BASS_ChannelBytes2Seconds(shortestChannel, progress);
        BASS.BASS_ChannelSetPosition(chan1, BASS.BASS_ChannelSeconds2Bytes(chan1, seconds), 0);
        printErrorMsg("channel 1 seek error");
        BASS.BASS_ChannelSetPosition(chan2, BASS.BASS_ChannelSeconds2Bytes(chan2, seconds), 0);
        printErrorMsg("channel 2 seek error");
    }


    /**
     * Runs on the Timer's own thread every 100 ms. It reads the shorter track's position, restarts
     * both tracks near the end, and hands the position to the UI thread for the seek bar.
     */
    private class timerTask_BeatPos extends TimerTask {
        @Override
        public void run() {
            // Both readings come from the shorter track, so they share the seek bar's unit.
            final long len = BASS.BASS_ChannelGetLength(shortestChannel, BASS.BASS_POS_BYTE); // the channel's length in bytes

            final long pos = BASS.BASS_ChannelGetPosition(shortestChannel, BASS.BASS_POS_BYTE);// position in bytes


            // Time left of the shorter track, read on the longer one's position. The shorter track
            // loops on its own, and once it has, the longer one is past its end and this is
            // negative. So once less than 50 ms is left, or the end has passed between two ticks,
            // both channels seek back to byte 0 together.
            int longestChannel = shortestChannel == chan1 ? chan2 : chan1;
            double timeRemaining = BASS.BASS_ChannelBytes2Seconds(shortestChannel, len) - BASS.BASS_ChannelBytes2Seconds(longestChannel, BASS.BASS_ChannelGetPosition(longestChannel, BASS.BASS_POS_BYTE));
            // restart both channels when the shortest one reaches its end
            if (timeRemaining < 0.05) {
                setChannelProgress(0);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views may only be changed on the UI thread, hence the post. The resulting
                    // onProgressChanged() sees fromUser false and does not seek.
                    musicSeekBar.setProgress((int) pos);

                }
            });

        }
    }

    /**
     * A new Timer is built each time because a cancelled one cannot be reused. It is a daemon, so
     * it does not keep the process alive. pauseAllEvents() cancels only the timer held in the
     * field, so it must run before this is called again.
     */
    public void reScheduleTimer() {
        timerBeatPos = new Timer("alertTimer", true);
        timerTaskBeatPos = new timerTask_BeatPos();
        // The first run comes 100 ms after scheduling, then one every 100 ms.
        timerBeatPos.schedule(timerTaskBeatPos, 100, 100);
    }

    @Override
    public void onHighPassFCenterChange(float fCenter) {
        biQuadHighPass.fCenter = fCenter;
        applyHighPassFilter();
    }

    @Override
    public void onHighPassRangeChange(float gain) {
        Log.i(TAG, "onHighPassRangeChange: " + gain);
        biQuadHighPass.fGain = gain;
        applyHighPassFilter();
    }

    /**
     * Turning on adds a new filter effect to chan2 and applies the struct's current values, so
     * earlier slider moves take effect. Turning off removes the effect by its stored handle.
     */
    @Override
    public void onHighPassSwitchCheckChange(boolean check) {
        isHighPassEnabled = check;
        if (check) {
            highPassHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_BQF, 0);
            applyHighPassFilter();
        } else {
            BASS.BASS_ChannelRemoveFX(chan2, highPassHandle);
        }
    }


    @Override
    public void onLowPassFCenterChange(float fCenter) {
        biQuadLowPass.fCenter = fCenter;
        applyLowPassFilter();

    }

    @Override
    public void onLowPassRangeChange(float gain) {
        biQuadLowPass.fGain = gain;
        applyLowPassFilter();
    }

    @Override
    public void onLowPassSwitchCheckChange(boolean check) {
        isLowPassEnabled = check;
        if (check) {
            lowPassHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_BQF, 0);
            applyLowPassFilter();
        } else {
            BASS.BASS_ChannelRemoveFX(chan2, lowPassHandle);
        }
    }


    /**
     * Sends the whole struct at once. BASS copies the parameters, so later struct edits need
     * another call.
     */
    public void applyHighPassFilter() {
        BASS.BASS_FXSetParameters(highPassHandle, biQuadHighPass);
        printErrorMsg("applyHighPassFilter");
    }

    public void applyLowPassFilter() {
        BASS.BASS_FXSetParameters(lowPassHandle, biQuadLowPass);
        printErrorMsg("applyLowPassFilter");
    }


    @Override
    public void onReverbSeekChange(int progress) {
        freeverb.fRoomSize = progress;
        applyReverb();
    }

    @Override
    public void onReverbSwitchChange(boolean check) {
        // Like the filters: a new freeverb is added with the current struct when switched on, and
        // removed by handle when switched off.
        isFreeverbEnabled = check;
        if (check) {
            reverbHandle = BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_FREEVERB, 0);
            applyReverb();
        } else {
            BASS.BASS_ChannelRemoveFX(chan2, reverbHandle);
        }
    }


    public void applyReverb() {
        BASS.BASS_FXSetParameters(reverbHandle, freeverb);
        printErrorMsg("reverbHandle");
    }


    /**
     * Page 2 is the chorus page, which the "duet" button stands for. The buttons are highlighted
     * here as well as in onPageSelected().
     */
    public void showChorusSetting(View view) {
        setPage(2);

        equalizerButton.setImageResource(R.drawable.eqalizer_button);
        reverbButton.setImageResource(R.drawable.reverb_button);
        duetButton.setImageResource(R.drawable.duet_press_button);
        voiceChangerButton.setImageResource(R.drawable.voice_changer_button);

    }

    public void showVoiceChangeSetting(View view) {
        // Index 4 is past the last page, which is 3. ViewPager clamps it to the last page, the
        // voice-change fragment.
        effectViewPager.setCurrentItem(4);

        equalizerButton.setImageResource(R.drawable.eqalizer_button);
        reverbButton.setImageResource(R.drawable.reverb_button);
        duetButton.setImageResource(R.drawable.duet_button);
        voiceChangerButton.setImageResource(R.drawable.voice_changer_press_button);

    }


    @Override
    public void fDelayChange(float fDelay) {
        chorus.fDelay = fDelay;
        Log.i(TAG, "fDelayChange: " + fDelay);
        applyChorus();
    }

    @Override
    public void fDepthChange(float fDepth) {
        chorus.fDepth = fDepth;
        Log.i(TAG, "fDepthChange: " + fDepth);
        applyChorus();

    }

    @Override
    public void fFeedbackChange(float fFeedback) {
        chorus.fFeedback = fFeedback;
        Log.i(TAG, "fFeedbackChange: " + fFeedback);
        applyChorus();
    }

    @Override
    public void fFrequencyChange(float fFrequency) {
        chorus.fFrequency = fFrequency;
        Log.i(TAG, "fFrequencyChange: " + fFrequency);
        applyChorus();
    }

    @Override
    public void fWetDryMixChange(float fWetDryMix) {
        chorus.fWetDryMix = fWetDryMix;
        Log.i(TAG, "fWetDryMixChange: " + fWetDryMix);
        applyChorus();
    }

    @Override
    public void onChorusSwitchChange(boolean check) {
        isChorusEnabled = check;
        if (check) {
            chorusHandle = BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_CHORUS, 0);
            printErrorMsg("chorus handle error");
            applyChorus();
        } else {
            BASS.BASS_ChannelRemoveFX(chan2, chorusHandle);
        }
    }

    public void applyChorus() {
        // chorusHandle belongs to the effect created in onChorusSwitchChange(), while the chorus
        // struct keeps its values between toggles.
        BASS.BASS_FXSetParameters(chorusHandle, chorus);
        printErrorMsg("chorusHandle");
    }


    @Override
    public void onFemaleButtonClick() {

        audioProfile = new NITYASWARUP_AudioProfile();
        audioProfile.setTempoRate(5);
        audioProfile.setTempoPitch(5);

        applyAudioProfiles(audioProfile);
    }

    @Override
    public void onMaleButtonClick() {
        audioProfile = new NITYASWARUP_AudioProfile();
        audioProfile.setTempoRate(0);
        audioProfile.setTempoPitch(-2);

        applyAudioProfiles(audioProfile);
    }

    @Override
    public void onMinionButtonClick() {
        audioProfile = new NITYASWARUP_AudioProfile();
        audioProfile.setTempoRate(70);
        audioProfile.setTempoPitch(11);
        applyAudioProfiles(audioProfile);
    }

    @Override
    public void onChipMunkButtonClick() {

        audioProfile = new NITYASWARUP_AudioProfile();
        audioProfile.setTempoRate(70.4f);
        audioProfile.setTempoPitch(12.1f);

        applyAudioProfiles(audioProfile);
    }


    /**
     * For each effect struct the profile supplies, adds a new effect to chan2 and stores its
     * handle in a fixed slot from 0 to 8. Pitch and tempo are then always set. An older handle in
     * a slot is overwritten, so onVoiceItemClick() removes the old effects first; the preset
     * buttons do not.
     */
    public void applyAudioProfiles(NITYASWARUP_AudioProfile audioProfile) {
        if (audioProfile.getAutowah() != null) {
            handles.set(0, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_AUTOWAH, 0));
            BASS.BASS_FXSetParameters(handles.get(0), audioProfile.getAutowah());
            printErrorMsg("autoWah");

        }
        if (audioProfile.getChorus() != null) {
            handles.set(1, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_CHORUS, 0));
            BASS.BASS_FXSetParameters(handles.get(1), audioProfile.getChorus());
            printErrorMsg("chorus");

        }
        if (audioProfile.getDx8Chorus() != null) {
            handles.set(2, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_CHORUS, 0));
            BASS.BASS_FXSetParameters(handles.get(2), audioProfile.getDx8Chorus());
            printErrorMsg("dx8chrous");
        }
        if (audioProfile.getDx8Distortion() != null) {
            handles.set(3, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_DISTORTION, 0));
            BASS.BASS_FXSetParameters(handles.get(3), audioProfile.getDx8Distortion());
            printErrorMsg("dx8 distort");

        }
        if (audioProfile.getDx8Flanger() != null) {
            handles.set(4, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_FLANGER, 0));
            BASS.BASS_FXSetParameters(handles.get(4), audioProfile.getDx8Flanger());
            printErrorMsg("flanger");

        }
        if (audioProfile.getDx8Parameq() != null) {
            handles.set(5, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_PARAMEQ, 0));
            BASS.BASS_FXSetParameters(handles.get(5), audioProfile.getDx8Parameq());
            printErrorMsg("dx8param");

        }
        if (audioProfile.getDx8Reverb() != null) {
            handles.set(6, BASS.BASS_ChannelSetFX(chan2, BASS.BASS_FX_DX8_REVERB, 0));
            BASS.BASS_FXSetParameters(handles.get(6), audioProfile.getDx8Reverb());
            printErrorMsg("dx8reverb");

        }
        if (audioProfile.getEcho2() != null) {
            handles.set(7, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_ECHO2, 0));
            BASS.BASS_FXSetParameters(handles.get(7), audioProfile.getEcho2());
            printErrorMsg("echo2");

        }
        if (audioProfile.getFreeverb() != null) {
            handles.set(8, BASS.BASS_ChannelSetFX(chan2, BASS_FX.BASS_FX_BFX_FREEVERB, 0));
            BASS.BASS_FXSetParameters(handles.get(8), audioProfile.getFreeverb());
            printErrorMsg("freeverb");

        }


        // Tempo and pitch are set even when the profile has no effects, so every profile replaces
        // whatever the voice-change sliders had set.
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, audioProfile.getTempoPitch());
        printErrorMsg("TempoPitch");
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, audioProfile.getTempoRate());
        printErrorMsg("TempoRate");

    }

    @Override
    public void onTempoPitchChange(float pitch) {
        Log.i(TAG, "onTempoPitchChange: pitch " + pitch);
        tempoPitch = pitch;
        applyVoiceChangeFilter();
    }

    @Override
    public void onTempoRateChange(float rate) {
        Log.i(TAG, "onTempoRateChange: rate " + rate);
        tempoRate = rate;
        applyVoiceChangeFilter();
    }

    @Override
    public void onVoiceSwitchChange(boolean check) {
        isVoiceChangeEnabled = check;
        // Turning off sets pitch and tempo to 0, which leaves the voice unchanged. tempoPitch and
        // tempoRate keep their values, so turning on again restores them.
        if (check) {

            applyVoiceChangeFilter();
        } else {

            applyVoiceChangeFilter(0, 0);
        }
    }

    @Override
    public void onVoiceItemClick(NITYASWARUP_AudioProfile audioProfile, int position) {
        this.audioProfile = audioProfile;
        setDefaultAudioProfile();
        applyAudioProfiles(audioProfile);
        recalculateMaxPosition();
    }

    private void setDefaultAudioProfile() {
        for (int i = 0; i < handles.size(); i++) {
            BASS.BASS_ChannelRemoveFX(chan2, handles.get(i));
        }
    }


    private void recalculateMaxPosition() {
        // Scales MAXDURATION by the voice tempo stream's rate ratio and keeps the result in
        // maxDuration. The int cast drops any fraction.
        maxDuration = (int) (MAXDURATION / BASS_FX.BASS_FX_TempoGetRateRatio(chan2));
        Log.i(TAG, "recalculateMaxPosition: maxduration " + maxDuration);
    }


    /**
     * Pushes the stored slider values. The overload below pushes explicit values without changing
     * the fields.
     */
    private void applyVoiceChangeFilter() {
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempoPitch);
        printErrorMsg("TempoPitch");
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, tempoRate);
        printErrorMsg("TempoRate");
    }

    private void applyVoiceChangeFilter(float pitch, float tempo) {
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
        printErrorMsg("TempoPitch");
        BASS.BASS_ChannelSetAttribute(chan2, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
        printErrorMsg("TempoRate");
    }

    /**
     * Defaults used until a fragment sends new values. Both shelf filters start at 0 dB gain, so
     * turning them on does not change the sound until the gain moves. Chorus values are in DX8
     * units: wet mix in percent, frequency in Hz and delay in ms.
     */
    private void initAudioSettings() {
        freeverb.fRoomSize = 0.5f;
        freeverb.fWidth = 1;
        freeverb.fDamp = 0.5f;
        freeverb.fWetMix = 0.9f;
        freeverb.fDryMix = 0.3f;
        freeverb.lMode = 0;
        // CHANALL makes the effect process every channel of the stream rather than one.
        freeverb.lChannel = BASS_FX.BASS_BFX_CHANALL;
        chorus.lWaveform = 1;
        chorus.lPhase = 4;
        chorus.fWetDryMix = 50;
        chorus.fFrequency = 5.8f;
        chorus.fFeedback = -50;
        chorus.fDepth = 100;
        chorus.fDelay = 5;
        biQuadLowPass.fBandwidth = 0f;
        biQuadLowPass.fCenter = 200f;
        biQuadLowPass.fGain = 0;
        biQuadLowPass.fQ = 0f;
        biQuadLowPass.fS = 1f;
        biQuadLowPass.lChannel = BASS_FX.BASS_BFX_CHANALL;
        biQuadLowPass.lFilter = BASS_FX.BASS_BFX_BQF_LOWSHELF;
        biQuadHighPass.fBandwidth = 0f;
        biQuadHighPass.fCenter = 100f;
        biQuadHighPass.fGain = 0;
        biQuadHighPass.fQ = 0f;
        biQuadHighPass.fS = 1f;
        biQuadHighPass.lChannel = BASS_FX.BASS_BFX_CHANALL;
        biQuadHighPass.lFilter = BASS_FX.BASS_BFX_BQF_HIGHSHELF;
        dx8Parameq.fGain = 0f;
        dx8Parameq.fBandwidth = 18;
        dx8Parameq.fCenter = 100f;
    }


    /**
     * Takes a View so it can serve as a click handler. It toggles between the pause path and the
     * play path and keeps isMusicPlaying in step.
     */
    public void playMusic(View view) {
        if (isMusicPlaying) {
            isMusicPlaying = false;
            pauseAllEvents();
        } else {
            isMusicPlaying = true;
            playAllEvents();
        }
    }


    /**
     * The reverse of pauseAllEvents(). The timer is rebuilt because pausing cancelled the old one.
     */
    public void playAllEvents() {
        playAllMusic();
        playVisualizerAnim();
        reScheduleTimer();
    }

    public void playAllMusic() {
        // Shows the pause icon while both channels play.
        playPause.setImageResource(R.drawable.pause2);
        BASS.BASS_ChannelPlay(chan1, false);
        printErrorMsg("playing channel 1");
        BASS.BASS_ChannelPlay(chan2, false);
        printErrorMsg("playing channel 2");
    }


    public void showReverbSetting(View view) {
        setPage(1);

        equalizerButton.setImageResource(R.drawable.eqalizer_button);
        reverbButton.setImageResource(R.drawable.reverb_press_button);
        duetButton.setImageResource(R.drawable.duet_button);
        voiceChangerButton.setImageResource(R.drawable.voice_changer_button);
    }

    /**
     * Page 0 is the shelf-filter page. The button images match what onPageSelected() shows for
     * that page.
     */
    public void showBiQuadSetting(View view) {
        setPage(0);

        equalizerButton.setImageResource(R.drawable.eqalizer_press_button);
        reverbButton.setImageResource(R.drawable.reverb_button);
        duetButton.setImageResource(R.drawable.duet_button);
        voiceChangerButton.setImageResource(R.drawable.voice_changer_button);

    }

    public void setPage(int position) {
        effectViewPager.setCurrentItem(position);
    }


    public void back(View view) {

        pauseAllEvents();
        onBackPressed();
    }

    /**
     * FFmpeg runs the command asynchronously. Progress, success and failure are forwarded to the
     * listener, while onStart and onFinish are only logged.
     */
    public void runFfmpegCmd(String[] audioMergerCmd, final FfmpegEventListener ffmpegEventListener) {


        fFmpeg.execute(audioMergerCmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart: audio Merger started");
            }

            @Override
            public void onProgress(String message) {
                Log.e(TAG, "onProgress: ");
                ffmpegEventListener.onProgress(message);

            }

            @Override
            public void onFailure(String message) {
                ffmpegEventListener.onFailure(message);
                Log.e(TAG, "onFailure: failed to merger audio " + message);


            }

            @Override
            public void onSuccess(String message) {
                Log.e(TAG, "onSuccess: ");
                ffmpegEventListener.onSuccess(message);

            }

            @Override
            public void onFinish() {
                Log.e(TAG, "onFinish: ");

            }
        });


    }

    /**
     * Callback for runFfmpegCmd(). onSuccess and onFailure are the final results, and onProgress
     * may be called many times before them.
     */
    interface FfmpegEventListener {
        void onSuccess(String message);

        void onFailure(String message);

        void onProgress(String message);
    }


    /**
     * Renders the voice with its effects in saveAudio(), then mixes it with the beat through
     * FFmpeg into a new file in the default folder. A dialog that cannot be cancelled covers the
     * screen until the FFmpeg result arrives.
     */
    private class saveAudioAsync extends AsyncTask<Void, Void, String> {

        ImageView loadingAnimation;
        TextView loadingAudioText;
        RelativeLayout parent;
        Dialog savingDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            savingDialog = new Dialog(NITYASWARUP_BassVoiceEditActivity.this);
            // The title feature is requested before setContentView(), as the Dialog window
            // requires.
            savingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            savingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            savingDialog.setContentView(R.layout.nityaswarup_loading_aduio);
            savingDialog.setCancelable(false);
            parent = savingDialog.findViewById(R.id.loadinAudioParent);
            loadingAudioText = savingDialog.findViewById(R.id.loadingAudioText);
            loadingAnimation = savingDialog.findViewById(R.id.loadingAnimation);
            loadingAudioText.setText("Saving Audio...");
            NITYASWARUP_Utl.SetUILinear(NITYASWARUP_BassVoiceEditActivity.this, parent, 1000, 800);
            Glide.with(mContext).load(R.drawable.loading).into(loadingAnimation);
            savingDialog.show();


        }

        @Override
        public String doInBackground(Void... voids) {

            // Runs on a worker thread, which is why saveAudio() posts its toasts through
            // runOnUiThread().
            return saveAudio();
        }

        @Override
        public void onPostExecute(String s) {
            // The file name comes from the current date, so two saves at the same date value write
            // to the same name.
            final String outputPath = NITYASWARUP_FileUtils.getDefaultPath() + "Audio_" + NITYASWARUP_Helper.getCurrentDate() + ".mp3";
            super.onPostExecute(s);
            // Each volume is the left thumb's share of its bar's maximum. For example, 50 of 100
            // gives 0.5, the same level the live mix uses.
            float beatVol = beatSeek.getLeftSeekBar().getProgress() / beatSeek.getMaxProgress();
            float voiceVol = voiceOneSeek.getLeftSeekBar().getProgress() / voiceOneSeek.getMaxProgress();

            // Input 0 is the beat and input 1 is the rendered voice. Each is scaled by its volume,
            // and amix with duration=shortest ends the output with the shorter input. -map picks
            // the mixed [z] stream, and -y overwrites an existing file.
            runFfmpegCmd(new String[]{
                    "-y",
                    "-i", musicPath1,
                    "-i", s,
                    "-filter_complex", "[0:0]volume=" + beatVol + "[a];[1:0]volume= " + voiceVol + "[b];[a][b]amix=inputs=2:duration=shortest[z]",
                    "-map", "[z]",
                    "-preset",
                    "ultrafast",
                    outputPath
            }, new FfmpegEventListener() {
                @Override
                public void onSuccess(String message) {
                    // After a successful save the dialog closes and the activity leaves through
                    // onBackPressed(). A failure keeps the user on this screen.
                    savingDialog.dismiss();
                    Log.e("AAA", "onSuccess: " + outputPath);
                    onBackPressed();
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(mContext, "Failed to save audio", Toast.LENGTH_SHORT).show();
                    savingDialog.dismiss();

                }

                @Override
                public void onProgress(String message) {
                    Log.i("xxx", "onProgress: " + message);
                }
            });



        }
    }


    /**
     * Opens the recording again as a decode-only stream, rebuilds every effect whose switch is on
     * from the shared structs, and encodes the output to a temp file by pulling all of its data.
     * Returns the path, or null when the file could not be opened or decoding threw.
     */
    public String saveAudio() {
        new NITYASWARUP_FileUtils(mContext);
        String path = NITYASWARUP_FileUtils.getTempMusics() + "Audio_" + NITYASWARUP_Helper.getCurrentDate() + ".mp3";


        // A new stream is used rather than chan2, so the live channel's position and effects are
        // left alone.
        int stream = BASS.BASS_StreamCreateFile(musicPath2, 0, 0, BASS.BASS_STREAM_DECODE);

        printErrorMsg("stream create");

        // The failed handle is 0. The toast and the null result tell the caller nothing was saved.
        if (stream == 0) {
            BASS.BASS_StreamFree(stream);
            // called from a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to save.Please try again", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        // A decode-only tempo stream, so data is produced only when the loop below pulls it and
        // nothing plays aloud. Freeing it frees the source stream too.
        int streamTempo = BASS_FX.BASS_FX_TempoCreate(stream, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);


        // Pitch and tempo are copied only when the voice switch is on, so a switched-off voice is
        // saved at normal speed.
        if (isVoiceChangeEnabled) {
            BASS.BASS_ChannelSetAttribute(streamTempo, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempoPitch);
            BASS.BASS_ChannelSetAttribute(streamTempo, BASS_FX.BASS_ATTRIB_TEMPO, tempoRate);
        }
        if (isChorusEnabled) {
            Log.i(TAG, "saveAudio: chorus applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(streamTempo, BASS.BASS_FX_DX8_CHORUS, 0), chorus);
        }
        if (isFreeverbEnabled) {
            Log.i(TAG, "saveAudio: freever applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(streamTempo, BASS_FX.BASS_FX_BFX_FREEVERB, 0), freeverb);
        }
        if (isLowPassEnabled) {
            Log.i(TAG, "saveAudio: lowpass applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(streamTempo, BASS_FX.BASS_FX_BFX_BQF, 0), biQuadLowPass);
        }
        if (isHighPassEnabled) {
            Log.i(TAG, "saveAudio: highpass applied");
            BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(streamTempo, BASS_FX.BASS_FX_BFX_BQF, 0), biQuadHighPass);
        }


        // BASS_ENCODE_PCM writes uncompressed PCM, so the file holds PCM whatever its extension.
        // Nothing is written unless the encoder starts.
        if (BASSenc.BASS_Encode_Start(streamTempo, path, BASSenc.BASS_ENCODE_PCM, null, 0) != 0) {
            printErrorMsg("save start");

            try {

                int bufferLen = 20000;
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferLen); // allocate our buffer
                int c = 0;
                // Each BASS_ChannelGetData() call decodes up to 20000 bytes into the reused buffer
                // and feeds them to the encoder. It returns -1 once the stream ends, which closes
                // the loop. c starts at 0 so the loop runs at least once.
                while (c != -1) {
                    Log.i(TAG, "saveAudio: ongoing " + c);
                    c = BASS.BASS_ChannelGetData(streamTempo, buffer, buffer.capacity()); // decode some data
                }

            } catch (Exception e) {
                printErrorMsg("v");
                Log.e(TAG, "saveAudio: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Failed to save", Toast.LENGTH_SHORT).show();
                    }
                });
                return null;
            }

        }

        // Freeing the tempo stream also frees the decoder under it, because of FREESOURCE.
        BASS.BASS_StreamFree(streamTempo);

        return path;
    }

    /**
     * Stops playback and the timer first, so the live channels are quiet while the file is
     * rendered.
     */
    public void option(View view) {
        isMusicPlaying = false;
        pauseAllEvents();
        new saveAudio2Async().execute();
    }

    /**
     * Like saveAudio(), but the effects come from audioProfile instead of the switches, and the
     * file goes straight to the default folder with no FFmpeg mixing. Only the voice is in the
     * output. Returns null after posting a toast when nothing was saved.
     */
    public String saveAudio2() {
        new NITYASWARUP_FileUtils(mContext);
        String path = NITYASWARUP_FileUtils.getDefaultPath() + "Audio_" + NITYASWARUP_Helper.getCurrentDate() + ".mp3";

        int stream = BASS.BASS_StreamCreateFile(musicPath2, 0, 0, BASS.BASS_STREAM_DECODE);

        printErrorMsg("stream create");

        if (stream == 0) {
            BASS.BASS_StreamFree(stream);
            // called from a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to save", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }

        int tempo = BASS_FX.BASS_FX_TempoCreate(stream, BASS.BASS_STREAM_DECODE | BASS_FX.BASS_FX_FREESOURCE);
        // With no preset chosen, the voice is saved without tempo, pitch or effect changes.
        if (audioProfile != null) {
            BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, audioProfile.getTempoPitch());
            BASS.BASS_ChannelSetAttribute(tempo, BASS_FX.BASS_ATTRIB_TEMPO, audioProfile.getTempoRate());
            if (audioProfile.getAutowah() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_AUTOWAH, 0), audioProfile.getAutowah());
            }
            if (audioProfile.getChorus() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_CHORUS, 0), audioProfile.getChorus());
            }
            if (audioProfile.getFreeverb() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_FREEVERB, 0), audioProfile.getFreeverb());
            }
            if (audioProfile.getDx8Chorus() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_CHORUS, 0), audioProfile.getDx8Chorus());
            }
            if (audioProfile.getDx8Distortion() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_DISTORTION, 0), audioProfile.getDx8Distortion());
            }
            if (audioProfile.getDx8Flanger() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_FLANGER, 0), audioProfile.getDx8Flanger());
            }
            if (audioProfile.getDx8Parameq() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_PARAMEQ, 0), audioProfile.getDx8Parameq());
            }
            if (audioProfile.getDx8Reverb() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS.BASS_FX_DX8_REVERB, 0), audioProfile.getDx8Reverb());
            }
            if (audioProfile.getEcho2() != null) {
                BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(tempo, BASS_FX.BASS_FX_BFX_ECHO2, 0), audioProfile.getEcho2());
            }

        }


        // AUTOFREE frees the encoder with the channel, so the single BASS_StreamFree() below
        // cleans up both.
        if (BASSenc.BASS_Encode_Start(tempo, path, BASSenc.BASS_ENCODE_PCM | BASSenc.BASS_ENCODE_AUTOFREE, null, 0) != 0) {
            printErrorMsg("save start");

            try {

                int bufferLen = 20000;
                ByteBuffer buffer = ByteBuffer.allocateDirect(bufferLen); // allocate our buffer
                int c = 0;
                while (c != -1) {
                    c = BASS.BASS_ChannelGetData(tempo, buffer, buffer.capacity()); // decode some data
                }
            } catch (Exception e) {
                // A thrown exception turns the result into null, so the caller treats the save as
                // failed.
                path = null;
                printErrorMsg("save failed");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Failed to save", Toast.LENGTH_SHORT).show();
                    }
                });
                e.printStackTrace();
            }
        } else {
            // When the encoder does not start, nothing is decoded and the result is null.
            path = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "Failed to save", Toast.LENGTH_SHORT).show();
                }
            });
        }


        // Reached on every path after the tempo stream exists. Freeing it also frees the source
        // decoder.
        BASS.BASS_StreamFree(tempo);
        return path;
    }


    /**
     * Shows the same loading dialog as saveAudioAsync, renders the voice through saveAudio2() on a
     * worker thread, then closes the dialog and leaves the screen.
     */
    private class saveAudio2Async extends AsyncTask<Void, Void, String> {
        ImageView loadingAnimation;
        TextView loadingAudioText;
        RelativeLayout parent;
        Dialog savingDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog is built from mContext, which init code sets to this activity.
            savingDialog = new Dialog(mContext);
            savingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            savingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            savingDialog.setContentView(R.layout.nityaswarup_loading_aduio);
            savingDialog.setCancelable(false);
            parent = savingDialog.findViewById(R.id.loadinAudioParent);
            loadingAudioText = savingDialog.findViewById(R.id.loadingAudioText);
            loadingAnimation = savingDialog.findViewById(R.id.loadingAnimation);
            loadingAudioText.setText("Saving Audio...");
            NITYASWARUP_Utl.SetUILinear(NITYASWARUP_BassVoiceEditActivity.this, parent, 1000, 800);
            Glide.with(mContext).load(R.drawable.loading).into(loadingAnimation);
            savingDialog.show();
            // Pauses again here, so this task also stops playback when it is started from
            // somewhere other than option().
            pauseAllEvents();
        }

        @Override
        public String doInBackground(Void... voids) {
            // Runs off the UI thread. saveAudio2() posts its own failure toasts through
            // runOnUiThread().
            return saveAudio2();

        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            // saveAudio2() returns null when it saved nothing, and has then said so.
            if (s != null) Toast.makeText(mContext, "Audio Save Successfully", Toast.LENGTH_SHORT).show();
            savingDialog.dismiss();
            // The screen is left whether or not the save succeeded. onBackPressed() may first show
            // the interstitial.
            onBackPressed();
        }
    }


}
