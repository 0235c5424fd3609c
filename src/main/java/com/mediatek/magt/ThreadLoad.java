/*
 * Carries one thread's id, group, priority and preempt time as four ints across a Parcel. It uses
 * the same size-prefixed framing as the other Parcelables in this package, so readers accept
 * frames with fewer or more fields.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Thread Load class carries a thread's id, group, priority and preempt time.
 * @hide
 */
public class ThreadLoad implements Parcelable{

    public int tid;
    public int tidGroup;
    public int priority;
    public int preemptTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        final int pos = out.dataPosition();
        out.writeInt(0);
        out.writeInt(tid);
        out.writeInt(tidGroup);
        out.writeInt(priority);
        out.writeInt(preemptTime);
        final int endPos = out.dataPosition();
        out.setDataPosition(pos);
        // endPos - pos includes the size word, so a full frame records 4 + 4 * 4 = 20 bytes.
        out.writeInt(endPos - pos);
        out.setDataPosition(endPos);
    }

    public final void readFromParcel(Parcel in) {
        final int pos = in.dataPosition();
        final int size = in.readInt();
        // A negative size skips every field because the finally block is never entered. The fields
        // keep their defaults and the read position stays just after the size word.
        if (size < 0) {
            return;
        }
        try {
                tid  = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                tidGroup  = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                priority = in.readInt();
                if (in.dataPosition() - pos >= size) return;
                preemptTime = in.readInt();
                if (in.dataPosition() - pos >= size) return;
        } finally {
            // Runs on every early return too, skipping any fields a writer appended beyond those
            // read here.
            in.setDataPosition(pos + size);
        }
    }

    public static final Parcelable.Creator<ThreadLoad> CREATOR
            = new Parcelable.Creator<ThreadLoad>() {
        public ThreadLoad createFromParcel(Parcel in) {
            ThreadLoad tl = new ThreadLoad();
            tl.readFromParcel(in);
            return tl;
        }

        public ThreadLoad[] newArray(int size) {
            return new ThreadLoad[size];
        }
    };
};
