// Stand-in for the Facebook SDK's callback-manager request codes, CallbackManagerImpl.RequestCodeOffset.
// The numbers are this stand-in's own; they only need to differ from the app's other request codes.
package com.facebook.internal;

public class CallbackManagerImpl {
    public enum RequestCodeOffset {
        Login(7101),
        Share(7102);

        private final int requestCode;

        RequestCodeOffset(int requestCode) {
            this.requestCode = requestCode;
        }

        /** The request code. */
        public int toRequestCode() {
            return requestCode;
        }
    }
}
