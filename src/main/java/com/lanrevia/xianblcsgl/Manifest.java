/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.lanrevia.xianblcsgl;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lanrevia.xianblcsgl.permission.JPUSH_MESSAGE";
    }
}
