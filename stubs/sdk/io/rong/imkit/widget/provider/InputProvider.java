// Stand-in for Rong IM's io.rong.imkit.widget.provider.InputProvider (Rong IM kit): an entry of
// the chat input; ExtendProvider is one of the extension panel (see RongIM.resetInputExtensionProvider).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
    private final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
