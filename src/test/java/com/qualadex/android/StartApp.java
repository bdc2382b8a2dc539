package com.qualadex.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app in Robolectric the way Android does, from the application class and the launcher
 * activity the manifest declares, with the host doing its part, then prints the texts of the screen reached and
 * writes its screenshot. Not a test: the README's start command runs it alone, and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        Host host = new Host();
        // The launcher intent the manifest declares, as Android starts the app. host.launch
        // returns the screen then on top.
        Activity screen = host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));

        View root = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the start.screenshot system property, else target/start.png. Making
        // it absolute gives a full printed path and a non-null parent.
        File png = new File(System.getProperty("start.screenshot", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        for (String text : Host.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + png);
    }
}
