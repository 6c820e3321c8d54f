/*
 * Holds permission names as compile-time string constants so code can refer to them without
 * repeating the literals. Three are custom download-manager permissions under this package's
 * namespace and three are standard Android location permissions.
 */
package dlxx.framework;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER_SUGER =
                "dlxx.framework.permission.ACCESS_DOWNLOAD_MANAGER_SUGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED_SUGER =
                "dlxx.framework.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED_SUGER";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS_SUGER =
                "dlxx.framework.permission.SEND_DOWNLOAD_COMPLETED_INTENTS_SUGER";
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        public static final String ACCESS_LOCATION_EXTRA_COMMANDS =
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS";
    }
}
