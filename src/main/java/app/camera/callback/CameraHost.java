/*
 * Declares a public interface with no members, so implementers take on no methods.
 */
package app.camera.callback;

public interface CameraHost {
}
