// Stand-in for Crashlytics, the crash reporting service, which no registry here serves.
// It reports nothing; it only lets SplashActivity's Fabric.with(this, new Crashlytics()) run.
package com.crashlytics.android;

/**
 * Unlike the real Crashlytics class, this one has no methods such as logException.
 */
public class Crashlytics {
}
