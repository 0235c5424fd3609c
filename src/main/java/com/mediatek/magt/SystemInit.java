/*
 * Carries a client's setup data across a Parcel: process and thread ids, package and version
 * strings, signature and license bytes, a death-listener binder and two feature ints. It uses the
 * same framing as SystemIndex64. A size word is patched in after the fields, and the reader stops
 * once the recorded size is consumed, then skips to the end of the frame.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * System Init class is used to directly setup system object.
 * @hide
 */
public class SystemInit implements Parcelable{

    public int    pid;
    public int    tid;
    public    String    packageName;
    public    String    clientVersion;
    public    String    systemVersion;
    public int    render_tid;
    public byte[] signature;
    public byte[] appLicense;
    public IBinder clientDeathListener;

    public int    featureReq;
    public int    featureInst;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readFromParcel must read the fields in exactly this order. Fields added after featureInst
     * fall inside the measured size, so a reader that stops earlier skips them through its finally
     * block.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        final int pos = out.dataPosition();
        out.writeInt(0);
        out.writeInt(pid);
        out.writeInt(tid);
        // Parcel length-prefixes strings and byte arrays and accepts null for them, so the frame
        // size varies and is known only once every field is written.
        out.writeString(packageName);
        out.writeString(clientVersion);
        out.writeString(systemVersion);
        out.writeInt(render_tid);
        out.writeByteArray(signature);
        out.writeByteArray(appLicense);
        // A null binder is written as a null reference and reads back as null.
        out.writeStrongBinder(clientDeathListener);
        out.writeInt(featureReq);
        out.writeInt(featureInst);
        final int endPos = out.dataPosition();
        out.setDataPosition(pos);
        out.writeInt(endPos - pos);
        out.setDataPosition(endPos);
    }

    public final void readFromParcel(Parcel in) {
        final int pos = in.dataPosition();
        final int size = in.readInt();
        if (size < 0) {
            return;
        }
        try {
                pid  = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                tid  = in.readInt();
                // Each check compares the bytes consumed since the size word with the recorded
                // size. A frame holding only the size word, pid and tid has size 12, so this check
                // returns and every later field keeps its default.
                if (in.dataPosition() - pos >= size) return;
                packageName = in.readString();
                if (in.dataPosition() - pos >= size) return;
                clientVersion = in.readString();
                if (in.dataPosition() - pos >= size) return;
                systemVersion = in.readString();
                if (in.dataPosition() - pos >= size) return;
                render_tid  = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                signature = in.createByteArray();
                if (in.dataPosition() - pos >= size) return;
                appLicense = in.createByteArray();
                if (in.dataPosition() - pos >= size) return;
                clientDeathListener = in.readStrongBinder();
                if (in.dataPosition() - pos >= size) return;
                featureReq = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                featureInst = in.readInt();
                if (in.dataPosition() - pos >= size) return;
        } finally {
            in.setDataPosition(pos + size);
        }
    }

    public static final Parcelable.Creator<SystemInit> CREATOR
            = new Parcelable.Creator<SystemInit>() {
        public SystemInit createFromParcel(Parcel in) {
            SystemInit si = new SystemInit();
            si.readFromParcel(in);
            return si;
        }

        public SystemInit[] newArray(int size) {
            return new SystemInit[size];
        }
    };
};
