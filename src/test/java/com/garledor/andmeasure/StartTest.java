/*
 * Robolectric tests of how the map screen starts: the drawer rows and first-run state, the
 * tutorial, what happens when Play services or OpenGL ES 2 are missing, and how the location
 * permission is asked for and a refusal explained. Most tests start the screen with
 * MapScreen.start, then read views, fragments found by tag and Robolectric shadows. Several tests
 * start the screen twice, to check that what happened in the first run carries into the second.
 * ShadowGooglePlayServicesUtil holds a status that all tests share, so the @After method sets it
 * back after each one.
 */
package com.garledor.andmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import playservices.ShadowGooglePlayServicesUtil;
import start.Start;
import ui.DrawerMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after each test, so a status set in one test never reaches the next; 0 is the status
     * the other tests start from.
     */
    @After
    public void installedPlayServices() {
        ShadowGooglePlayServicesUtil.setStatus(0);
    }

    /**
     * Depth-first search of the view tree; returns the first ShowcaseView it meets, or null when
     * the tree holds none.
     */
    private static ShowcaseView findShowcase(View view) {
        if (view instanceof ShowcaseView) {
            return (ShowcaseView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ShowcaseView found = findShowcase(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startsWithDrawerMapEmptyPanelAndOneTutorial() {
        MapScreen screen = MapScreen.start();
        ListView drawer = screen.activity.findViewById(R.id.navigation_drawer);
        // Expected names in adapter order; two rows have an empty name, and the adapter count must
        // match exactly.
        String[] rows = {"", "Measure", "Area", "Distance", "Distance from here", "", "Settings", "Legal notices"};
        assertEquals(rows.length, drawer.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((DrawerMenuItem) drawer.getAdapter().getItem(i)).name);
        }
        // a new user finds the drawer open
        DrawerLayout layout = screen.activity.findViewById(R.id.drawer_layout);
        assertTrue(layout.isDrawerOpen(drawer));
        // a short list recycles rows of each kind while it scrolls
        drawer.measure(MeasureSpec.makeMeasureSpec(drawer.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY));
        // With the list laid out 60 pixels tall, 20 scrolls of 30 down and then 20 of 30 back up
        // move it 600 pixels and return it, so the first visible position must be 0 again.
        drawer.layout(0, 0, drawer.getWidth(), 60);
        for (int i = 0; i < 40; i++) {
            drawer.scrollListBy(i < 20 ? 30 : -30);
        }
        assertEquals(0, drawer.getFirstVisiblePosition());
        // The false argument closes the drawer at once, with no animation to wait for.
        layout.closeDrawer(drawer, false);
        assertNotNull(screen.map);
        // The panel starts with empty text.
        assertEquals("", screen.panel());
        assertTrue(screen.map.getUiSettings().isCompassEnabled());

        // The tutorial is looked for from the window's decor view, since the test holds no
        // reference to it.
        ShowcaseView tutorial = findShowcase(screen.activity.getWindow().getDecorView());
        assertNotNull(tutorial);
        assertTrue(tutorial.isShowing());
        // findButton looks only at the tutorial's direct children; the first Button there is the
        // one that steps through the tutorial.
        Button next = findButton(tutorial);
        next.performClick();
        next.performClick();
        // After two steps the tutorial is still up and its button now reads the close text, so the
        // third click ends it.
        assertTrue(tutorial.isShowing());
        assertEquals(screen.activity.getString(R.string.tutorial_button_close), next.getText().toString());
        next.performClick();
        MapScreen.idle();
        assertFalse(tutorial.isShowing());

        // A second start in the same test sees the first run as done: the drawer starts closed,
        // and no tutorial shows whether or not a ShowcaseView is in the tree.
        MapScreen second = MapScreen.start();
        assertFalse(((DrawerLayout) second.activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(second.activity.findViewById(R.id.navigation_drawer)));
        ShowcaseView again = findShowcase(second.activity.getWindow().getDecorView());
        assertTrue(again == null || !again.isShowing());
    }

    /**
     * Throws AssertionError instead of returning null, so a missing button fails the test at this
     * point.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return (Button) group.getChildAt(i);
            }
        }
        throw new AssertionError("no button");
    }

    @Test
    public void missingPlayServicesFinishTheActivity() {
        // openGlBelowTwoFinishes shows that without this call the activity finishes, so the call
        // is needed for Play services to be the only thing missing here.
        Start.addOpenGlEs2();
        // recoverable: Play services' own error dialog, and closing it finishes
        ShadowGooglePlayServicesUtil.setStatus(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is found under the tag errorDialog; the activity must keep running while the
        // dialog shows and finish only once it is dismissed.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("errorDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        MapScreen.idle();
        assertTrue(activity.isFinishing());

        // unrecoverable
        ShadowGooglePlayServicesUtil.setStatus(16);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The unrecoverable status finishes the activity straight from setup and shows the
        // map-unavailable toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_map_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openGlBelowTwoFinishes() {
        // Start.addOpenGlEs2 is not called here, and the test expects the activity to finish with
        // the same toast as the unrecoverable Play services case.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_map_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPermissionIsAskedAndItsRefusalExplainedOnce() {
        MapScreen screen = MapScreen.start();
        // The rationale flag is left unset, so starting the screen requests ACCESS_FINE_LOCATION
        // with no explanation first.
        assertTrue(shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.ACCESS_FINE_LOCATION));

        // The denial is fed in by hand with request code 1, and the test looks for the dialog only
        // after the pause and resume that follow.
        screen.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        screen.controller.pause().resume();
        MapScreen.settle();
        DialogFragment denied = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // A denial shows PermissionDeniedDialogFragment under the tag dialog; dismissing it leaves
        // the activity running.
        assertTrue(denied instanceof PermissionHelper.PermissionDeniedDialogFragment);
        denied.dismiss();
        MapScreen.idle();
        assertFalse(screen.activity.isFinishing());

        // refused again on the next start: no second dialog
        MapScreen next = MapScreen.start();
        next.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        next.controller.pause().resume();
        MapScreen.settle();
        // The same refusal on a new start finds no fragment tagged dialog, so the explanation is
        // given once across starts.
        assertNull(next.activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void explanationAsksOnOkAndClosingItKeepsTheApp() {
        // With the rationale flag set for fine location, starting shows the explanation instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MapScreen screen = MapScreen.start();
        // No permission has been requested yet; the request waits for the OK button.
        assertNull(shadowOf(screen.activity).getLastRequestedPermission());
        DialogFragment explanation = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(explanation instanceof PermissionHelper.LocationPermissionDialogFragment);
        ((AlertDialog) explanation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapScreen.idle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(screen.activity).getLastRequestedPermission().requestedPermissions[0]);

        // The flag is still set, so this start shows the explanation again; dismissing it instead
        // of pressing OK must not finish the activity.
        MapScreen closed = MapScreen.start();
        DialogFragment again = (DialogFragment) closed.activity.getSupportFragmentManager().findFragmentByTag("dialog");
        again.dismiss();
        MapScreen.idle();
        assertFalse(closed.activity.isFinishing());
    }
}
