/*
 * Runs the app from its launcher screen under Robolectric with native graphics on a 360 by 640 dp
 * xhdpi screen. It waits until the version label has text, saves a picture to target/start.png,
 * and prints the server's base URL and every text on the screen. It asserts nothing, so its output
 * is for reading.
 */
package com.biz.sjf.shuijingfangdms;

import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of README: runs the app from its launcher against the server stand-in,
 * writes target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        LoginActivity activity = launch();
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        // The picture is taken only after this wait, so it shows the screen once the label has
        // been filled.
        waitFor(() -> version.getText().length() > 0);
        screenshot(activity, "target/start.png");
        System.out.println("Server stand-in: " + server.baseUrl());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
