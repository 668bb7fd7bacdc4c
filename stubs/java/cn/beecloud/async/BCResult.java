/*
 * Stand-in for the BeeCloud payment SDK's result type (no public registry serves the SDK).
 * Callers cast it to cn.beecloud.entity.BCPayResult.
 */
package cn.beecloud.async;

public interface BCResult {
}
