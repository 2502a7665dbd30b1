// Stands in for the app's HttpUtils_2 (kept in xUtils 2's package): an HttpUtils with the same requests and downloads.
package com.lidroid.xutils;

public class HttpUtils_2 extends HttpUtils {

    public HttpUtils_2() {
        super();
    }

    public HttpUtils_2(int connTimeout) {
        super(connTimeout);
    }
}
