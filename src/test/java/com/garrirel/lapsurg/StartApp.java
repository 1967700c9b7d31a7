/*
 * Starts the stub server and launches the app, then draws the shown window into an image.
 */
package com.garrirel.lapsurg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start: starts the stub clinic server, opens the launcher under Robolectric and
 * writes the screen it shows to target/start-screen.png. Not part of the test run
 * (run it with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        System.out.println("stub clinic server at " + AppTestSupport.server().baseUrl());
        Activity shown = AppTestSupport.launch();
        View root = shown.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the decor view must already be laid
        // out when launch returns.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; compress returning false
            // would leave an empty file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // Prints the launched screen's class and the full path of the image.
        System.out.println(shown.getClass().getSimpleName() + " shown, written to " + png.getAbsolutePath());
    }
}
