package org.zaldenia.measureapp.listener;

import com.kaopiz.kprogresshud.KProgressHUD;

public interface HudReadyListener {
    /**
     * Passes a KProgressHUD argument to the implementer; no other contract here.
     */
    void onHudReady(KProgressHUD hud);
}
