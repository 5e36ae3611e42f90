/*
 * Uploads firmware files to a PinPlus reader block by block and posts progress on the event bus.
 * setPinPlusReaderDevice() and setFirmwareBytes() must be called before any upload method. For
 * each file index, uploadSignature() sends the signature through prepareFileLoad, and
 * uploadBinary() sends the first block. Each onFileBlockLoaded() acknowledgement then posts
 * progress and sends the next block, until the listener gets SUCCESS. Progress counts bytes across
 * all files until resetProgress().
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.FirmwareFileLoadUpdateEvent;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.util.InputStreamUtil;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PinPlusFirmwareFileLoadController {
    /**
     * Default block size. uploadBinary() derives mBlockCount from whatever size is in effect when
     * it runs.
     */
    private static final int DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES = 512;
    private InputStream mBinaryFileInputStream;
    private int mCurrentBlockIndex;
    /**
     * Number of full-size blocks in the current binary. The block at this zero-based index is sent
     * flagged as last and carries whatever bytes remain.
     */
    private int mBlockCount;
    private int mLoadFileBlockSizeInBytes = DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES;
    private int mNumOfBytesLoaded;
    /**
     * Length of the block most recently passed to loadFile, added to progress when its
     * acknowledgement arrives.
     */
    private int mSentBlockSizeInBytes;
    private long mFileLoadStartTimeMs;
    /**
     * Sum of all binary lengths from setFirmwareBytes(), used as the denominator of the progress
     * fraction.
     */
    private int mTotalByteSize;
    private List<FirmwareBytes> mFirmwareBytes;
    private FirmwareFileLoadResultListener mFirmwareFileLoadResultListener;

    private PinPlusReaderDevice mPinPlusReaderDevice;

    public PinPlusFirmwareFileLoadController(
            FirmwareFileLoadResultListener firmwareFileLoadResultListener) {
        mFirmwareFileLoadResultListener = firmwareFileLoadResultListener;
    }

    public void uploadNextFile(int index) {
        uploadSignature(index);
    }

    public void uploadSignature(int index) {
        byte[] signatureBytes = mFirmwareBytes.get(index).getSignatureBytes();
        mPinPlusReaderDevice.prepareFileLoad(signatureBytes);
    }

    public void uploadBinary(int index) {
        try {
            byte[] binaryBytes = mFirmwareBytes.get(index).getBinaryBytes();
            // With 512-byte blocks and a 1300-byte binary, mBlockCount is 2. Blocks 0 and 1 carry
            // 512 bytes each, and block 2, flagged last, carries the remaining 276. Its
            // acknowledgement raises the index to 3 and reports SUCCESS.
            mBlockCount = binaryBytes.length / mLoadFileBlockSizeInBytes;

            mBinaryFileInputStream = new ByteArrayInputStream(binaryBytes);
            byte[] firmwareBlock = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream,
                    mLoadFileBlockSizeInBytes);
            mCurrentBlockIndex = 0;
            // The time is taken at the run's first file only, as the progress fraction spans all
            // files.
            if (mNumOfBytesLoaded == 0) {
                mFileLoadStartTimeMs = System.currentTimeMillis();
            }
            mSentBlockSizeInBytes = firmwareBlock.length;
            mPinPlusReaderDevice.loadFile(firmwareBlock, false);
        } catch (IOException e) {
            Log.e("IOException during reading bin resource");
            mFirmwareFileLoadResultListener.onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
        }
    }

    public void onFileBlockLoaded() {
        mCurrentBlockIndex++;

        // Progress covers all files. mNumOfBytesLoaded accumulates until resetProgress(), and each
        // acknowledgement counts the bytes of the block it acknowledges.
        float loadedFraction = (float) (mNumOfBytesLoaded += mSentBlockSizeInBytes)
                / mTotalByteSize;
        long durationSoFar = System.currentTimeMillis() - mFileLoadStartTimeMs;
        // The elapsed time is scaled by the share still unloaded. With 2000 total bytes, 512
        // acknowledged and 1000 ms elapsed, the fraction is 0.256, the estimate is about 2906 ms
        // and the posted percentage is 25.
        long estimatedTimeLeft = (long) (durationSoFar / loadedFraction * (1
                - loadedFraction));

        ReaderModuleCoreState.getBus().post(
                new FirmwareFileLoadUpdateEvent(estimatedTimeLeft, (int) (100
                        * loadedFraction)));

        try {
            // Indexes 1 up to mBlockCount send another block, and the index equal to mBlockCount
            // is flagged last. Any higher index means the last block has been acknowledged.
            if (mCurrentBlockIndex <= mBlockCount) {

                boolean isLastBlock = mCurrentBlockIndex == mBlockCount;

                byte[] firmwareBlock;
                if (isLastBlock) {
                    firmwareBlock = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream);
                } else {
                    firmwareBlock = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream,
                            mLoadFileBlockSizeInBytes);
                }
                mSentBlockSizeInBytes = firmwareBlock.length;
                mPinPlusReaderDevice.loadFile(firmwareBlock, isLastBlock);
            } else {
                onResult(CardReaderResultEvent.Result.SUCCESS);
            }

        } catch (IOException e) {
            Log.e("IOException during uploading bin file:", e);
            // A read failure reports FAILURE at once and leaves the stream open for cleanup() to
            // close.
            mFirmwareFileLoadResultListener.onFileLoadResult(
                    CardReaderResultEvent.Result.FAILURE);
        }
    }

    private void onResult(CardReaderResultEvent.Result result) {
        mFirmwareFileLoadResultListener.onFileLoadResult(result);
    }

    public void setPinPlusReaderDevice(PinPlusReaderDevice pinPlusReaderDevice) {
        mPinPlusReaderDevice = pinPlusReaderDevice;
    }

    private void closeFirmwareFileInputStream() {
        if (mBinaryFileInputStream == null) {
            return;
        }
        try {
            mBinaryFileInputStream.close();
        } catch (IOException e) {
            Log.e("IOException during closing stream", e);
        }
    }

    public void setLoadFileBlockSize(int blockSize) {
        mLoadFileBlockSizeInBytes = blockSize;
    }

    /**
     * Closes only the current binary's stream; progress and other fields keep their values.
     */
    public void cleanup() {
        closeFirmwareFileInputStream();
    }

    public void setFirmwareBytes(List<FirmwareBytes> firmwareBytes) {
        mFirmwareBytes = firmwareBytes;
        int byteSize = 0;
        for (FirmwareBytes file : firmwareBytes) {
            byteSize += file.getBinaryBytes().length;
        }
        mTotalByteSize = byteSize;
    }

    public interface FirmwareFileLoadResultListener {
        void onFileLoadResult(CardReaderResultEvent.Result result);
    }

    public boolean hasFirmwareBytes() {
        return mFirmwareBytes != null;
    }

    /**
     * Clearing the cross-file count also makes the next uploadBinary() restart the timer behind
     * the time estimate.
     */
    public void resetProgress() {
        mNumOfBytesLoaded = 0;
    }
}
