/*
 * Checks how ContextProvider tells listeners about a context. A listener added before attach is
 * called at attach, and one added while attached is called at once. One added after detach waits
 * for the next attach, which calls every listener in the order it was added. A null context or
 * listener throws NullPointerException with a message naming the parameter.
 */
package appcontext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextProviderTest {

    @Test
    public void listenersAreToldOfEachAttach() {
        Context context = RuntimeEnvironment.getApplication();
        ContextProvider provider = new ContextProvider();
        List<String> told = new ArrayList<>();
        provider.addListener(c -> told.add("early"));
        provider.attach(context);
        provider.addListener(c -> told.add("late"));
        assertEquals(List.of("early", "late"), told);
        provider.detach();
        provider.addListener(c -> told.add("detached"));
        // After detach, adding a listener calls nothing.
        assertEquals(2, told.size());
        provider.attach(context);
        // The second attach calls all three listeners, including the one added while detached.
        assertEquals(List.of("early", "late", "early", "late", "detached"), told);

        try {
            provider.attach(null);
            fail("null context accepted");
        } catch (NullPointerException refused) {
            // The message has to name the parameter, which rules out a NullPointerException thrown
            // from somewhere else.
            assertTrue(refused.getMessage().contains("context"));
        }
        try {
            provider.addListener(null);
            fail("null listener accepted");
        } catch (NullPointerException refused) {
            assertTrue(refused.getMessage().contains("listener"));
        }
    }
}
