// Stand-in for BioDigital's HumanKit services callbacks (com.biodigital.humansdk.HKServicesInterface), which no registry serves.
package com.biodigital.humansdk;

public interface HKServicesInterface {

    void onInvalidSDK();

    void onModelDownloadError(String modelId);

    void onModelDownloaded(String modelId, Integer progress, Integer size);

    void onModelsLoaded();

    void onValidSDK();
}
