/*
 * Runs the app's start-up path in one Robolectric JVM. start first points the system property
 * cloud.server at a CloudServerStub serving the files under stubs/cloud. It then calls launch,
 * which seeds the call log and one contact, steps the splash until it starts Main, and hands the
 * captured service and Main intents to Robolectric's builders. Finally it prints every visible
 * text and renders the window into a PNG, which needs the NATIVE graphics mode.
 */
package com.cloud.intecept;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.stubs.CloudServerStub;
import com.cloud.intecept.util.ThreadPool;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start (not a test: surefire's default includes skip this name). Does the host's
 * part of a launch from empty app data: seeds the call log, runs the launcher activity, the main
 * looper and ThreadPool until the splash hands over, starts the service and Main as Android would,
 * then prints the texts Main shows and writes target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Seeds a few calls (an unknown mobile and landline, a contact) and launches; returns Main. */
    static Main launch() throws Exception {
        Context ctx = AppTestRunner.setUpDevice();
        // Index 0 is the newest call and each later number is one hour older. The type 1 + i % 2 *
        // 2 gives 1, 3, 1, 3, so the first and third calls are incoming and the second and fourth
        // are missed, in CallLogStub's coding.
        String[] calls = {"13800138000", "075587654321", "13912345678", "10086"};
        for (int i = 0; i < calls.length; i++) {
            ContentValues v = new ContentValues();
            v.put("number", calls[i]);
            v.put("date", System.currentTimeMillis() - i * 3600000L);
            v.put("type", 1 + i % 2 * 2);
            ctx.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
        }
        ContentValues p = new ContentValues();
        // Makes 13912345678 a contact, so of the seeded calls only that number has a name.
        p.put("data1", "13912345678");
        p.put("display_name", "张三");
        ctx.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, p);

        ActivityController<CloudLunchPageActivity> splash = Robolectric.buildActivity(CloudLunchPageActivity.class).setup();
        Intent main = null;
        for (int i = 0; main == null && i < 600; i++) { // StartupTask on the pool, then the splash's >= 2 s
            // Each round first runs pending ThreadPool work, then advances the main looper by 100
            // ms and checks whether the splash has started an activity. The 600 rounds allow about
            // 60 s of looper time.
            AppTestRunner.settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            main = shadowOf(splash.get()).getNextStartedActivity();
        }
        splash.destroy(); // it finished itself
        // Launching is expected to have started FireWallService. The intent is only peeked,
        // leaving it queued, and the service is driven by hand because Robolectric does not run
        // started services itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // Passes no flags and start id 1, as for a first start.
        Robolectric.buildService(FireWallService.class, service).create().startCommand(0, 1);
        AppTestRunner.settle();
        Main m = Robolectric.buildActivity(Main.class, main).setup().get();
        // Lets work posted while Main was created finish before the caller reads the screen.
        AppTestRunner.settle();
        return m;
    }

    @Test
    public void start() throws Exception {
        // the cloud server stand-in on this machine, which the app finds through "cloud.server"
        System.setProperty("cloud.server", new CloudServerStub(Paths.get("stubs/cloud/numbers.txt"),
                Paths.get("stubs/cloud/packages")).url());
        Main main = launch();
        View decor = main.getWindow().getDecorView();
        for (String text : texts(decor, new ArrayList<String>())) {
            System.out.println(text);
        }
        // Sized from the decor view's laid-out size. In NATIVE graphics mode, draw produces real
        // pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // Relative path, resolved against the JVM's working directory. An existing file is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
    }

    /** Adds the text of each shown TextView under view, in tree order. */
    static List<String> texts(View view, List<String> out) {
        // Skips empty TextViews and any view hidden by itself or an ancestor. Children of a hidden
        // group are still visited, but isShown is false for each of them, so a hidden page adds
        // nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
