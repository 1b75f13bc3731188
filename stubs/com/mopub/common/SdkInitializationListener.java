// Stand-in for the MoPub SDK (not on this build's classpath): told when MoPub.initializeSdk is done.
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
