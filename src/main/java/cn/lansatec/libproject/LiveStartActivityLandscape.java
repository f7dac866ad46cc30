/*
 * Landscape variant that keeps all of LiveStartActivity's behaviour.
 */
package cn.lansatec.libproject;

public class LiveStartActivityLandscape extends LiveStartActivity {
}
