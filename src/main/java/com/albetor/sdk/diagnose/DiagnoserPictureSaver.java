/*
 * Writes a bitmap to storage through Diagnoser.saveBitmap under the given file name and swallows
 * any failure.
 */
package com.albetor.sdk.diagnose;

import android.graphics.Bitmap;

final class DiagnoserPictureSaver
  implements Runnable
{
  private Diagnoser diagnoser;
  private Bitmap bitmap;
  private String fileName;
  
  DiagnoserPictureSaver(Diagnoser diagnoser, Bitmap bitmap, String fileName)
  {
    this.diagnoser = diagnoser;
    this.bitmap = bitmap;
    this.fileName = fileName;
  }
  
  public final void run()
  {
    try
    {
      String path = Diagnoser.saveBitmap(this.diagnoser.context, this.bitmap, this.fileName);
      // values prepared for logging; not used further
      String tag = Diagnoser.logTag;
      Object[] args = new Object[2];
      args[0] = this.fileName;
      args[1] = path;
      return;
    }
    catch (Throwable throwable) {}
    finally
    {
      // The bitmap is recycled after success or failure, so the caller must not draw it after
      // handing it over.
      this.bitmap.recycle();
    }
  }
}
