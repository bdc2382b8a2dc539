// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data and axes the code sets; it draws nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {

    /** Where the highlight was drawn: nothing is drawn here. */
    public float getDrawX() {
        return 0f;
    }

    public float getDrawY() {
        return 0f;
    }
}
