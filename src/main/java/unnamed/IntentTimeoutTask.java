/*
 * Runnable that, when run, logs a warning naming the stored intent's action and then calls
 * service.a().
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

public final class IntentTimeoutTask implements Runnable {
    public final EnhancedIntentService service;
    public final Intent intent;

    public IntentTimeoutTask(EnhancedIntentService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public final void run() {
        EnhancedIntentService service = this.service;
        Intent intent = this.intent;
        String action = intent.getAction();
        // The fixed text is 41 plus 20 characters, so the capacity fits exactly; a null action is
        // counted as "null", giving 65.
        StringBuilder message = new StringBuilder(String.valueOf(action).length() + 61);
        message.append("Service took too long to process intent: ");
        message.append(action);
        message.append(" App may get closed.");
        Log.w("EnhancedIntentService", message.toString());
        service.a();
    }
}
