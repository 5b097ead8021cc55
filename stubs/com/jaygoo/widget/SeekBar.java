// Stand-in for the jaygoo RangeSeekBar library's SeekBar: a thumb of a RangeSeekBar, whose
// progress is the bar's value.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar bar;

    SeekBar(RangeSeekBar bar) {
        this.bar = bar;
    }

    public float getProgress() {
        return bar.value;
    }
}
