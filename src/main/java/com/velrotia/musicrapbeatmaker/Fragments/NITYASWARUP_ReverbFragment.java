/*
 * Shows a header taken from the fragment's arguments and forwards the reverb switch and the
 * room-size slider to a ReverbFragEventListener, through anonymous listeners attached in
 * onCreateView.
 */
package com.velrotia.musicrapbeatmaker.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrotia.musicrapbeatmaker.R;

/**
 * Reverb page: the header from the arguments ("nityaswarup_header"), an on/off switch and the
 * room size (0 or 1, the freeverb's range).
 */
public class NITYASWARUP_ReverbFragment extends Fragment {

    public interface ReverbFragEventListener {
        void onReverbSwitchChange(boolean check);
        void onReverbSeekChange(int progress);
    }

    private ReverbFragEventListener listener;

    public void connectInterFace(ReverbFragEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be given an arguments Bundle before its view is built, since
        // getArguments() returns null when none was set and the header lookup uses it directly.
        View view = inflater.inflate(R.layout.nityaswarup_fragment_reverb, container, false);
        ((TextView) view.findViewById(R.id.reverbHeader)).setText(getArguments().getString("nityaswarup_header"));
        ((Switch) view.findViewById(R.id.reverbSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean check) {
                // The listener field is read at each event, so connectInterFace may also run after
                // the view exists, as long as it runs before the first change.
                listener.onReverbSwitchChange(check);
            }
        });
        ((SeekBar) view.findViewById(R.id.roomSizeSeek)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes through unscaled, so its range is whatever max the layout gives
                // the slider.
                listener.onReverbSeekChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
