/*
 * Receives every bindService call for the component named after DESCRIPTOR's package. Transaction
 * codes other than 1 fall to Binder's default handling.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the system analytics service (another app's service): it reads detect's fields in
 * the order IBDService.Stub.Proxy writes them, logs and keeps each event as
 * "package id message priority", and replies 0.
 */
public class AnalyticsStandIn extends Binder {
    private static final String DESCRIPTOR = "com.huawei.bd.IBDService";

    public final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Makes this service the one that bindService connects to.
     */
    public static AnalyticsStandIn bind(Application application) {
        AnalyticsStandIn service = new AnalyticsStandIn();
        ComponentName name = new ComponentName(DESCRIPTOR.substring(0, DESCRIPTOR.lastIndexOf('.')), DESCRIPTOR);
        shadowOf(application).setComponentNameAndServiceForBindService(name, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String event = data.readString() + " " + data.readInt() + " " + data.readString() + " " + data.readInt();
        Log.i("AnalyticsStandIn", event);
        events.add(event);
        reply.writeNoException();
        reply.writeInt(0);
        return true;
    }
}
