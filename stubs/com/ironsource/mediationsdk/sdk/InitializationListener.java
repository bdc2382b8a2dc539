// Stand-in for the IronSource ad SDK's InitializationListener, which no registry serves.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {

    void onInitializationComplete();
}
