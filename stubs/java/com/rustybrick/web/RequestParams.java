// Stand-in for the com.rustybrick web client's RequestParams, not served here: the fields of a
// request, in insertion order.
package com.rustybrick.web;

import java.util.LinkedHashMap;

public class RequestParams extends LinkedHashMap<String, Object> {
}
