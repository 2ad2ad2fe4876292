/*
 * Runs a short ShowcaseView tutorial over an activity: showTutorial builds the overlay on the
 * drop-marker button, and each button click in nextClickListener moves it one step, first to the
 * map text, then to the info panel text, then hides it. Static fields hold the shared state, so
 * showTutorial must run before any click, and each new call replaces the tracked activity and
 * view.
 */
package ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garledor.andmeasure.R;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.lang.ref.WeakReference;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public abstract class ShowcaseHelper {
    private static int clickStep;
    /**
     * Weak, so the static field does not keep a finished activity in memory; a click after the
     * activity is collected does nothing.
     */
    private static WeakReference activityRef = null;
    private static ShowcaseView showcaseView = null;
    public static View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = (Activity) ShowcaseHelper.activityRef.get();
            if (activity != null) {
                // Steps run 0, 1 and 2. Later clicks only increment clickStep, which showTutorial
                // resets.
                if (ShowcaseHelper.clickStep != 0) {
                    if (ShowcaseHelper.clickStep != 1) {
                        if (ShowcaseHelper.clickStep == 2) {
                            ShowcaseHelper.showcaseView.hide();
                        }
                    } else {
                        ShowcaseHelper.showcaseView.setContentText(activity.getString(R.string.tutorial_info_panel_text));
                        ShowcaseHelper.showcaseView.setButtonText(activity.getString(R.string.tutorial_button_close));
                        ShowcaseHelper.showcaseView.setShowcase(new ViewTarget(R.id.info_panel_text, activity), true);
                    }
                } else {
                    ShowcaseHelper.showcaseView.setContentText(activity.getString(R.string.tutorial_map_text));
                    ShowcaseHelper.showcaseView.setShowcase(Target.NONE, true);
                }
                ShowcaseHelper.clickStep++;
            }
        }
    };

    public static void showTutorial(Activity activity) {
        try {
            activityRef = new WeakReference(activity);
            // A new tutorial, e.g. after a rotation, starts again at the first step.
            clickStep = 0;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 15 dp in pixels, which is 30 at density 2. The bottom margin also adds the
            // navigation bar height, or bottomMarginDefault when there is none, so a 96-pixel bar
            // gives 126.
            int margin = (int) (activity.getResources().getDisplayMetrics().density * 15.0f);
            layoutParams.setMargins(margin, margin, margin, (MapUtils.getNavigationBarHeight(activity) > 0 ? MapUtils.getNavigationBarHeight(activity) : MapUtils.bottomMarginDefault) + margin);
            ViewTarget target = new ViewTarget(R.id.drop_marker_button, activity);
            // singleShot(22L) lets the library show this overlay only once for id 22.
            showcaseView = new ShowcaseView.Builder(activity, true).setTarget(target).setStyle(R.style.TutorialShowcase).setContentTitle(R.string.tutorial_title).setContentText(R.string.tutorial_drop_pin_text).setOnClickListener(nextClickListener).singleShot(22L).build();
            showcaseView.setButtonPosition(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            MapUtils.showErrorDialog(activity.getString(R.string.error_title), activity.getString(R.string.error_tutorial_body), e.toString(), activity);
        }
    }
}
