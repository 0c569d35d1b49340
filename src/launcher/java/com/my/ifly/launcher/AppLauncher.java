/*
 * Runs the app inside Robolectric as a JUnit test and prints what each screen shows. main passes
 * an optional OBB path to the Run test through a system property and turns the test result into
 * the exit code. Run.launch first copies that OBB into the obb dir and creates every declared
 * service, registering its binder for bindService. It then starts the launcher activity and, for
 * up to 10 rounds, drains the services and activities the app has started, printing the screen
 * after each round. Last it advances the main looper clock by 200 ms and then 10 s. The field
 * mCurrent holds the most recent activity, and printScreen reads it.
 */
package com.my.ifly.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app the way the device would, with Robolectric as Android: the manifest's launcher
 * activity, then each activity and service that the app starts, printing what each screen shows.
 * An optional argument is an OBB file that is first put into the app's obb dir, as the store
 * would at install.
 */
public class AppLauncher
{
    // Robolectric loads Run in a sandbox of its own, so the argument goes over as a system property.
    private static final String OBB_PROPERTY = "ifly.launcher.obb";

    public static void main(String[] args)
    {
        // An empty first argument counts as none, so no property is set and no OBB is installed.
        if (args.length > 0 && !args[0].isEmpty())
            System.setProperty(OBB_PROPERTY, args[0]);
        // runClasses runs Run under its RunWith runner and collects failures in the Result rather
        // than throwing them.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run
    {
        private final Application mApp = RuntimeEnvironment.getApplication();
        /**
         * Keyed by the service class name from ServiceInfo.name; followStarts looks up the
         * controller for a started service by its intent's class name, so every started service
         * must be one declared in the manifest.
         */
        private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
        /**
         * The activity started last; printScreen prints nothing while this is null.
         */
        private Activity mCurrent;

        @Test
        public void launch() throws Exception
        {
            String packageName = mApp.getPackageName();
            // The device's external storage, where the obb dir lies.
            ShadowEnvironment.addExternalDir("sdcard");
            String obbPath = System.getProperty(OBB_PROPERTY);
            if (obbPath != null)
            {
                // With versionCode 42 and package com.my.ifly, the file becomes
                // main.42.com.my.ifly.obb inside the obb dir.
                int versionCode = mApp.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                File obb = new File(mApp.getObbDir(), "main." + versionCode + "." + packageName + ".obb");
                // Creates the obb dir if it is missing, because the copy cannot create parent
                // directories.
                obb.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a rerun overwrite an OBB left from an earlier copy.
                Files.copy(new File(obbPath).toPath(), obb.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("OBB installed: " + obb);
            }

            // The host binds services on request: each declared service answers binds with its binder.
            ServiceInfo[] services = mApp.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            // services is null when the manifest declares none, and the empty array keeps the loop
            // valid.
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services)
            {
                ComponentName name = new ComponentName(packageName, info.name);
                // create() runs the service's onCreate, so onBind below sees a created service.
                ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create();
                mServices.put(info.name, controller);
                // onBind is called once here, so every bind to this component gets the same
                // binder.
                shadowOf(mApp).setComponentNameAndServiceForBindService(name, controller.get().onBind(new Intent().setComponent(name)));
            }

            // Resolves the manifest's launcher activity; startActivity needs the explicit
            // component this intent carries.
            startActivity(mApp.getPackageManager().getLaunchIntentForPackage(packageName));
            // Follows what the app starts until nothing new happens, then lets the timers run.
            for (int step = 0; step < 10 && followStarts(); step++)
                printScreen("");
            // Advancing the clock runs delayed posts that fall due within the 200 ms; the next
            // call adds 10 s more.
            idle(Duration.ofMillis(200));
            printScreen("after 200 ms");
            idle(Duration.ofSeconds(10));
            printScreen("after 10 s");
        }

        private void startActivity(Intent intent) throws Exception
        {
            // Only explicit intents work here, because the class comes from the intent's
            // component.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== start " + activityClass.getSimpleName());
            // setup() takes the activity through create, start, resume and visible, and replacing
            // mCurrent means an earlier activity is no longer printed.
            mCurrent = Robolectric.buildActivity(activityClass, intent).setup().get();
            printScreen("");
        }

        /**
         * Returns true when at least one service or activity start was drained, which keeps launch
         * looping. Services are drained first, and the looper is idled after each command so its
         * posts run before the next start.
         */
        private boolean followStarts() throws Exception
        {
            boolean any = false;
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null)
            {
                any = true;
                ServiceController<? extends Service> controller = mServices.get(intent.getComponent().getClassName());
                System.out.println("== start service " + intent.getComponent().getShortClassName());
                // Uses start flags 0 and startId 1 for every start.
                controller.withIntent(intent).startCommand(0, 1);
                idle(Duration.ZERO);
            }
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null)
            {
                any = true;
                // Only explicit intents for this package are launched; implicit ones or ones for
                // other packages are just printed as system actions.
                if (intent.getComponent() != null && mApp.getPackageName().equals(intent.getComponent().getPackageName()))
                    startActivity(intent);
                else
                    System.out.println("== system opens " + intent);
            }
            return any;
        }

        private void idle(Duration duration)
        {
            // With Duration.ZERO this runs only the tasks already due, without moving the clock.
            shadowOf(Looper.getMainLooper()).idleFor(duration);
        }

        private void printScreen(String when)
        {
            if (mCurrent == null)
                return;
            // Flushes pending posts so the printed views show the latest state.
            idle(Duration.ZERO);
            System.out.println("-- " + mCurrent.getClass().getSimpleName() + (mCurrent.isFinishing() ? " (finished)" : "") + (when.isEmpty() ? "" : ", " + when));
            printViews(mCurrent.getWindow().getDecorView(), "   ");
            WindowManager wm = (WindowManager) mCurrent.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
            // Views added straight through the WindowManager other than a DecorView are reported
            // by class name only, not walked.
            for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews())
                if (!view.getClass().getSimpleName().equals("DecorView") && view.isShown())
                    System.out.println("   window over the game: " + view.getClass().getSimpleName() + " (splash)");
            // The shown-dialog list can still hold dismissed dialogs, so isShowing filters them
            // out.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing())
                {
                    System.out.println("   dialog:");
                    printViews(dialog.getWindow().getDecorView(), "     ");
                }
            // The latest toast stays recorded, so the same toast is printed again on every later
            // screen.
            if (ShadowToast.getTextOfLatestToast() != null)
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }

        private void printViews(View view, String indent)
        {
            // isShown is false when this view or an ancestor is hidden, so the whole subtree is
            // skipped.
            if (!view.isShown())
                return;
            // TextViews with empty text are skipped; a determinate bar prints as, for example,
            // "30/100".
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            else if (view instanceof ProgressBar)
                System.out.println(indent + "ProgressBar: " + (((ProgressBar) view).isIndeterminate() ? "indeterminate" : ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax()));
            // Children keep the same indent, so the output is a flat list of the visible texts and
            // bars.
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printViews(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
