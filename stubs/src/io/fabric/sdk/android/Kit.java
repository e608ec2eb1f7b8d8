// Stand-in for Fabric's Kit: a crash-report or other service handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
