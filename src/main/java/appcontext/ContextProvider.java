/*
 * Holds one Android Context and passes it to listeners: addListener delivers any attached context
 * at once, and attach delivers each new context to every listener in the set.
 */
package appcontext;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import checks.NullChecks;

public final class ContextProvider {
    private volatile Context context;
    /**
     * A set, so adding the same listener twice keeps one entry, though the listener is still
     * called back on each add while a context is attached.
     */
    private final Set listeners = new CopyOnWriteArraySet();

    public final void addListener(ContextListener contextListener) {
        NullChecks.checkParameter(contextListener, "listener");
        Context context = this.context;
        if (context != null) {
            contextListener.onContextAvailable(context);
        }
        this.listeners.add(contextListener);
    }

    public final void detach() {
        this.context = null;
    }

    public final void attach(Context context) {
        NullChecks.checkParameter(context, "context");
        this.context = context;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ContextListener) it.next()).onContextAvailable(context);
        }
    }
}
