/*
 * Holds nineteen float scores for one detected face. The constructor fills them once from a
 * FaceLandmarks object, and plain getters and setters then read and write them. The constructor is
 * the only place values come in from another type. After that the object is a mutable value with
 * no checks, and toString prints every field in declaration order.
 */
package cn.lansatec.sdk.entity.live;

import cn.lansatec.FaceLandmarks;

/**
 * No field is range-checked, so any float, including NaN, can be stored and read back.
 */
public class FaceQuality {
    private float confidence;
    private float clarity;
    private float brightness;
    private float yaw;
    private float pitch;
    private float roll;
    private float mouthOpening;
    private float leftEyeOpening;
    private float rightEyeOpening;
    private float blackFrameGlassProb;
    private float sunglassProb;
    private float skinScore;
    private float procedureMask;
    private float occlusion;
    private float occlusionFace;
    private float occlusionNose;
    private float occlusionLeftEye;
    private float occlusionRightEye;
    private float occlusionMouth;

    /**
     * The pairs are fixed by this assignment list, not by matching names. The first source field
     * read goes into the first field declared here, so confidence takes left, clarity takes top
     * and brightness takes right.
     */
    public FaceQuality(FaceLandmarks faceQuality) {
        // A null source is accepted and leaves every field at the Java default of 0.0f. A face
        // with no data therefore reads the same through the getters as one whose scores are all
        // zero.
        if (faceQuality != null) {
            this.confidence = faceQuality.left;
            this.clarity = faceQuality.top;
            this.brightness = faceQuality.right;
            // Source and target names differ here: yaw takes bottom, pitch takes pitch, roll takes
            // the source yaw and mouthOpening takes the source roll. Renaming either side must
            // keep these pairs.
            this.yaw = faceQuality.bottom;
            this.pitch = faceQuality.pitch;
            this.roll = faceQuality.yaw;
            this.mouthOpening = faceQuality.roll;
            // The two eye openings, the two glasses scores, skinScore and procedureMask come from
            // the source fields mouthX, mouthY, noseX, noseY, eyeX and eyeY, in that order.
            this.leftEyeOpening = faceQuality.mouthX;
            this.rightEyeOpening = faceQuality.mouthY;
            this.blackFrameGlassProb = faceQuality.noseX;
            this.sunglassProb = faceQuality.noseY;
            this.skinScore = faceQuality.eyeX;
            this.procedureMask = faceQuality.eyeY;
            // The six occlusion values take the source scale, confidence, quality, brightness,
            // sharpness and angle, in that order. The source confidence therefore feeds
            // occlusionFace, not this class's confidence.
            this.occlusion = faceQuality.scale;
            this.occlusionFace = faceQuality.confidence;
            this.occlusionNose = faceQuality.quality;
            this.occlusionLeftEye = faceQuality.brightness;
            this.occlusionRightEye = faceQuality.sharpness;
            this.occlusionMouth = faceQuality.angle;
        }
    }

    public float getBlackFrameGlassProb() {
        return this.blackFrameGlassProb;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public float getClarity() {
        return this.clarity;
    }

    public float getConfidence() {
        return this.confidence;
    }

    public float getLeftEyeOpening() {
        return this.leftEyeOpening;
    }

    public float getMouthOpening() {
        return this.mouthOpening;
    }

    public float getOcclusion() {
        return this.occlusion;
    }

    public float getOcclusionFace() {
        return this.occlusionFace;
    }

    public float getOcclusionLeftEye() {
        return this.occlusionLeftEye;
    }

    public float getOcclusionMouth() {
        return this.occlusionMouth;
    }

    public float getOcclusionNose() {
        return this.occlusionNose;
    }

    public float getOcclusionRightEye() {
        return this.occlusionRightEye;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getProcedureMask() {
        return this.procedureMask;
    }

    public float getRightEyeOpening() {
        return this.rightEyeOpening;
    }

    public float getRoll() {
        return this.roll;
    }

    public float getSkinScore() {
        return this.skinScore;
    }

    public float getSunglassProb() {
        return this.sunglassProb;
    }

    public float getYaw() {
        return this.yaw;
    }

    /**
     * Each setter overwrites its own field and nothing else, so one score can be corrected without
     * rebuilding from FaceLandmarks.
     */
    public void setBlackFrameGlassProb(float blackFrameGlassProb) {
        this.blackFrameGlassProb = blackFrameGlassProb;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setClarity(float clarity) {
        this.clarity = clarity;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setLeftEyeOpening(float leftEyeOpening) {
        this.leftEyeOpening = leftEyeOpening;
    }

    public void setMouthOpening(float mouthOpening) {
        this.mouthOpening = mouthOpening;
    }

    public void setOcclusion(float occlusion) {
        this.occlusion = occlusion;
    }

    public void setOcclusionFace(float occlusionFace) {
        this.occlusionFace = occlusionFace;
    }

    public void setOcclusionLeftEye(float occlusionLeftEye) {
        this.occlusionLeftEye = occlusionLeftEye;
    }

    public void setOcclusionMouth(float occlusionMouth) {
        this.occlusionMouth = occlusionMouth;
    }

    public void setOcclusionNose(float occlusionNose) {
        this.occlusionNose = occlusionNose;
    }

    public void setOcclusionRightEye(float occlusionRightEye) {
        this.occlusionRightEye = occlusionRightEye;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setProcedureMask(float procedureMask) {
        this.procedureMask = procedureMask;
    }

    public void setRightEyeOpening(float rightEyeOpening) {
        this.rightEyeOpening = rightEyeOpening;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setSkinScore(float skinScore) {
        this.skinScore = skinScore;
    }

    public void setSunglassProb(float sunglassProb) {
        this.sunglassProb = sunglassProb;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    @Override
    public String toString() {
        // Lists all nineteen fields in declaration order, which differs from the alphabetical
        // getter order. Floats use Java's default formatting, e.g. 0.5f prints as 0.5.
        return "FaceQuality{confidence=" + this.confidence + ", clarity=" + this.clarity + ", brightness=" + this.brightness + ", yaw=" + this.yaw + ", pitch=" + this.pitch + ", roll=" + this.roll + ", mouthOpening=" + this.mouthOpening + ", leftEyeOpening=" + this.leftEyeOpening + ", rightEyeOpening=" + this.rightEyeOpening + ", blackFrameGlassProb=" + this.blackFrameGlassProb + ", sunglassProb=" + this.sunglassProb + ", skinScore=" + this.skinScore + ", procedureMask=" + this.procedureMask + ", occlusion=" + this.occlusion + ", occlusionFace=" + this.occlusionFace + ", occlusionNose=" + this.occlusionNose + ", occlusionLeftEye=" + this.occlusionLeftEye + ", occlusionRightEye=" + this.occlusionRightEye + ", occlusionMouth=" + this.occlusionMouth + '}';
    }
}
