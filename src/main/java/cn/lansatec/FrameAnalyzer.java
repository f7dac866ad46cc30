/*
 * Takes a handle, a CardCandidate and a mode and returns an Object; the DoneCallback is set
 * separately.
 */
package cn.lansatec;

public interface FrameAnalyzer {
    Object analyze(long handle, CardCandidate candidate, int mode);

    void setCallback(DoneCallback doneCallback);
}
