package com.google.gson.d;

import java.io.IOException;

public final class d extends IOException {

   private static final long serialVersionUID = 1L;

   /**
    * Only passes the message to IOException; no cause is stored.
    */
   public d(String message) {
      super(message);
   }
}
