/*
 * Sends app state-change notifications (package name, process name, state, pid, uid) across Binder
 * as a one-way call. Stub.asInterface turns an IBinder into an IAppEventCallback: it returns the
 * local object when the binder lives in the same process, and a Proxy otherwise. The Proxy packs
 * the five values into a Parcel after the descriptor token. The receiving Stub.onTransact reads
 * them back in the same order and calls the implementer's OnAppStateChanged. A process-wide
 * default implementation, settable once, receives any call that the remote side does not handle.
 */
package com.mediatek.magtext;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAppEventCallback
  extends IInterface
{
  public abstract void OnAppStateChanged(String packageName, String processName, int state, int pid, int uid)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IAppEventCallback
  {
    private static final String DESCRIPTOR = "com.mediatek.magtext.IAppEventCallback";
    static final int TRANSACTION_OnAppStateChanged = 2;
    
    public Stub()
    {
      // attachInterface registers this object under the descriptor, so queryLocalInterface in the
      // same process returns it directly and no Proxy is built.
      attachInterface(this, "com.mediatek.magtext.IAppEventCallback");
    }
    
    public static IAppEventCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.mediatek.magtext.IAppEventCallback");
      if ((iin != null) && ((iin instanceof IAppEventCallback))) {
        return (IAppEventCallback)iin;
      }
      return new Proxy(binder);
    }
    
    public static IAppEventCallback getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null impl is stored. A null impl returns false and leaves the slot empty,
     * but any call after a successful one throws.
     */
    public static boolean setDefaultImpl(IAppEventCallback impl)
    {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null)
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 2)
      {
        // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor so a
        // caller can ask which interface this binder serves.
        if (code != 1598968902) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.mediatek.magtext.IAppEventCallback");
        return true;
      }
      data.enforceInterface("com.mediatek.magtext.IAppEventCallback");
      // Java evaluates arguments left to right, so the two strings and three ints are read in
      // exactly the order the Proxy writes them; reordering either side would shift every field.
      OnAppStateChanged(data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt());
      return true;
    }
    
    private static class Proxy
      implements IAppEventCallback
    {
      public static IAppEventCallback sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void OnAppStateChanged(String packageName, String processName, int state, int pid, int uid)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppEventCallback");
          data.writeString(packageName);
          data.writeString(processName);
          data.writeInt(state);
          data.writeInt(pid);
          data.writeInt(uid);
          // One-way call: no reply parcel
          if ((this.mRemote.transact(2, data, null, 1)) || (Stub.getDefaultImpl() == null)) {
            return;
          }
          Stub.getDefaultImpl().OnAppStateChanged(packageName, processName, state, pid, uid);
          return;
        }
        finally
        {
          // Recycling in finally returns the pooled parcel even when transact throws.
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.mediatek.magtext.IAppEventCallback";
      }
    }
  }
  
  public static class Default
    implements IAppEventCallback
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void OnAppStateChanged(String packageName, String processName, int state, int pid, int uid)
      throws RemoteException
    {}
  }
}
