/*
 * Builds the voice-change page and reports every action on it to one VoiceChangeListener: four
 * effect buttons, a switch, pitch and tempo sliders turned into signed offsets, and a list of
 * preset voices. The presets are built into two parallel lists, names for the ListView and
 * profiles for the listener, so a list position indexes both. The listener must be set through
 * setOnChangeListener before any control is used.
 */
package com.velrotia.musicrapbeatmaker.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.velrotia.musicrapbeatmaker.NITYASWARUP_AudioProfile;
import com.velrotia.musicrapbeatmaker.R;

import java.util.ArrayList;

/**
 * Voice change page: female/male/minion/chipmunk buttons, a switch with pitch (-12..+12
 * semitones) and tempo (-50..+50 %) sliders, and a list of named voice presets.
 */
public class NITYASWARUP_VoiceChangeFragment extends Fragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface VoiceChangeListener {
        void onFemaleButtonClick();
        void onMaleButtonClick();
        void onMinionButtonClick();
        void onChipMunkButtonClick();
        void onVoiceSwitchChange(boolean check);
        void onTempoPitchChange(float pitch);
        void onTempoRateChange(float rate);
        void onVoiceItemClick(NITYASWARUP_AudioProfile audioProfile, int position);
    }

    private VoiceChangeListener listener;
    /**
     * names and profiles grow only together through add, so index i of one always matches index i
     * of the other.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<NITYASWARUP_AudioProfile> profiles = new ArrayList<>();

    public void setOnChangeListener(VoiceChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nityaswarup_fragment_voice_change, container, false);
        for (int id : new int[]{R.id.female, R.id.male, R.id.minion, R.id.chipmunk}) {
            view.findViewById(id).setOnClickListener(this);
        }
        ((SeekBar) view.findViewById(R.id.pitchSeek)).setOnSeekBarChangeListener(this);
        ((SeekBar) view.findViewById(R.id.tempoSeek)).setOnSeekBarChangeListener(this);
        ((Switch) view.findViewById(R.id.voiceSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                listener.onVoiceSwitchChange(check);
            }
        });
        // The lists belong to the fragment, not the view, so they outlive a rebuilt view; without
        // this check each onCreateView would append the presets again and the list would show
        // duplicates.
        if (profiles.isEmpty()) {
            addPresets();
        }
        ListView list = view.findViewById(R.id.voiceList);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.nityaswarup_voice_item, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The clicked position indexes profiles directly because the adapter shows names
                // in the same order.
                listener.onVoiceItemClick(profiles.get(position), position);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.female) {
            listener.onFemaleButtonClick();
        } else if (id == R.id.male) {
            listener.onMaleButtonClick();
        } else if (id == R.id.minion) {
            listener.onMinionButtonClick();
        } else {
            // Any clicked view other than the first three ids is taken as the chipmunk button.
            listener.onChipMunkButtonClick();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.pitchSeek) {
            // Progress 0 gives -12 semitones, 12 gives 0 and 24 gives +12.
            listener.onTempoPitchChange(progress - 12);
        } else {
            // Progress 0 gives -50, 50 gives 0 and 100 gives +50.
            listener.onTempoRateChange(progress - 50);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Appends the name and a fresh profile at the same index and returns the profile, which has no
     * effects and zero pitch and rate until the caller fills it.
     */
    private NITYASWARUP_AudioProfile add(String name) {
        NITYASWARUP_AudioProfile profile = new NITYASWARUP_AudioProfile();
        names.add(name);
        profiles.add(profile);
        return profile;
    }

    /**
     * The presets, with parameters in BASS's documented ranges; between them they use every
     * effect of a profile.
     */
    private void addPresets() {
        // The BASS_FX effects below take this in lChannel so they act on every channel of the
        // stream.
        int all = BASS_FX.BASS_BFX_CHANALL;
        NITYASWARUP_AudioProfile p = add("Robot");
        BASS.BASS_DX8_FLANGER fl = new BASS.BASS_DX8_FLANGER();
        fl.fWetDryMix = 50; fl.fDepth = 100; fl.fFeedback = 80; fl.fFrequency = 10; fl.fDelay = 4; fl.lPhase = 2;
        p.setDx8Flanger(fl);
        // Pitch is in semitones, so Robot is the flanger plus two semitones down.
        p.setTempoPitch(-2);

        p = add("Echo Hall");
        BASS_FX.BASS_BFX_ECHO2 e = new BASS_FX.BASS_BFX_ECHO2();
        e.fDryMix = 1; e.fWetMix = 0.6f; e.fFeedback = 0.5f; e.fDelay = 0.3f; e.lChannel = all;
        p.setEcho2(e);
        BASS_FX.BASS_BFX_FREEVERB fv = new BASS_FX.BASS_BFX_FREEVERB();
        fv.fDryMix = 0.7f; fv.fWetMix = 1; fv.fRoomSize = 0.9f;
        fv.fDamp = 0.3f; fv.fWidth = 1; fv.lChannel = all;
        p.setFreeverb(fv);

        p = add("Radio");
        BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
        eq.fCenter = 1500; eq.fBandwidth = 12; eq.fGain = 12;
        p.setDx8Parameq(eq);
        // Radio pairs a parametric boost at 1500 Hz with distortion.
        BASS.BASS_DX8_DISTORTION d = new BASS.BASS_DX8_DISTORTION();
        d.fGain = -18; d.fEdge = 15;
        d.fPostEQCenterFrequency = 2400; d.fPostEQBandwidth = 2400; d.fPreLowpassCutoff = 8000;
        p.setDx8Distortion(d);

        p = add("Cave");
        BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();
        r.fReverbTime = 2500; r.fHighFreqRTRatio = 0.5f;
        p.setDx8Reverb(r);
        // Cave is the DX8 reverb with the pitch three semitones down.
        p.setTempoPitch(-3);

        BASS_FX.BASS_BFX_AUTOWAH w = new BASS_FX.BASS_BFX_AUTOWAH();
        w.fDryMix = 0.5f; w.fWetMix = 1.5f; w.fFeedback = 0.5f;
        w.fRate = 2; w.fRange = 4.3f; w.fFreq = 50; w.lChannel = all;
        // add returns the new profile, so the autowah goes straight onto Wah Wah while p still
        // points at Cave.
        add("Wah Wah").setAutowah(w);

        p = add("Choir");
        BASS_FX.BASS_BFX_CHORUS c = new BASS_FX.BASS_BFX_CHORUS();
        c.fDryMix = 1; c.fWetMix = 0.6f; c.fFeedback = 0.2f;
        c.fMinSweep = 1; c.fMaxSweep = 5; c.fRate = 0.8f; c.lChannel = all;
        p.setChorus(c);
        BASS.BASS_DX8_CHORUS dc = new BASS.BASS_DX8_CHORUS();
        dc.fWetDryMix = 50; dc.fDepth = 25; dc.fFeedback = 20;
        dc.fFrequency = 1.1f; dc.lWaveform = 1; dc.fDelay = 16; dc.lPhase = 3;
        p.setDx8Chorus(dc);
        // Choir carries both chorus types and slows the tempo by 5 percent.
        p.setTempoRate(-5);
    }
}
