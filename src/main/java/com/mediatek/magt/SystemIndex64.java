/*
 * Carries an index id and two long values across a Binder Parcel. writeToParcel puts the fields
 * behind a leading size word. readFromParcel uses that size to read only as many fields as the
 * writer supplied, then jumps to the end of the frame, and the CREATOR builds each instance
 * through it.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * System Index class is used to directly send index id and value.
 * @hide
 */
public class SystemIndex64 implements Parcelable{

    public int       indexId;
    public long      value0;
    public long      value1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The size word is patched in after the fields are written, so its position is kept. A
        // full frame is 4 + 4 + 8 + 8 = 24 bytes, counting the size word itself.
        final int pos = out.dataPosition();
        out.writeInt(0);
        out.writeInt(indexId);
        out.writeLong(value0);
        out.writeLong(value1);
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
                indexId  = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                value0  = in.readLong();
                // A frame of size 8 (size word plus indexId) returns at the check above, so value0
                // and value1 keep their default 0.
                if (in.dataPosition() - pos >= size) return;
                value1  = in.readLong();
                if (in.dataPosition() - pos >= size) return;

        } finally {
            in.setDataPosition(pos + size);
        }
    }

    public static final Parcelable.Creator<SystemIndex64> CREATOR
            = new Parcelable.Creator<SystemIndex64>() {
        public SystemIndex64 createFromParcel(Parcel in) {
            SystemIndex64 si = new SystemIndex64();
            si.readFromParcel(in);
            return si;
        }

        public SystemIndex64[] newArray(int size) {
            return new SystemIndex64[size];
        }
    };
};
