/*
 * Defines a Binder interface for app licenses and device identity. It fetches and stores a license
 * byte array keyed by app id and package name, reads the device's int id and full string id, and
 * resets the database. Each Proxy method writes the descriptor token and its arguments, makes a
 * blocking transact with a reply parcel, then reads the exception header followed by the result.
 * Stub.onTransact picks the method by code, checks the token, calls the implementation, and writes
 * a no-exception header followed by the result. Codes 2 to 4 match IAppLicenseReader's, but the
 * tokens differ, so enforceInterface rejects a call made with the other interface's token.
 */
package com.mediatek.magtext;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IAppLicenseHub
  extends IInterface
{
  public abstract byte[] requestAppLicense(int appId, String packageName)
    throws RemoteException;
  
  public abstract String requestDeviceFullId()
    throws RemoteException;
  
  public abstract int requestDeviceId()
    throws RemoteException;
  
  public abstract int resetDatabase()
    throws RemoteException;
  
  public abstract int storeAppLicense(int appId, String packageName, byte[] license)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IAppLicenseHub
  {
    private static final String DESCRIPTOR = "com.mediatek.magtext.IAppLicenseHub";
    /**
     * The same values appear as literals in onTransact and in each Proxy method, and both sides
     * must stay in step with these codes.
     */
    static final int TRANSACTION_requestAppLicense = 4;
    static final int TRANSACTION_requestDeviceFullId = 3;
    static final int TRANSACTION_requestDeviceId = 2;
    static final int TRANSACTION_resetDatabase = 13;
    static final int TRANSACTION_storeAppLicense = 12;
    
    public Stub()
    {
      attachInterface(this, "com.mediatek.magtext.IAppLicenseHub");
    }
    
    public static IAppLicenseHub asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.mediatek.magtext.IAppLicenseHub");
      if ((iin != null) && ((iin instanceof IAppLicenseHub))) {
        return (IAppLicenseHub)iin;
      }
      return new Proxy(binder);
    }
    
    public static IAppLicenseHub getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null impl is kept. Passing null returns false without storing anything,
     * and any call after a successful one throws.
     */
    public static boolean setDefaultImpl(IAppLicenseHub impl)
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
      // The nested tests act as a switch. For example, code 12 fails the tests for 2, 3 and 4 and
      // lands in the storeAppLicense branch. An unknown code reaches super.onTransact, which
      // returns false, so the Proxy's transact returns false.
      if (code != 2)
      {
        if (code != 3)
        {
          if (code != 4)
          {
            if (code != 12)
            {
              if (code != 13)
              {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor
                // string.
                if (code != 1598968902) {
                  return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.mediatek.magtext.IAppLicenseHub");
                return true;
              }
              data.enforceInterface("com.mediatek.magtext.IAppLicenseHub");
              int resetResult = resetDatabase();
              // The no-exception header must come before the result, because the Proxy calls
              // readException first and then readInt.
              reply.writeNoException();
              reply.writeInt(resetResult);
              return true;
            }
            data.enforceInterface("com.mediatek.magtext.IAppLicenseHub");
            // Arguments are read left to right (appId, packageName, then the byte array), matching
            // the write order in the Proxy's storeAppLicense.
            int storeResult = storeAppLicense(data.readInt(), data.readString(), data.createByteArray());
            reply.writeNoException();
            reply.writeInt(storeResult);
            return true;
          }
          data.enforceInterface("com.mediatek.magtext.IAppLicenseHub");
          byte[] license = requestAppLicense(data.readInt(), data.readString());
          reply.writeNoException();
          // A null license is written as length -1, which createByteArray on the caller side turns
          // back into null.
          reply.writeByteArray(license);
          return true;
        }
        data.enforceInterface("com.mediatek.magtext.IAppLicenseHub");
        String fullId = requestDeviceFullId();
        reply.writeNoException();
        reply.writeString(fullId);
        return true;
      }
      data.enforceInterface("com.mediatek.magtext.IAppLicenseHub");
      int deviceId = requestDeviceId();
      reply.writeNoException();
      reply.writeInt(deviceId);
      return true;
    }
    
    private static class Proxy
      implements IAppLicenseHub
    {
      /**
       * Static, so one default is shared by every Proxy of this interface; Stub.getDefaultImpl and
       * setDefaultImpl read and write it.
       */
      public static IAppLicenseHub sDefaultImpl;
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
        return "com.mediatek.magtext.IAppLicenseHub";
      }
      
      public byte[] requestAppLicense(int appId, String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseHub");
          data.writeInt(appId);
          data.writeString(packageName);
          // Flag 0 makes a blocking call that fills reply. A false return means the remote did not
          // handle code 4; the call then goes to the default impl if one is set, otherwise on to
          // readException.
          if ((!this.mRemote.transact(4, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            byte[] license = Stub.getDefaultImpl().requestAppLicense(appId, packageName);
            return license;
          }
          // readException consumes the header written by writeNoException and rethrows any
          // exception the remote reported, so the result is read only after a clean header.
          reply.readException();
          byte[] license = reply.createByteArray();
          return license;
        }
        finally
        {
          // Both pooled parcels are returned in finally, including when transact or readException
          // throws.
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
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseHub");
          if ((!this.mRemote.transact(3, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String fullId = Stub.getDefaultImpl().requestDeviceFullId();
            return fullId;
          }
          reply.readException();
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
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseHub");
          // Code 2 must match the requestDeviceId branch in onTransact; the int read below is the
          // one the Stub writes after its header.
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
          reply.recycle();
          data.recycle();
        }
      }
      
      public int resetDatabase()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseHub");
          // Code 13 is resetDatabase's. This is the only call with no arguments other than the
          // token besides the two id requests.
          if ((!this.mRemote.transact(13, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            int defaultResult = Stub.getDefaultImpl().resetDatabase();
            return defaultResult;
          }
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int storeAppLicense(int appId, String packageName, byte[] license)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.mediatek.magtext.IAppLicenseHub");
          data.writeInt(appId);
          data.writeString(packageName);
          // A null license is written as length -1, so the Stub's createByteArray passes null on
          // to storeAppLicense.
          data.writeByteArray(license);
          if ((!this.mRemote.transact(12, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            int result = Stub.getDefaultImpl().storeAppLicense(appId, packageName, license);
            return result;
          }
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Every method returns null or 0 and does no work, and asBinder returns null, so no Binder
   * stands behind this object.
   */
  public static class Default
    implements IAppLicenseHub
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
    
    public int resetDatabase()
      throws RemoteException
    {
      return 0;
    }
    
    public int storeAppLicense(int appId, String packageName, byte[] license)
      throws RemoteException
    {
      return 0;
    }
  }
}
