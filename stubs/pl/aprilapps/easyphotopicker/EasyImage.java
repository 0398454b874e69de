// Stand-in for EasyImage (pl.aprilapps.easyphotopicker, not served at the API this code calls):
// the code only declares a field of this type, so the type is all there is.
package pl.aprilapps.easyphotopicker;

public class EasyImage {
}
