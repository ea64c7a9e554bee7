package com.ib.xmlshop;

import android.app.Activity;
import android.view.View;

import com.ib.xmlshop.activities.FeatureActivity;
import com.ib.xmlshop.activities.MainActivity;
import com.ib.xmlshop.activities.SplashActivity;
import com.ib.xmlshop.fragments.geo.PickLocationActivity;
import com.ib.xmlshop.fragments.banners.fragments.TitleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The README's launch command: starts the stand-in servers, launches the app from its launcher
 * intent, follows it as a user does to MainActivity, prints what the screen shows and saves a
 * screenshot to target/launch/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest {

    @Test
    public void launchesToMainActivityWithHomeShowcaseBehindLicenceError() throws Exception {
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof SplashActivity);
        while (!(screen instanceof MainActivity)) {
            screen = AppHost.next();
            System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppHost.shownTexts(screen));
            if (screen instanceof FeatureActivity) {
                final Activity welcome = screen;
                View skip = welcome.findViewById(R.id.tv_skip);
                AppHost.settleUntil(() -> welcome.isFinishing() || !skip.performClick());
            } else if (screen instanceof PickLocationActivity) {
                final Activity pick = screen;
                AppHost.settleUntil(() -> pick.findViewById(R.id.btn_confirm) != null
                        && pick.findViewById(R.id.btn_confirm).isShown());
                pick.findViewById(R.id.btn_confirm).performClick();
            }
        }
        MainActivity main = (MainActivity) screen;
        AppHost.settleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("lease") != null);
        TitleFragment home = AppHost.findFragment(main, TitleFragment.class);
        assertNotNull(home);
        AppHost.settleUntil(() -> home.getChildFragmentManager().getFragments().size() >= 5);
        AppHost.settle(1000);

        System.out.println("MainActivity shows: " + AppHost.shownTexts(main));
        System.out.println("behind it, the home showcase: " + AppHost.shownTexts(home.getView()));
        File shot = AppHost.screenshot(main, new File(System.getProperty("buildDir", "target"), "launch/main.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
        assertEquals(View.GONE, main.findViewById(R.id.main_coordinator).getVisibility());
    }
}
