package cn.lansatec;

import java.io.Serializable;

/**
 * Card detection output filled by the native call: the score of the found card.
 */
public class CardOutput implements Serializable {
    /** 卡片得分 */
    public float score;

    /**
     * This returns the public score field. Both give the same value.
     */
    public float getValue() {
        return score;
    }
}
