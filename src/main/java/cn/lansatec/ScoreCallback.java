/*
 * Receives a score paired with a stage id, and a score on its own.
 */
package cn.lansatec;

public interface ScoreCallback {
    void onStage(int stageID, float score);

    void onScore(float score);
}
