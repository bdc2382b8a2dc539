// Stand-in for BioDigital's HumanKit services (com.biodigital.humansdk.HKServices), which no registry serves:
// the SDK keys can't be validated here, so setup reports an invalid SDK and no model is ever downloaded.
package com.biodigital.humansdk;

import android.content.Context;

public class HKServices {

    private static HKServices sInstance;

    public static synchronized HKServices getInstance() {
        if (sInstance == null) {
            sInstance = new HKServices();
        }
        return sInstance;
    }

    public void setup(Context context, HKServicesInterface servicesInterface) {
        servicesInterface.onInvalidSDK();
    }

    public boolean modelDownloaded(String modelId) {
        return false;
    }
}
