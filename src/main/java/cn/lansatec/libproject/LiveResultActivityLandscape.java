/*
 * Landscape variant that keeps all of LiveResultActivity's behaviour.
 */
package cn.lansatec.libproject;

public class LiveResultActivityLandscape extends LiveResultActivity {
}
