/*
 * Checks that launching the app shows the login button once the version label has text. The wait
 * comes first because the label is filled after launch, and the button is checked only after that.
 */
package com.biz.sjf.shuijingfangdms;

import android.widget.TextView;

import com.biz.sjf.shuijingfangdms.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startReachesTheLoginScreenOnceTheVersionIsChecked() {
        LoginActivity activity = launch();
        TextView version = activity.findViewById(R.id.tvVersionsNum);
        waitFor(() -> version.getText().length() > 0);
        assertTrue(activity.findViewById(R.id.btnLogin).isShown());
    }
}
