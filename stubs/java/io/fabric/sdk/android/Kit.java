// Stand-in for the Fabric kit base class: the type of every kit handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
