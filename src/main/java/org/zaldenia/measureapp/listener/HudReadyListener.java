package org.zaldenia.measureapp.listener;

import com.kaopiz.kprogresshud.f_2;

public interface HudReadyListener {
    /**
     * Passes an f_2 argument to the implementer; no other contract here.
     */
    void onHudReady(f_2 hud);
}
