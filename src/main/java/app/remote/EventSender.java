/*
 * Sends one usage event to an analytics service. It binds to the service, calls it once when the
 * connection arrives, and unbinds right after. Failures are only logged: no service to bind, a
 * null interface, or a remote error.
 */
package app.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.logging.HealthLogger;

/**
 * Hands one usage event to the analytics service, binding it for that call only.
 */
public class EventSender {
    private static final String TAG = "EventSender";

    private static final String SERVICE = "com.huawei.bd.IBDService";

    public static void sendEvent(Context context, int eventId, String msg, int priority) {
        // The application context is used, so the binding does not depend on the caller's activity
        // staying alive until the service connects.
        Context app = context.getApplicationContext();
        // The package is the action string up to its last dot; setPackage makes the intent
        // explicit, which bindService requires.
        Intent intent = new Intent(SERVICE).setPackage(SERVICE.substring(0, SERVICE.lastIndexOf('.')));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IBDService service = IBDService.Stub.asInterface(binder);
                try {
                    if (service == null) {
                        HealthLogger.logError(TAG, "no analytics service, event " + eventId + " not sent");
                    } else {
                        service.detect(app.getPackageName(), eventId, msg, priority);
                    }
                } catch (RemoteException e) {
                    HealthLogger.logError(TAG, "sendEvent " + e.getMessage());
                }
                // Unbinding here makes each connection serve exactly one event, and it runs even
                // after a failed call.
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!app.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            HealthLogger.logError(TAG, "no analytics service, event " + eventId + " not sent");
        }
    }
}
