// Stand-in for the com.rustybrick siddur library's SiddurLibHost, not served here: what the
// library needs from the activity that hosts it.
package com.rustybrick.siddurlib;

import com.rustybrick.web.api.ApiError;

public interface SiddurLibHost {
    ActivityModuleSiddurLib getSiddurLib();

    void setProgressVisible(boolean visible);

    void setBusy(boolean busy);

    void onError(ApiError error);
}
