package com.velrotia.musicrapbeatmaker;

/**
 * A device folder that holds audio, as listed by NITYASWARUP_Helper.getAudioFolder.
 */
public class NITYASWARUP_Bucket {

    private String id;
    private String name;
    private String path;

    public NITYASWARUP_Bucket(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
