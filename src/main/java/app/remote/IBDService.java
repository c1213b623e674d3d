/*
 * Binder interface with one remote call, detect, which sends a package name, event id, message and
 * priority and returns an int. asInterface returns the local object when it can and otherwise
 * wraps the binder in a Proxy that marshals the call.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBDService extends IInterface {
    int detect(String packageName, int eventId, String message, int priority) throws RemoteException;

    public static abstract class Stub extends Binder implements IBDService {
        public static IBDService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process yields null here, so the call goes through the Proxy.
            IInterface iin = obj.queryLocalInterface("com.huawei.bd.IBDService");
            if (iin == null || !(iin instanceof IBDService)) {
                return new Proxy(obj);
            }
            return (IBDService) iin;
        }

        public static class Proxy implements IBDService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public int detect(String packageName, int eventId, String message, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token and argument order must match what the receiving side reads.
                    _data.writeInterfaceToken("com.huawei.bd.IBDService");
                    _data.writeString(packageName);
                    _data.writeInt(eventId);
                    _data.writeString(message);
                    _data.writeInt(priority);
                    this.remote.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the service wrote to the reply before
                    // the int is read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
