package cn.lansatec;

/**
 * Reports an error as the module id, the error code and the names of the failed calls.
 */
public interface ResultCallback {
    void onResult(int sdkType, int errorCode, String jniMethodName, String algoMethodName);
}
