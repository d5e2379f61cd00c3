/*
 * Wraps a RecyclerView row and caches its child views by id in a SparseArray. getView, setText and
 * setBitmapImage all go through that cache, so each id that resolves is looked up with
 * findViewById only once.
 */
package com.telrevan.hengchengshi.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

  private SparseArray<View> arrayView;
  View currentView;

  public RecyclerViewHolder(View itemView) {
    super(itemView);
    currentView = itemView;
    arrayView = new SparseArray<>();
  }

  public <T extends View> T getView(int itemId) {
    View mView = arrayView.get(itemId);
    if (mView == null) {
      mView = itemView.findViewById(itemId);
      // A null result is stored too, and it causes a fresh lookup on the next call.
      arrayView.put(itemId, mView);
    }
    // The unchecked cast means that asking for the wrong view type fails with ClassCastException
    // where the result is used.
    return (T) mView;
  }

  public void setText(int itemId, CharSequence text) {
    TextView tv = getView(itemId);
    tv.setText(text);
  }

  public void setBitmapImage(int itemId, int imageId) {
    ImageView iv = getView(itemId);
    iv.setImageResource(imageId);
  }

  public View getCurrentView() {
    return currentView;
  }

  public void setOnViewItemClickListener() {
    currentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });


  }
}
