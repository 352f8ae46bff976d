// Stand-in for PermissionsDispatcher's PermissionRequest (no release of that library is served
// here): what a rationale dialog calls to go on with a permission request or to drop it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
