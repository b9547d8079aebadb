/*
 * Names four recorder states, and this enum itself enforces no transition order.
 */
package com.lanrevia.xianblcsgl;

public enum RecorderStatus {
    INITIAL,
    INITIALIZED,
    RECORDING,
    RELEASED
}
