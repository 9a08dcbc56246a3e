/*
 * Receives binder transactions for PlayerInterface and sends each known code to the matching
 * abstract method that a subclass implements. The constructor registers this object under
 * DESCRIPTOR, so a lookup in the same process can return it directly. For each call, onTransact
 * first checks the caller's interface token and then writes an empty no-exception reply.
 */
package telverex;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Base class for implementations of PlayerInterface. */
public abstract class PlayerInterfaceStub extends Binder implements PlayerInterface {
  private static final String DESCRIPTOR = "com.brivaza.bfsdk.adapters.IPlayerInterface";

  /**
   * Callers must send these same codes, so renumbering one sends their calls to the wrong method.
   */
  private static final int TRANSACTION_setPlayer = 1;
  private static final int TRANSACTION_pause = 2;
  private static final int TRANSACTION_stopPlayback = 3;
  private static final int TRANSACTION_play = 4;

  /** Construct the stub and attach it to the interface. */
  public PlayerInterfaceStub() {
    this.attachInterface(this, DESCRIPTOR);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      case TRANSACTION_play:
        {
          // enforceInterface throws if the token in the parcel does not match DESCRIPTOR, and then
          // the method is never called.
          data.enforceInterface(DESCRIPTOR);
          this.play();
          reply.writeNoException();
          return true;
        }
      case TRANSACTION_pause:
        {
          data.enforceInterface(DESCRIPTOR);
          this.pause();
          reply.writeNoException();
          return true;
        }
      case TRANSACTION_setPlayer:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // The player id arrives as a single int.
          _arg0 = data.readInt();
          this.setPlayer(_arg0);
          reply.writeNoException();
          return true;
        }
      case TRANSACTION_stopPlayback:
        {
          data.enforceInterface(DESCRIPTOR);
          this.stopPlayback();
          reply.writeNoException();
          return true;
        }
      default:
        {
          // Other codes go to the base Binder handling.
          return super.onTransact(code, data, reply, flags);
        }
    }
  }

  @Override
  public IBinder asBinder() {
    return this;
  }
}
