// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data and axes the code sets; it draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
