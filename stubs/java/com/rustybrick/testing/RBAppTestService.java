// Stand-in for the com.rustybrick testing library's RBAppTestService, not served here: no test
// service is attached in this build.
package com.rustybrick.testing;

import android.app.Activity;

public class RBAppTestService {

    public static RBAppTestService getInstance() {
        return null;
    }

    public static void detach(Activity activity) {
    }
}
