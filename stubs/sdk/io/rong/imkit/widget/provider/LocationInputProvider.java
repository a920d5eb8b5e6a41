// Stand-in for Rong IM's io.rong.imkit.widget.provider.LocationInputProvider (Rong IM kit): the
// extension panel entry to share a place.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class LocationInputProvider extends InputProvider.ExtendProvider {
    public LocationInputProvider(RongContext context) {
        super(context);
    }
}
