/*
 * The start command's launcher, playing Android's part; not a test of the suite. It pairs the
 * tracker stand-in with the clients in stubs/tracker-sample.json, starts MainActivity as Android
 * starts the launcher (create, start, resume, visible), lets the refresher run, then prints what
 * the main screen's text views show and saves it as target/screen-0-start.png.
 * -Dsteps=Connect,Save,Disconnect,Load picks those menu items in turn, as a person would: the
 * chooser's first device, "session" as the file name, the first file to load. After each step
 * the screen is printed and saved again.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylania.wificlienttracker.ChooseDeviceActivity;
import com.sylania.wificlienttracker.MainActivity;
import com.sylania.wificlienttracker.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        String sample = new String(Files.readAllBytes(Paths.get("stubs/tracker-sample.json")));
        new Tracker("WiFi Tracker", "00:11:22:33:44:55", new JSONObject(sample)).start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        runFor(6000);
        show(main.get(), "0-start");
        String[] steps = System.getProperty("steps", "").split(",");
        for (int i = 0; i < steps.length && !steps[i].isEmpty(); i++) {
            pick(main, steps[i]);
            runFor(11000);
            show(main.get(), (i + 1) + "-" + steps[i]);
        }
        main.pause();
    }

    /** Picks a menu item by its title, then answers what it opens as a person would. */
    public static void pick(ActivityController<MainActivity> main, String title) {
        MainActivity activity = main.get();
        shadowOf(activity).clickMenuItem(activity.getResources()
                .getIdentifier("action_" + title.toLowerCase(), "id", activity.getPackageName()));
        runFor(100);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser != null) {
            main.pause();
            ChooseDeviceActivity choose = Robolectric.buildActivity(ChooseDeviceActivity.class, chooser).setup().get();
            shadowOf(choose.getListView()).performItemClick(0);
            main.resume();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            View input = shadowOf(dialog).getView();
            if (input instanceof EditText) {
                ((EditText) input).setText("session");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                shadowOf(dialog).clickOnItem(0);
            }
        }
        runFor(100);
    }

    /** Lets the app's threads and its main looper run for that long. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name);
        int[] ids = {R.id.statCurrentValue, R.id.statSessionValue, R.id.statPercentReturned,
                R.id.sessionFromTo, R.id.dataSourceLabel};
        for (int id : ids) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
