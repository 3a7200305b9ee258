/*
 * Pairs an input stream with the G object it came from so both are released together; close closes
 * the G object first when present, then the stream, and logs any exception.
 */
package com.obralix.free.ringtone.model;

import com.obralix.free.ringtone.FontLoader;

import i.G;

import java.io.InputStream;

public class WInputStream {

   private InputStream inputStream;
   private G response;

   public WInputStream(InputStream inputStream, G response) {
      this.inputStream = inputStream;
      this.response = response;
   }

   public void close() {
      try {
         if (response != null) {
            response.close();
         }
         inputStream.close();
      } catch (Exception e) {
         FontLoader.logError(e);
      }
   }

   public InputStream getInputStream() {
      return inputStream;
   }
}
