// Stand-in for the uni-app runtime's module base class (the host that loads plug-ins); no script engine.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

/**
 * Base of a plug-in module. The host sets the instance of the page that loaded the module and hands
 * activity results on through onActivityResult.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
