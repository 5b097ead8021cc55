package com.velrotia.musicrapbeatmaker.render;

import android.content.Context;

/** Holds the scene the renderer draws; set up by the renderer on its GL thread once the size is known. */
public abstract class NITYASWARUP_SceneController {

    private volatile NITYASWARUP_GLScene mScene;

    public abstract void onSetup(Context context, int width, int height);

    public void changeScene(NITYASWARUP_GLScene scene) {
        mScene = scene;
    }

    public NITYASWARUP_GLScene getCurrentScene() {
        return mScene;
    }
}
