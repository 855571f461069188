// Stand-in for EasyHttp's request methods (library not served here).
package com.hjq.http.model;

public enum HttpMethod { GET }
