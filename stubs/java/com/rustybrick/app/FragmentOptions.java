// Stand-in for the com.rustybrick app framework's FragmentOptions, not served here.
package com.rustybrick.app;

public class FragmentOptions {
    String backStackName;

    public FragmentOptions setBackStack(String name, Object transition) {
        backStackName = name;
        return this;
    }
}
