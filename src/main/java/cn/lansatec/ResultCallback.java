package cn.lansatec;

/**
 * Delivers a finished request result as a code, a type, a header and a body.
 */
public interface ResultCallback {
    void onResult(int code, int type, String header, String body);
}
