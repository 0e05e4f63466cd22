/*
 * Boots the app once as a device would and dumps its first screen. The wallet base URL and the KYC
 * URL system properties point at freshly started servers. The activity named by the package's
 * launch intent is built and its whole window drawn into a bitmap at the configured 360 by 640 dp.
 * The visible texts are then printed by walking the view tree.
 */
package com.AlleRo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AlleRo.Utills.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.KycServer;
import server.WalletServer;

/**
 * The start command (see README): starts the stand-in servers from stubs/, launches the launcher
 * activity as Android would, writes the screen to target/screen.png, prints its texts, then stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        WalletServer server = new WalletServer(0);
        KycServer kycServer = new KycServer(0);
        ApiConstants.BaseUrl = server.url();
        // The KYC server URLs travel as system properties, while the wallet URL is set directly in
        // ApiConstants.
        System.setProperty("vikyc.server", kycServer.url());
        System.setProperty("vikyc.wedo.server", kycServer.url() + "wedo/");
        System.setProperty("vikyc.static.server", kycServer.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class named by the launch intent is loaded and must be an Activity, else
            // asSubclass throws.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size as laid out by setup().
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getSimpleName() + "; screen written to " + png.getAbsolutePath());
            printTexts(root);
        } finally {
            // Both servers are stopped even when launching, drawing or writing fails.
            server.stop();
            kycServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; a missing hint becomes the string "null", which
            // the next line drops, along with any text that reads "null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
