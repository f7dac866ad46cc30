/*
 * Collects card-recognition settings and callbacks through chained setters that each return this
 * instance. captureScorce() also writes derived values into static CacheThresholds fields, so the
 * most recent call on any instance sets them for every reader of those fields. startActivty() only
 * reports code -705 through the capture callback when one is set. Callbacks are transient and are
 * lost on Java serialization.
 */
package cn.lansatec.libproject.config;

import android.content.Context;

import cn.lansatec.CacheThresholds;
import cn.lansatec.libproject.callback.BankOcrResultCallback;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.callback.IDCardOcrResultCallback;
import cn.lansatec.libproject.callback.MacaoIdCardOcrResultCallback;

import java.io.Serializable;

public class CwOcrConfig implements Serializable {

    private String licence = "";
    private String packageLicence = "";
    private int cardType = 0;
    /**
     * The default is 0.7. Only captureScorce() changes it, and that call also moves the
     * CacheThresholds values.
     */
    private float captureScorce = 0.7f;
    private String saveRecogImage = "";
    private String saveDebugImage = "";
    /**
     * final and false with no setter, so isOnlineRecog() and toString() always report false.
     */
    private final boolean isOnlineRecog = false;
    private boolean isAutoRotate = false;

    private transient IDCardOcrResultCallback idCardOcrResultCallback;
    private transient BankOcrResultCallback bankOcrResultCallback;
    private transient MacaoIdCardOcrResultCallback macaoIdCardOcrResultCallback;
    private transient CardCaptureCallback cardCaptureCallback;

    public CwOcrConfig() {
    }

    public CwOcrConfig licence(String licence) {
        this.licence = licence;
        return this;
    }

    public CwOcrConfig packageLicence(String packageLicence) {
        this.packageLicence = packageLicence;
        return this;
    }

    public CwOcrConfig cardType(int cardType) {
        this.cardType = cardType;
        return this;
    }

    public CwOcrConfig captureScorce(float captureScorce) {
        this.captureScorce = captureScorce;
        // Each threshold is a fixed offset below the score. For example, 0.7 gives 0.7 for the
        // front and high cache values, 0.65 for both side0 and side1, 0.6 for the mid lower bound
        // and 0.5 for side2, give or take float rounding. Nothing clamps the results, so a score
        // of 0.1 makes side2 about -0.1.
        CacheThresholds.CACHE_SCORE_FRONT = captureScorce;
        CacheThresholds.MIN_SCORE_SIDE0 = captureScorce - 0.05F;
        CacheThresholds.MIN_SCORE_SIDE1 = captureScorce - 0.05F;
        CacheThresholds.MID_CACHE_LOWER_BOUND = captureScorce - 0.1F;
        CacheThresholds.HIGH_CACHE_SCORE = captureScorce;
        CacheThresholds.MIN_SCORE_SIDE2 = captureScorce - 0.2F;
        return this;
    }

    public CwOcrConfig saveRecogImage(String saveRecogImage) {
        this.saveRecogImage = saveRecogImage;
        return this;
    }

    public CwOcrConfig saveDebugImage(String saveDebugImage) {
        this.saveDebugImage = saveDebugImage;
        return this;
    }

    /**
     * 是否自动旋转
     */
    public CwOcrConfig autoRotate(boolean autoRotate) {
        this.isAutoRotate = autoRotate;
        return this;
    }

    public CwOcrConfig idCardOcrResultCallback(IDCardOcrResultCallback idCardOcrResultCallback) {
        this.idCardOcrResultCallback = idCardOcrResultCallback;
        return this;
    }

    public CwOcrConfig bankOcrResultCallback(BankOcrResultCallback bankOcrResultCallback) {
        this.bankOcrResultCallback = bankOcrResultCallback;
        return this;
    }

    public CwOcrConfig macaoIdCardOcrResultCallback(MacaoIdCardOcrResultCallback macaoIdCardOcrResultCallback) {
        this.macaoIdCardOcrResultCallback = macaoIdCardOcrResultCallback;
        return this;
    }

    public CwOcrConfig cardCaptureCallback(CardCaptureCallback cardCaptureCallback) {
        this.cardCaptureCallback = cardCaptureCallback;
        return this;
    }

    public void startActivty(Context context) {
        // The context argument is not read; the call only passes -705 to notifyCaptureFail.
        notifyCaptureFail(-705);
    }

    private void notifyCaptureFail(int errorCode){
        // With no callback set, the failure is not reported anywhere.
        if (cardCaptureCallback != null) {
            cardCaptureCallback.onCaptureFail(errorCode);
        }
    }

    public String getLicence() {
        return licence;
    }

    public String getPackageLicence() {
        return packageLicence;
    }

    public int getCardType() {
        return cardType;
    }

    public float getCaptureScorce() {
        return captureScorce;
    }

    public String getSaveRecogImage() {
        return saveRecogImage;
    }

    public String getSaveDebugImage() {
        return saveDebugImage;
    }

    public boolean isOnlineRecog() {
        return isOnlineRecog;
    }

    public boolean isAutoRotate() {
        return isAutoRotate;
    }

    public IDCardOcrResultCallback getIdCardOcrResultCallback() {
        return idCardOcrResultCallback;
    }

    public BankOcrResultCallback getBankOcrResultCallback() {
        return bankOcrResultCallback;
    }

    public MacaoIdCardOcrResultCallback getMacaoIdCardOcrResultCallback() {
        return macaoIdCardOcrResultCallback;
    }

    public CardCaptureCallback getCardCaptureCallback() {
        return cardCaptureCallback;
    }

    @Override
    public String toString() {
        return "CwOcrConfig{" +
                "licence='" + licence + '\'' +
                ", packageLicence='" + packageLicence + '\'' +
                ", cardType=" + cardType +
                ", captureScorce=" + captureScorce +
                ", saveRecogImage='" + saveRecogImage + '\'' +
                ", saveDebugImage='" + saveDebugImage + '\'' +
                ", isOnlineRecog=" + isOnlineRecog +
                ", isAutoRotate=" + isAutoRotate +
                '}';
    }
}
