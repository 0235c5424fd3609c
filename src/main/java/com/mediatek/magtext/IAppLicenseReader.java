/*
 * Exposes a read-only set of license and device-identity calls across Binder: fetch a license byte
 * array by app id and package name, and read the device's int id and full string id.
 * Stub.asInterface hands back the local object in the same process, or a Proxy that writes the
 * descriptor token and arguments, transacts with a reply parcel, and reads the exception header
 * and then the result. Stub.onTransact checks the token, calls the implementation and writes the
 * header and result in that order. The codes match IAppLicenseHub's, but the descriptor differs.
 */
package com.mediatek.magtext;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAppLicenseReader
  extends IInterface
{
  public abstract byte[] requestAppLicense(int appId, String packageName)
    throws RemoteException;
  
  public abstract String requestDeviceFullId()
    throws RemoteException;
  
  public abstract int requestDeviceId()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IAppLicenseReader
  {
    private static final String DESCRIPTOR = "com.mediatek.magtext.IAppLicenseReader";
    static final int TRANSACTION_requestAppLicense = 4;
    static final int TRANSACTION_requestDeviceFullId = 3;
    static final int TRANSACTION_requestDeviceId = 2;
    
    public Stub()
    {
      attachInterface(this, "com.mediatek.magtext.IAppLicenseReader");
    }
    
    /**
     * A null binder gives null. A local object that implements this interface is returned as is;
     * anything else is wrapped in a new Proxy on each call.
     */
    public static IAppLicenseReader asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.mediatek.magtext.IAppLicenseReader");
      if ((iin != null) && ((iin instanceof IAppLicenseReader))) {
        return (IAppLicenseReader)iin;
      }
      return new Proxy(binder);
    }
    
    public static IAppLicenseReader getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * The first non-null impl is stored once, a null impl returns false and changes nothing, and a
     * second successful-style call throws IllegalStateException.
     */
    public static boolean setDefaultImpl(IAppLicenseReader impl)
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
      // Code 2 returns the int id, code 3 the full string id and code 4 a license. Code 1598968902
      // (IBinder.INTERFACE_TRANSACTION) returns the descriptor, and any other code goes to
      // super.onTransact, which makes the caller's transact return false.
      if (code != 2)
      {
        if (code != 3)
        {
          if (code != 4)
          {
            if (code != 1598968902) {
              return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.mediatek.magtext.IAppLicenseReader");
            return true;
          }
          data.enforceInterface("com.mediatek.magtext.IAppLicenseReader");
          // appId is read before packageName because arguments are evaluated left to right,
          // matching the Proxy's write order.
          byte[] license = requestAppLicense(data.readInt(), data.readString());
          reply.writeNoException();
          // A null license is sent as length -1, and createByteArray on the caller side returns
          // null for it.
          reply.writeByteArray(license);
          return true;
        }
        data.enforceInterface("com.mediatek.magtext.IAppLicenseReader");
        String fullId = requestDeviceFullId();
        reply.writeNoException();
        reply.writeString(fullId);
        return true;
      }
      data.enforceInterface("com.mediatek.magtext.IAppLicenseReader");
      int deviceId = requestDeviceId();
      reply.writeNoException();
      reply.writeInt(deviceId);
      return true;
    }
    
    private static class Proxy
      implements IAppLicenseReader
    {
      /**
       * Static and shared by all Proxies of this interface; it stays null until setDefaultImpl
       * succeeds.
       */
      public static IAppLicenseReader sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.mediatek.magtext.IAppLicenseReader";
      }
      
      public byte[] requestAppLicense(int appId, String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseReader");
          data.writeInt(appId);
          data.writeString(packageName);
          // The default impl is used only when the remote did not handle code 4 and one has been
          // set. Otherwise the reply is read, and readException turns a reported remote failure
          // into a thrown exception.
          if ((!this.mRemote.transact(4, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            byte[] license = Stub.getDefaultImpl().requestAppLicense(appId, packageName);
            return license;
          }
          reply.readException();
          byte[] license = reply.createByteArray();
          return license;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String requestDeviceFullId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseReader");
          if ((!this.mRemote.transact(3, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String fullId = Stub.getDefaultImpl().requestDeviceFullId();
            return fullId;
          }
          reply.readException();
          // The Stub writes whatever String the implementation returned, so this may be null.
          String fullId = reply.readString();
          return fullId;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int requestDeviceId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseReader");
          if ((!this.mRemote.transact(2, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            int defaultId = Stub.getDefaultImpl().requestDeviceId();
            return defaultId;
          }
          reply.readException();
          int deviceId = reply.readInt();
          return deviceId;
        }
        finally
        {
          // Both parcels go back to the pool in finally, even when the call throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Each method returns null or 0 without doing any work, and asBinder returns null.
   */
  public static class Default
    implements IAppLicenseReader
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public byte[] requestAppLicense(int appId, String packageName)
      throws RemoteException
    {
      return null;
    }
    
    public String requestDeviceFullId()
      throws RemoteException
    {
      return null;
    }
    
    public int requestDeviceId()
      throws RemoteException
    {
      return 0;
    }
  }
}
