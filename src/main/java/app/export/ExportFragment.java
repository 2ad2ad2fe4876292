/*
 * Runs a one-shot export of a measurement on a background AsyncTask and reports its progress to
 * the host activity through ExportCallbacks. The host calls startExport with the points, location,
 * screenshot, title and mode. These are stored in fields that the inner task reads off the main
 * thread. The task writes three files via FileExporter and hands their Uris back on the main
 * thread. Because the fragment is retained, the task outlives activity recreation, and each
 * onAttach repoints callbacks at the newest activity.
 */
package app.export;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import drawing.DrawingMode;
import tasks.MainThreadExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExportFragment extends Fragment {

  /**
   * Reassigned on every attach; every callback call checks it for null first.
   */
  private ExportCallbacks callbacks;
  private AsyncTask task;
  private String title;
  private ArrayList points;
  private DrawingMode type;
  private Bitmap screenshot;
  private LatLng location;
  private Context context;

  public static ExportFragment newInstance() {
    return new ExportFragment();
  }

  @Override public void onAttach(Activity activity) {
    // Failing here makes a host without the interface crash on attach rather than later, when the
    // task reports.
    if (!(activity instanceof ExportCallbacks)) {
      throw new ClassCastException(activity.toString() + " must implement ExportCallbacks");
    }
    callbacks = (ExportCallbacks) activity;

    super.onAttach(activity);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining keeps this instance, its fields and the running task across configuration changes,
    // so onDestroy runs only when the fragment is really torn down.
    setRetainInstance(true);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (task != null) {
      // Passing true interrupts the worker thread; a cancelled AsyncTask skips onPostExecute, so
      // no finished callback follows.
      task.cancel(true);
    }
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  /**
   * The background task reads these fields, so they are set before execute. points must hold only
   * LatLng, because it reaches the exporters as List<LatLng>. The task keeps the application
   * context, since the retained fragment has no activity while a rotation recreates it.
   */
  public void startExport(ArrayList points, LatLng location, Bitmap screenshot, String title,
      DrawingMode type) {
    this.points = points;
    this.title = title;
    this.type = type;
    this.screenshot = screenshot;
    this.location = location;
    this.context = getActivity().getApplicationContext();
    // A new task is made per call because an AsyncTask can execute only once; a second call
    // overwrites the field, so onDestroy cancels just the newest.
    task = new ExportTask();
    task.execute(new Void[0]);
  }

  public interface ExportCallbacks {

    void onExportStarted();

    void onExportFailed();

    void onExportFinished(ArrayList<Uri> files);
  }

  private class ExportTask extends AsyncTask<Void, String, ArrayList<Uri>> {

    @SafeVarargs @Override protected final ArrayList<Uri> doInBackground(Void... params) {
      return exportFiles();
    }

    @SafeVarargs @Override protected final void onProgressUpdate(String... text) {
      onProgress(text);
    }

    @Override protected void onPostExecute(ArrayList<Uri> result) {
      deliverResult(result);
    }

    @Override protected void onPreExecute() {
      if (callbacks != null) {
        callbacks.onExportStarted();
      }
    }

    protected void onProgress(String... text) {
    }

    protected ArrayList<Uri> exportFiles() {
      ArrayList<Uri> downloadableFiles = new ArrayList<>();
      // Cancellation is checked only once, before any file is written; a task already cancelled
      // returns an empty list.
      if (!isCancelled()) {
        File screenshotFile = new File(context.getFilesDir(), "screenshot.png");
        File latLngFile = new File(context.getFilesDir(), "latLng.csv");
        File kmlFile = new File(context.getFilesDir(), "measurement.kml");
        try {
          Uri screenshot =
              FileExporter.saveScreenshot(context, screenshotFile, ExportFragment.this.screenshot,
                  ExportFragment.this.title);
          Uri latLng = FileExporter.saveLatLngCsv(context, latLngFile, ExportFragment.this.points);
          Uri kml = FileExporter.saveKml(context, kmlFile, ExportFragment.this.points, title, type, location);
          // Uris are added only after all three saves succeed, so after an IOException the list is
          // empty and deliverResult still passes that empty list to onExportFinished.
          downloadableFiles.add(screenshot);
          downloadableFiles.add(latLng);
          downloadableFiles.add(kml);
        } catch (IOException e) {
          e.printStackTrace();
          // Posted to the main thread, where the callbacks show a toast and close the dialog.
          new MainThreadExecutor().execute(new Runnable() {
            @Override public void run() {
              if (callbacks != null) {
                callbacks.onExportFailed();
              }
            }
          });
        }
      }
      return downloadableFiles;
    }

    protected void deliverResult(ArrayList<Uri> result) {
      if (callbacks != null) {
        callbacks.onExportFinished(result);
      }
    }
  }
}
