/*
 * Robolectric shadows that replace the handle-creating calls of the live, clip, card, ID card and
 * bank card engines, so that creation succeeds without a licence check. Each shadow draws its
 * handle from one shared counter, which gives every created handle a distinct non-zero value
 * within a run. Success is reported through the error object or through a return of 0.
 */
package cn.lansatec;

import lansatec.live.api.LiveApi;
import lansatec.live.api.OcrContract;
import lansatec.live.define.CwFaceErrcode;
import lansatec.ocr.api.BankCardApi;
import lansatec.ocr.api.CardCaptureApi;
import lansatec.ocr.api.IdCardApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Test-only shadows of the engines' create calls: each hands out a fresh handle, so a test starts
 * behind the licence check. Name the ones a test needs in {@code @Config(shadows = ...)}.
 */
public final class BehindLicence {
    /**
     * Shared by all five shadows and thread safe, so handles never collide across engines; the
     * first handle handed out is 1001.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1000);

    private BehindLicence() {
    }

    @Implements(LiveApi.class)
    public static class Live {
        @Implementation
        protected long cwCreateDetector(CwFaceErrcode error, int type, String userId, String packageName, String licence,
                                        String detectModelPath, String keyPtDetectModelPath, String keyPtTrackModelPath,
                                        String qualityModelPath, String livenessModelPath) {
            // The error value is set to zero; under this shadow the detector's init returns 0, as
            // the detector tests assert.
            error.setValue(0);
            return NEXT_HANDLE.incrementAndGet();
        }
    }

    @Implements(OcrContract.class)
    public static class Clip {
        @Implementation
        protected long createHandle(CwFaceErrcode error, int type, String userId, String packageName, String licence,
                                    String detectModelPath, String keyPtDetectModelPath, String keyPtTrackModelPath,
                                    String qualityModelPath, String livenessModelPath) {
            error.setValue(0);
            return NEXT_HANDLE.incrementAndGet();
        }
    }

    @Implements(CardCaptureApi.class)
    public static class Card {
        @Implementation
        protected int cwCreateHandle(NativeHandle handle, String userId, String packageName, String licence, String modelDir) {
            // The card-style calls take a holder object and return a status instead: the handle is
            // written into the holder and 0 is returned as the status.
            handle.setHandle(NEXT_HANDLE.incrementAndGet());
            return 0;
        }
    }

    @Implements(IdCardApi.class)
    public static class IdCard {
        @Implementation
        protected int cwCreateIdCardRecog(NativeHandle handle, String userId, String packageName, String licence, String modelDir) {
            handle.setHandle(NEXT_HANDLE.incrementAndGet());
            return 0;
        }
    }

    @Implements(BankCardApi.class)
    public static class BankCard {
        @Implementation
        protected int cwCreateBankCardRecog(NativeHandle handle, String userId, String packageName, String licence, String modelDir) {
            handle.setHandle(NEXT_HANDLE.incrementAndGet());
            return 0;
        }
    }
}
