// Stand-in for the uni-app runtime's JS callback (io.dcloud.feature.uniapp.bridge.UniJSCallback),
// which can't be had here: a module hands its answer back to the JS caller through it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /**
     * Calls the JS callback once with data.
     */
    void invoke(Object data);
}
