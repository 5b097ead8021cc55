/*
 * Turns the filter layout's two centre sliders, two gain sliders and two switches into calls on
 * one BiQuadEventListener, converting slider positions into frequencies and decibels. The host
 * passes the listener through connectInterFace and the frequency bounds through setRange.
 * onCreateView then sizes the centre sliders from those bounds and registers the fragment itself
 * on every control, so one onProgressChanged and one onCheckedChanged dispatch by view id.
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
 * Filters page: a high-shelf and a low-shelf filter, each with a switch, a centre frequency over
 * the range from setRange() and a gain from -15 to +15 dB.
 */
public class NITYASWARUP_BiQuadFragment extends Fragment
        implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    public interface BiQuadEventListener {
        void onHighPassSwitchCheckChange(boolean check);
        void onHighPassFCenterChange(float fCenter);
        void onHighPassRangeChange(float gain);
        void onLowPassSwitchCheckChange(boolean check);
        void onLowPassFCenterChange(float fCenter);
        void onLowPassRangeChange(float gain);
    }

    private BiQuadEventListener listener;
    /**
     * Bounds for the two centre sliders; they stay 0 unless setRange runs before onCreateView,
     * which would leave both sliders with a max of 0.
     */
    private int highMin, highMax, lowMin, lowMax;

    /**
     * Every callback calls listener directly, so this must be set before any control can change.
     */
    public void connectInterFace(BiQuadEventListener listener) {
        this.listener = listener;
    }

    public void setRange(int highMin, int highMax, int lowMin, int lowMax) {
        this.highMin = highMin;
        this.highMax = highMax;
        this.lowMin = lowMin;
        this.lowMax = lowMax;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nityaswarup_fragment_biquad, container, false);
        ((SeekBar) view.findViewById(R.id.highPassCenter)).setMax(highMax - highMin);
        ((SeekBar) view.findViewById(R.id.lowPassCenter)).setMax(lowMax - lowMin);
        // Listeners go on only after setMax, so any progress clamping done by setMax reaches no
        // listener; afterwards every change is forwarded, whether or not fromUser is set.
        for (int id : new int[]{R.id.highPassCenter, R.id.highPassGain, R.id.lowPassCenter, R.id.lowPassGain}) {
            ((SeekBar) view.findViewById(id)).setOnSeekBarChangeListener(this);
        }
        ((Switch) view.findViewById(R.id.highPassSwitch)).setOnCheckedChangeListener(this);
        ((Switch) view.findViewById(R.id.lowPassSwitch)).setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean check) {
        // Any switch other than highPassSwitch is treated as the low-pass one.
        if (button.getId() == R.id.highPassSwitch) {
            listener.onHighPassSwitchCheckChange(check);
        } else {
            listener.onLowPassSwitchCheckChange(check);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.highPassCenter) {
            // Progress counts up from the lower bound: with highMin 1000 and highMax 8000 the
            // slider runs 0..7000, and progress 2500 reports 3500.
            listener.onHighPassFCenterChange(progress + highMin);
        } else if (id == R.id.lowPassCenter) {
            listener.onLowPassFCenterChange(progress + lowMin);
        } else if (id == R.id.highPassGain) {
            // A shift of 15 puts progress 0 at -15, 15 at 0 and 30 at +15.
            listener.onHighPassRangeChange(progress - 15);
        } else {
            listener.onLowPassRangeChange(progress - 15);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
