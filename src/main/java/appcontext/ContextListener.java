/*
 * Callback that is handed a Context once one becomes available.
 */
package appcontext;

import android.content.Context;

public interface ContextListener {
    void onContextAvailable(Context context);
}
