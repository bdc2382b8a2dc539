// Stand-in for BioDigital's HumanKit 3D viewer (com.biodigital.humansdk.HKHuman), which no registry serves:
// it renders nothing into the view it is given, and each load reports through the HKHumanInterface that no model loaded.
package com.biodigital.humansdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class HKHuman {

    private HKHumanInterface mInterface;

    public HKHuman(View view) {
    }

    public void setInterface(HKHumanInterface humanInterface) {
        mInterface = humanInterface;
    }

    public void load(String modelId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mInterface != null) {
                mInterface.onModelLoadError("no HumanKit renderer: model " + modelId + " not loaded");
            }
        });
    }
}
