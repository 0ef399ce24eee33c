/*
 * Runs the app under Robolectric from a script. play builds MainActivity, gives it a back camera,
 * then handles each call line: it splits the line into words, picks the receiver and invokes the
 * method by reflection through call and convert. After each call it drains the main looper twice
 * around a short sleep, then report prints only what appeared since the previous line. report
 * keeps counts of the toasts, dialogs, broadcasts, gallery rows and analytics lines it has already
 * printed, plus the last torch state it printed, so each side effect is printed exactly once.
 */
package com.selratra.summer_selfie_party;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import com.common.android.ext.InternalInterfaceManager;
import com.common.android.ext.SystemFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays Unity's part on a 1080x1920 phone: starts the launcher activity, then makes the calls in
 * the file named by -Dcalls, one a line ("Class.method arg ...", "Capturing.new width height"),
 * and prints what each returned and the toasts, dialogs, started activities, broadcasts, gallery
 * rows, torch changes and analytics events it produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UnityScript {
    /**
     * A word is either a double-quoted run, taken without its quotes and possibly holding spaces
     * or nothing, or a run of non-blanks; InternalInterfaceManager.makeToast "Well done" gives the
     * two words InternalInterfaceManager.makeToast and Well done.
     */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private MainActivity activity;
    /**
     * Each of these counts how many items of its kind report has printed so far; report prints
     * from that index on and then advances it, so no item is printed twice.
     */
    private int toasts;
    private int dialogs;
    private int broadcasts;
    private int rows;
    private int analytics;
    private CameraManager cameras;
    /**
     * The torch state last printed; it starts off, matching camera 0 as play sets it up.
     */
    private boolean torch;

    @Test
    public void play() throws Exception {
        // setup runs create, start and resume, so MainActivity.onCreate has set up SystemFunction
        // and the manager before the first scripted call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone has a back camera with a flash.
        cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Gives camera 0 a known torch state, off, matching the torch field, so the first report
        // prints no change.
        cameras.setTorchMode("0", false);
        // Stays null until a Capturing.new line, so a Capturing call before one hands call a null
        // receiver and the run stops.
        Capturing capturing = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = new ArrayList<>();
            Matcher matcher = WORD.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
            }
            // Blank lines and lines whose first word starts with # are skipped without being
            // echoed.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The first word must hold a dot, as in SystemFunction.rating; without one, name[1]
            // throws and the run stops.
            String[] name = words.get(0).split("\\.");
            List<String> args = words.subList(1, words.size());
            Object result;
            // Class.new builds a fresh Capturing from two integer arguments, width then height,
            // and replaces the earlier one; it has no return value to print.
            if (name[1].equals("new")) {
                capturing = new Capturing(activity, Integer.parseInt(args.get(0)),
                        Integer.parseInt(args.get(1)));
                result = null;
            } else {
                // The receiver is fetched again for every line, so a call always goes to the
                // current instance.
                Object receiver = switch (name[0]) {
                    case "InternalInterfaceManager" -> InternalInterfaceManager.getInstance(activity);
                    case "SystemFunction" -> SystemFunction.getInstance();
                    case "Capturing" -> capturing;
                    default -> throw new IllegalArgumentException("unknown class " + name[0]);
                };
                try {
                    result = call(receiver, name[1], args);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the called method is printed as its result and
                    // the script goes on; other failures, such as an unknown method or a bad
                    // number, end the run.
                    result = "threw " + e.getCause();
                }
            }
            // Runs the main-looper work the call posted, waits so work on other threads can post
            // back, then runs that too, so report also sees effects that arrive later.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (result != null) {
                System.out.println("  returned " + result);
            }
            report();
        }
    }

    /**
     * Matches only the method name and the argument count, so among overloads with the same count,
     * the one getMethods lists first is used; static methods are found too.
     */
    private static Object call(Object receiver, String name, List<String> args) throws Exception {
        for (Method method : receiver.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(types[i], args.get(i));
                }
                return method.invoke(receiver, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /**
     * Turns one script word into the value for a parameter of the given type; for example, "true"
     * becomes Boolean.TRUE for a boolean parameter.
     */
    private static Object convert(Class<?> type, String value) throws Exception {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        // A byte[] argument is the path of a file whose contents are passed, for example a picture
        // for a send-image call.
        if (type == byte[].class) return Files.readAllBytes(Paths.get(value));
        // Any other type gets the text unchanged, which fits String parameters only.
        return value;
    }

    private void report() {
        // Prints only a change, so repeated calls that leave the torch as it was print nothing.
        if (torch != shadowOf(cameras).getTorchMode("0")) {
            torch = !torch;
            System.out.println("  torch " + (torch ? "on" : "off"));
        }
        // Only the latest toast's text can be read, so when one call shows several toasts only the
        // last one is printed.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            StringBuilder text = new StringBuilder("  dialog");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text.append(" \"").append(shadowOf(alert).getMessage()).append("\" buttons");
                for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    // A button that is absent or has an empty label is left out, so an alert with
                    // only OK prints a single bracket.
                    if (button != null && button.getText().length() > 0) {
                        text.append(" [").append(button.getText()).append("]");
                    }
                }
            }
            System.out.println(text);
        }
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue of
        // started activities.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + describe(started));
        }
        // The user shares and comes back: the activity gets the result of what it started for one.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // A negative request code marks a start that expects no result, so only starts with a
            // real request code are answered.
            if (started.requestCode >= 0) {
                System.out.println("  back with RESULT_OK for request " + started.requestCode);
                // Delivers RESULT_OK with no data to MainActivity.onActivityResult, which passes
                // it on to the manager.
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            }
        }
        // Log lines under this tag are printed as analytics events, in the order they were logged.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsCenter");
        for (; analytics < events.size(); analytics++) {
            System.out.println("  analytics " + events.get(analytics).msg);
        }
        // Broadcasts are read from the application, so broadcasts sent through any context are
        // seen.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("  broadcast " + describe(sent.get(broadcasts)));
        }
        // Each insert through the activity's content resolver is printed as a gallery row, with
        // its target Uri and column values.
        List<InsertStatement> inserted = shadowOf(activity.getContentResolver()).getInsertStatements();
        for (; rows < inserted.size(); rows++) {
            System.out.println("  gallery row " + inserted.get(rows).getUri() + " "
                    + inserted.get(rows).getContentValues());
        }
    }

    private static String describe(Intent intent) {
        // An intent with no action prints as "null"; type, data and package are added only when
        // they are set.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) text.append(" type=").append(intent.getType());
        if (intent.getData() != null) text.append(" data=").append(intent.getData());
        if (intent.getPackage() != null) text.append(" package=").append(intent.getPackage());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // A nested intent, such as the one a chooser wraps, is described recursively, with
                // its lines indented two more spaces; String[] goes through Arrays.toString,
                // because an array's own toString shows no elements.
                text.append("\n    ").append(key).append("=").append(
                        value instanceof Intent ? describe((Intent) value).replace("\n", "\n  ")
                                : value instanceof String[] ? Arrays.toString((String[]) value)
                                : value);
            }
        }
        return text.toString();
    }
}
