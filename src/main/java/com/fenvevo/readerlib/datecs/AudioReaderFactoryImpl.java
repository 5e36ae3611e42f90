package com.fenvevo.readerlib.datecs;

import android.content.Context;

import com.datecs.audioreader.a_2;
import com.datecs.audioreader.b_2;

public class AudioReaderFactoryImpl implements AudioReaderFactory {
    /**
     * Kept for this object's lifetime and passed to the library on every getReader call.
     */
    private Context mContext;

    public AudioReaderFactoryImpl(Context context) {
        mContext = context;
    }

    @Override
    public a_2 getReader() {
        // Obtains the reader from the Datecs library for the stored context
        return b_2.a(mContext);
    }

}
