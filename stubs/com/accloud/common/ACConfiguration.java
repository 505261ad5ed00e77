// Stand-in for the cloud SDK's com.accloud.common.ACConfiguration: the network timeouts (seconds) that the app sets.
// The in-process cloud (ACCloud) answers at once, so nothing reads them.
package com.accloud.common;

public class ACConfiguration {
    public static int CONNECT_TIMEOUT = 10;
    public static int READ_TIMEOUT = 10;
}
