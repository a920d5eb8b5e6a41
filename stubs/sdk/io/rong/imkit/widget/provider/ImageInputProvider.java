// Stand-in for Rong IM's io.rong.imkit.widget.provider.ImageInputProvider (Rong IM kit): the
// extension panel entry to pick pictures.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
