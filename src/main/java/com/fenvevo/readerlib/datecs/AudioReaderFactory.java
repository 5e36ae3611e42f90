/*
 * Abstracts how callers obtain an a_2 instance, letting implementations supply it.
 */
package com.fenvevo.readerlib.datecs;

import com.datecs.audioreader.a_2;

public interface AudioReaderFactory {
    a_2 getReader();
}
