// Stand-in for the com.rustybrick utilities library's BackgroundTask, not served here.
package com.rustybrick.util;

public abstract class BackgroundTask {

    protected abstract Object doInBackground(Object[] params);
}
