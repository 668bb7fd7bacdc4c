/*
 * Stand-in for the BeeCloud payment SDK's callback interface (no public registry serves the SDK).
 */
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
