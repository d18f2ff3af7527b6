/*
 * Stand-in for the Crashlytics crash reporting kit, which no registry here serves. It is a plain
 * kit object that Fabric.with accepts; no crash is recorded or sent.
 */
package com.crashlytics.android;

public class Crashlytics {
}
