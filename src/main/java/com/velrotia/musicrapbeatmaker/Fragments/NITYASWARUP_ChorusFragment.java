/*
 * Forwards the chorus layout's on/off switch and five sliders to a ChorusFragEventListener set
 * through connectInterFace, converting each slider's integer progress into the float the listener
 * takes. The fragment registers itself on every control in onCreateView, and onProgressChanged
 * picks the conversion by view id. Changes are forwarded whether they come from the user or from
 * code.
 */
package com.velrotia.musicrapbeatmaker.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.velrotia.musicrapbeatmaker.R;

/**
 * Chorus page: an on/off switch and the DX8 chorus parameters: delay 0..20 ms, depth 0..100,
 * feedback -99..99, frequency 0..10 Hz (steps of 0.1) and wet/dry mix 0..100.
 */
public class NITYASWARUP_ChorusFragment extends Fragment
        implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    public interface ChorusFragEventListener {
        void onChorusSwitchChange(boolean check);
        void fDelayChange(float fDelay);
        void fDepthChange(float fDepth);
        void fFeedbackChange(float fFeedback);
        void fFrequencyChange(float fFrequency);
        void fWetDryMixChange(float fWetDryMix);
    }

    private ChorusFragEventListener listener;

    public void connectInterFace(ChorusFragEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nityaswarup_fragment_chorus, container, false);
        for (int id : new int[]{R.id.chorusDelay, R.id.chorusDepth, R.id.chorusFeedback, R.id.chorusFrequency, R.id.chorusWetDry}) {
            ((SeekBar) view.findViewById(id)).setOnSeekBarChangeListener(this);
        }
        ((Switch) view.findViewById(R.id.chorusSwitch)).setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean check) {
        // The chorus switch is the only switch given this listener, so no id check is needed.
        listener.onChorusSwitchChange(check);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.chorusDelay) {
            // Delay, depth and wet/dry mix go through unchanged, as the slider value widened to
            // float.
            listener.fDelayChange(progress);
        } else if (id == R.id.chorusDepth) {
            listener.fDepthChange(progress);
        } else if (id == R.id.chorusFeedback) {
            // Offset by 99: progress 0 gives -99, 99 gives 0 and 198 gives 99.
            listener.fFeedbackChange(progress - 99);
        } else if (id == R.id.chorusFrequency) {
            // Dividing by the float 10f keeps tenths: progress 37 gives 3.7, where integer
            // division would give 3.
            listener.fFrequencyChange(progress / 10f);
        } else {
            listener.fWetDryMixChange(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
