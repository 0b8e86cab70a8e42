// Stand-in for the GrowingIO Android SDK annotation com.growingio.android.sdk.instrumentation.Instrumented.
// A plain stand-in: the GrowingIO SDK is not served. It only marks the classes and methods that report to VdsAgent.
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Instrumented {
}
