/*
 * Starts a game server and three more local servers, and points the app's static address fields at
 * them before launching through AppTestSupport.startApp. It then renders the decor view into a
 * bitmap saved as PNG, builds a screen name from the fragments present, and prints the pet's
 * action, the mood and its parts, and the recording state. The activity is torn down at the end of
 * the try, and the finally block stops all four servers whether the run succeeded or failed.
 */
package com.welletra.tarabanyafree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranevik.sdk.main.ConnectivityManager;
import com.dranevik.standin.BackendStandIn;
import com.dranevik.standin.FacebookStandIn;
import com.dranevik.standin.VkStandIn;
import com.welletra.tarabanyafree.utils.Condition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.welletra.net.utils.NetConstants;
import org.welletra.standin.GameServerStandIn;

/**
 * The start (mvn -B test -Dtest=Start; left out of the plain test run): Robolectric hosts the app.
 * With the stand-in servers running, it launches TarabanyaActivity until the level is loaded and
 * the splash is gone, writes target/screen.png and prints what is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Assigned before startApp, so the addresses are already in place when the app is
        // launched.
        NetConstants.SERVER_ADDRESS = GameServerStandIn.start(0);
        BackendStandIn backend = new BackendStandIn(0);
        FacebookStandIn facebook = new FacebookStandIn(0);
        VkStandIn vk = new VkStandIn(0);
        ConnectivityManager.sBackendUrl = backend.getUrl();
        ConnectivityManager.sFacebookUrl = facebook.getUrl();
        ConnectivityManager.sVkUrl = vk.getUrl();
        try {
            ActivityController<TarabanyaActivity> controller = AppTestSupport.startApp();
            TarabanyaActivity activity = controller.get();

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's size after startApp has laid it out; native
            // graphics mode lets drawing produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            // Creates target if it is missing and leaves an existing directory as it is.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // "main" stands for the activity, and each fragment appends its simple class name, so
            // a bare "main" means no fragment is present.
            String screen = "main";
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                screen += ", " + fragment.getClass().getSimpleName();
            }
            Condition condition = activity.getCondition();
            System.out.println("screen: " + screen);
            System.out.println("pet: " + AppTestSupport.petAction());
            System.out.println("mood: " + condition.getCommonMood() + " (food " + condition.getConditionFood()
                    + ", communication " + condition.getConditionCommunication()
                    + ", entertainment " + condition.getConditionEntertainment() + ")");
            System.out.println("recording: " + AppTestSupport.isRecording(activity));
            System.out.println("screenshot: " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");

            // The activity is torn down before the servers stop in finally.
            controller.pause().stop().destroy();
        } finally {
            GameServerStandIn.stop();
            backend.stop();
            facebook.stop();
            vk.stop();
        }
    }
}
