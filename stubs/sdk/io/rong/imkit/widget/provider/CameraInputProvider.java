// Stand-in for Rong IM's io.rong.imkit.widget.provider.CameraInputProvider (Rong IM kit): the
// extension panel entry to take a photo.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
