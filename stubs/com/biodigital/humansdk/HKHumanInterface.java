// Stand-in for BioDigital's HumanKit viewer callbacks (com.biodigital.humansdk.HKHumanInterface), which no registry serves.
package com.biodigital.humansdk;

import android.graphics.Bitmap;

import java.util.Map;

public interface HKHumanInterface {

    void onAnnotationCreated(String annotationId);

    void onAnnotationDestroyed(String annotationId);

    void onAnnotationUpdated(HKAnnotation annotation);

    void onAnnotationsShown(Boolean shown);

    void onCameraUpdated(HKCamera camera);

    void onChapterTransition(String chapterId);

    void onModelLoadError(String error);

    void onModelLoaded(String title);

    void onObjectColor(String objectId, HKColor color);

    void onObjectDeselected(String objectId);

    void onObjectPicked(String objectId, double[] position);

    void onObjectSelected(String objectId);

    void onObjectsShown(Map<String, Object> objects);

    void onSceneCapture(String scene);

    void onSceneInit(String title);

    void onSceneRestore();

    void onScreenshot(Bitmap image);

    void onAnimationComplete();

    void onTimelineUpdated(HKTimeline timeline);

    void onXrayEnabled(Boolean enabled);
}
