package floatcallback;

/** Stand-in for EasyFloat's overlay permission callback (EasyFloat is served by no registry here). */
public interface PermissionListener {
    void onPermissionResult(boolean result);
}
