/*
 * Gives the tests a common launch helper and an interactive driver for the app. run first tries
 * the built-in words pause, resume, wait, install, mic and start. Any other word names a public
 * static method on AppActivity, or on Mic when prefixed "Mic.". Its arguments are converted from
 * the words that follow, and any return value is printed with "->". After each command, report
 * runs the posted work on the main looper and then prints the dialogs and Intents it produced.
 */
package com.valsaren.captain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.valsaren.texaspoker.egame.AppActivity;
import com.valsaren.texaspoker.egame.Mic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Game;
import standin.Microphone;

// The start: launches the app under Robolectric as Android would, then runs each line of standard input on the
// main thread (see README) and prints what it returns, the dialogs shown and the Intents handed to other apps.
@RunWith(RobolectricTestRunner.class)
public class Play {
    static ActivityController<AppActivity> launch(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted, so permission checks inside the app
        // pass in every run.
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(self.requestedPermissions);
        // Storage is set to mounted on every launch, because a test may have unmounted it earlier.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing before setup keeps only the calls made by this launch.
        Game.calls.clear();
        // A null link gives a plain MAIN launch; otherwise a VIEW Intent carries the parsed link,
        // as a tapped link would.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup moves the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    /**
     * Registers the package with Robolectric's package manager. The WeChat API reads this entry
     * both to see whether WeChat is installed and to get its supported API level.
     */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void play() throws Exception {
        // The system property "link" picks the launch link; without it the app starts plainly.
        ActivityController<AppActivity> app = launch(System.getProperty("link"));
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // report runs after the launch and after every line, including lines that failed. The loop
        // ends at the end of input.
        for (String line; (line = in.readLine()) != null; report()) {
            try {
                run(app, line.trim().split("\\s+"));
            } catch (InvocationTargetException e) {
                // "!" marks an exception thrown by the called method itself, unwrapped from the
                // reflection wrapper.
                System.out.println("! " + e.getCause());
            } catch (Exception e) {
                // "?" marks a bad command line, such as a missing argument, a number that does not
                // parse, or an unknown class.
                System.out.println("? " + e);
            }
        }
    }

    private static void run(ActivityController<AppActivity> app, String[] w) throws Exception {
        switch (w[0]) {
            case "pause": app.pause(); return;
            case "resume": app.resume(); return;
            // "wait 1000" moves the main looper's clock forward by 1000 ms and runs whatever falls
            // due.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); return;
            case "install": install(w[1], Integer.parseInt(w[2])); return;
            case "mic": Microphone.heard = w[1]; return;
            case "start":
                Intent intent = new Intent();
                for (int i = 2; i < w.length; i++) {
                    // Each word after the class name is key=value and is split at its first '='.
                    // For example, "code=a=b" gives key "code" and value "a=b". A word with no '='
                    // throws, and the loop reports it with "?".
                    intent.putExtra(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
                }
                // Starting an activity this way hands it the extras; for example, WeChat's reply
                // activity receives errCode, code and state.
                Robolectric.buildActivity(Class.forName(w[1]).asSubclass(Activity.class), intent).setup();
                return;
        }
        boolean mic = w[0].startsWith("Mic.");
        for (Method m : (mic ? Mic.class : AppActivity.class).getMethods()) {
            // The first public static method with a matching name is used; overloads are not told
            // apart by their argument types.
            if (m.getName().equals(mic ? w[0].substring(4) : w[0]) && Modifier.isStatic(m.getModifiers())) {
                Class<?>[] types = m.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String s = w[i + 1];
                    // "null" gives null for any type, so a null for an int makes invoke throw. An
                    // int or boolean is parsed from the word, a byte array is read from the file
                    // at that path, and anything else stays a string. Extra words are ignored; too
                    // few words throw.
                    args[i] = s.equals("null") ? null : types[i] == int.class ? Integer.valueOf(s)
                            : types[i] == boolean.class ? Boolean.valueOf(s)
                            : types[i] == byte[].class ? Files.readAllBytes(Paths.get(s)) : s;
                }
                Object result = m.invoke(null, args);
                // Void methods print nothing, so only methods that return something show a "->"
                // line.
                if (m.getReturnType() != void.class) {
                    System.out.println("-> " + result);
                }
                return;
            }
        }
        // Reached when no static method has that name.
        System.out.println("? no such call: " + w[0]);
    }

    private static void report() {
        // Idling first lets posted work finish before dialogs and Intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        String dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + dialog);
        }
        // Every started Intent waiting in the queue is taken and printed, so none is reported
        // twice.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("intent -> " + describe(i));
        }
    }

    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Resetting means the same dialog is not shown again after the next command.
        ShadowAlertDialog.reset();
        return dialog == null ? null : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
    }

    private static String describe(Intent intent) {
        String text = intent + (intent.getData() == null ? "" : " " + intent.getData());
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Byte arrays are shown only by their length.
            text += " " + key + "=" + (value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
        }
        return text;
    }
}
