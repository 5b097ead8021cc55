/*
 * Holds the settings of one voice preset: up to nine effect parameter structs from BASS and
 * BASS_FX, plus a pitch and a tempo offset. Each effect slot stays null until its setter is
 * called, and pitch and rate start at 0, so a freshly created profile carries no effect and no
 * shift. VoiceChangeFragment creates and fills these, and hands one to its listener when a list
 * item is clicked.
 */
package com.velrotia.musicrapbeatmaker;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

/**
 * A voice profile: the effects it adds to the voice (null when it has none) and its tempo pitch
 * (semitones) and tempo rate (percent).
 */
public class NITYASWARUP_AudioProfile {
    private BASS_FX.BASS_BFX_AUTOWAH autowah;
    private BASS_FX.BASS_BFX_CHORUS chorus;
    private BASS.BASS_DX8_CHORUS dx8Chorus;
    private BASS.BASS_DX8_DISTORTION dx8Distortion;
    private BASS.BASS_DX8_FLANGER dx8Flanger;
    private BASS.BASS_DX8_PARAMEQ dx8Parameq;
    private BASS.BASS_DX8_REVERB dx8Reverb;
    private BASS_FX.BASS_BFX_ECHO2 echo2;
    private BASS_FX.BASS_BFX_FREEVERB freeverb;
    /**
     * 0, the value a new profile starts with, means no pitch or tempo shift.
     */
    private float tempoPitch;
    private float tempoRate;

    /**
     * Getters hand back the same struct that was set, not a copy, so changing a returned struct
     * changes the profile; passing null to a setter clears that effect.
     */
    public BASS_FX.BASS_BFX_AUTOWAH getAutowah() { return autowah; }
    public void setAutowah(BASS_FX.BASS_BFX_AUTOWAH autowah) { this.autowah = autowah; }
    public BASS_FX.BASS_BFX_CHORUS getChorus() { return chorus; }
    public void setChorus(BASS_FX.BASS_BFX_CHORUS chorus) { this.chorus = chorus; }
    public BASS.BASS_DX8_CHORUS getDx8Chorus() { return dx8Chorus; }
    public void setDx8Chorus(BASS.BASS_DX8_CHORUS dx8Chorus) { this.dx8Chorus = dx8Chorus; }
    public BASS.BASS_DX8_DISTORTION getDx8Distortion() { return dx8Distortion; }
    public void setDx8Distortion(BASS.BASS_DX8_DISTORTION dx8Distortion) { this.dx8Distortion = dx8Distortion; }
    public BASS.BASS_DX8_FLANGER getDx8Flanger() { return dx8Flanger; }
    public void setDx8Flanger(BASS.BASS_DX8_FLANGER dx8Flanger) { this.dx8Flanger = dx8Flanger; }
    public BASS.BASS_DX8_PARAMEQ getDx8Parameq() { return dx8Parameq; }
    public void setDx8Parameq(BASS.BASS_DX8_PARAMEQ dx8Parameq) { this.dx8Parameq = dx8Parameq; }
    public BASS.BASS_DX8_REVERB getDx8Reverb() { return dx8Reverb; }
    public void setDx8Reverb(BASS.BASS_DX8_REVERB dx8Reverb) { this.dx8Reverb = dx8Reverb; }
    public BASS_FX.BASS_BFX_ECHO2 getEcho2() { return echo2; }
    public void setEcho2(BASS_FX.BASS_BFX_ECHO2 echo2) { this.echo2 = echo2; }
    public BASS_FX.BASS_BFX_FREEVERB getFreeverb() { return freeverb; }
    public void setFreeverb(BASS_FX.BASS_BFX_FREEVERB freeverb) { this.freeverb = freeverb; }
    public float getTempoPitch() { return tempoPitch; }
    public void setTempoPitch(float tempoPitch) { this.tempoPitch = tempoPitch; }
    public float getTempoRate() { return tempoRate; }
    public void setTempoRate(float tempoRate) { this.tempoRate = tempoRate; }
}
