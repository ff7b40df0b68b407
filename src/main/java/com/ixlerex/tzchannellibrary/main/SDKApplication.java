package com.ixlerex.tzchannellibrary.main;

import com.ralvenor.sdk.IxleRexApplication;

/**
 * SDK  Application
 *
 */

public class SDKApplication extends IxleRexApplication {

    /**
     * Keep the super call so IxleRexApplication's own startup still runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


}
