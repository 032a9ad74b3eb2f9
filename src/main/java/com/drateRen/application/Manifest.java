/*
 * Holds the application's custom permission name as a string constant for code.
 */
package com.drateRen.application;

public final class Manifest {
    public static final class permission {
        public static final String application="getui.permission.GetuiService.com.drateRen.application";
    }
}
