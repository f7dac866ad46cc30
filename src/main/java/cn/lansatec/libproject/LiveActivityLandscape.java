/*
 * Landscape variant that keeps all of LiveActivity's behaviour.
 */
package cn.lansatec.libproject;

public class LiveActivityLandscape extends LiveActivity {
}
