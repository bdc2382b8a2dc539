/*
 * Copies per-element property bundles from the launching intent onto the shared-element views as
 * tags when the enter transition starts, and clears those tags when it ends. The intent's
 * "key_intent_extra" bundle holds one sub-bundle per transition name.
 */
package com.qualadex.android.activity;

import android.app.SharedElementCallback;
import android.os.Bundle;
import android.view.View;

import com.qualadex.android.R;

import java.util.List;

public class StartWidgetExpandedActivity extends ViewActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_start_widget_expanded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnterSharedElementCallback(new SharedElementCallback() {

            @Override
            public void onSharedElementStart(
                List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots)
            {
                final Bundle extras = getIntent().getBundleExtra("key_intent_extra");
                // The name list and the view list are matched by index. An element whose name has
                // no bundle keeps whatever tag it already had.
                for (int i = 0; i < sharedElementNames.size(); i++) {
                    final Bundle properties = extras.getBundle(sharedElementNames.get(i));
                    if (properties != null) {
                        final View sharedElement = sharedElements.get(i);
                        sharedElement.setTag(R.id.tag_transition_extra_properties, properties);
                    }
                }
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // The tag is removed from every shared element, including elements that got no
                // bundle at the start.
                for (final View view : sharedElements) {
                    view.setTag(R.id.tag_transition_extra_properties, null);
                }
            }
        });
    }
}
