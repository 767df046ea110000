// Stand-in for the com.rustybrick web client's ApiError, not served here.
package com.rustybrick.web.api;

import android.content.Context;

public interface ApiError {
    String getMessage(Context context);
}
