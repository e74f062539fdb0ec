/*
 * Loads an icon for one ImageView off the main thread. The view's tag must be an OtherGamesItem,
 * and its icon URL is read, decoded into a bitmap and stored through ImageRepository.saveBitmap.
 * onPostExecute then shows the view with the bitmap, or hides the view when loading failed.
 */
package com.welletra.tarabanyafree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.welletra.net.items.OtherGamesItem;

public class DownloadOtherGameTask extends AsyncTask<ImageView, Void, Bitmap>
{
   /**
    * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it. Only the
    * first view passed in is used.
    */
   ImageView imageView = null;
   
   @Override
   protected Bitmap doInBackground(ImageView... imageViews)
   {
      imageView = imageViews[0];
      return download_Image((OtherGamesItem)imageView.getTag());
   }
   
   @Override
   protected void onPostExecute(Bitmap result)
   {
	   imageView.setVisibility(View.VISIBLE);
	   if (result != null)
		   imageView.setImageBitmap(result);
	   else
		   imageView.setVisibility(View.GONE);
   }
   
   private Bitmap download_Image(OtherGamesItem item)
   {
      String url = item.getIcon();
     
      LogSystem.e("DownloadImageTask", "=== urldisplay = " + url);

      Bitmap icon = null;
      try
      {
         try (InputStream in = new URL(url).openStream()) {
            icon = BitmapFactory.decodeStream(in);
         }
      }
      catch (Exception e)
      {
         LogSystem.e("Error", e.getMessage());
         e.printStackTrace();
         icon = null;
      }
      
      if (icon != null)
    	  ImageRepository.saveBitmap(icon, url);
      
      return icon;
   }
}
