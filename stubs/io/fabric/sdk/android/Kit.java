/* Stand-in for Fabric's Kit (io.fabric.sdk.android, not served): the base of the clients Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
}
