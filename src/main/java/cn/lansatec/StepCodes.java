package cn.lansatec;

/**
 * Numbered step constants; no code reads them.
 */
public interface StepCodes {
    public static final int STEP_ONE = 1;

    public static final int STEP_TWO = 2;

    public static final int STEP_THREE = 3;

    public static final int STEP_FOUR = 4;

    public static final int STEP_FIVE = 5;


}
