/*
 * Callbacks that DocumentLoadThread invokes on its own thread: onDocumentLoaded for archives,
 * onDataLoaded for notes, and onLoadFailed for errors.
 */
package com.rallavio.android.penhub;

import com.minobex.document.model.Page;

import java.util.ArrayList;

public abstract interface LoadListener
{
  public abstract void onDocumentLoaded(Page page);
  
  public abstract void onLoadFailed(Exception exception);
  
  public abstract void onDataLoaded(ArrayList noteDatas, ArrayList firstSelectionDatas, ArrayList secondSelectionDatas);
}
