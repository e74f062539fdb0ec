package com.welletra.tarabanyafree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Disk cache of bitmaps. imageMap maps a URL to a PNG file name in Constants.cacheDir, and the map
 * itself is serialized to the file "images" in that directory.
 */
public class ImageRepository
{
   public static final String TAG = ImageRepository.class.getSimpleName();
   
   // Map with url as key, and name of file in local directory as value
   static Map<String, String> imageMap = Collections.synchronizedMap(new HashMap<String, String>());
   
   /**
    * Set true only after the saved map is read back successfully. A missing or empty map file
    * leaves it false. Declared before repository, so its initializer runs before the load.
    */
   public static Boolean cacheLoaded = false;  //Флаг загрузки кэша из памяти (синхронизация, чтобы не было попыток доступа к кэшу без загрузки его
   /**
    * Built at class load, so the first use of any static method here reads the saved map.
    * Constants.cacheDir should be set by then.
    */
   private static ImageRepository repository = new ImageRepository();
   
   private ImageRepository()
   {
      this.loadCacheInfo();
   }
   
   public static ImageRepository getRepository()
   {
      if (repository == null)
         repository = new ImageRepository();
      
      return repository;
   }
   
   
   public static void saveBitmap(Bitmap bitmap, String url)
   {
      try
      {
         String image_name = null;
         ByteArrayOutputStream outstr = new ByteArrayOutputStream();
         // Compress image to PNG
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
         byte[] byteArray = outstr.toByteArray();
         
         image_name = saveInSdCard(byteArray);  //Сохраняем байты в файл
         // If writing the file failed, the URL maps to null, which getBitmap treats as not cached.
         imageMap.put(url, image_name);  //Заносим в map
         
         // The whole map is rewritten after every save.
         saveCacheInfo();  //Сохраняем информацию о кэше в память (карту имя url->имя файла)
         
         LogSystem.e(TAG, "=== saveBitmap = " + url);
         
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   public static String saveBitmapInSDCart(Bitmap bitmap)
   {
	   // Returns "" if compressing throws, and null if the file write fails.
	   String image_name = "";
	      try
	      {
	         ByteArrayOutputStream outstr = new ByteArrayOutputStream();
	         // Compress image to PNG
	         bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
	         byte[] byteArray = outstr.toByteArray();
	         
	         image_name = saveInSdCard(byteArray);  //Сохраняем байты в файл
	      }
	      catch (Exception ex)
	      {
	         ex.printStackTrace();
	      }
	      
	      return image_name;
   }
   
   public static Bitmap getBitmap(String url)
   {
      LogSystem.e(TAG, "=== getBitmap = " + url);
              
      Bitmap result = null;
      
      try
      {
    	  // Returns null when the URL has no entry or when reading or decoding fails.
    	  if(imageMap.get(url)!=null) {  //Если в ключе имени файла(полученного ранее по имени url) не значение null
    		  try (InputStream in = new FileInputStream(new File(Constants.cacheDir, imageMap.get(url)))) {  //Грузим сохранённый файл в поток
    		  byte[] buf = streamToByteArray(in);  //Преобразовываем поток в байты
    	      result = BitmapFactory.decodeByteArray(buf, 0, buf.length); //Создаём битмап из байтов
    		  } //Закрываем поток
    	  } 
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      
      return result;
   }
   
   private static byte[] streamToByteArray(InputStream is) throws IOException
   {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      int nRead;
      byte[] data = new byte[16384];

      // Reads 16 KB chunks until the end of the stream.
      while ((nRead = is.read(data, 0, data.length)) != -1)
      {
         buffer.write(data, 0, nRead);
      }

      buffer.flush();

      return buffer.toByteArray();
   }


   /**
    * Saves the bytes to a new file in the cache directory.
    * 
    * @return Image name, or null on failure
    */
   private static synchronized String saveInSdCard(byte[] buf) 
   {
      //Сохраняем в папку кэша
      Constants.cacheDir.mkdirs();
      // A random UUID name means a new file never overwrites an earlier cached image.
      String image_name = UUID.randomUUID() + ".png";

      File outputFile = new File(Constants.cacheDir, image_name);
      
      try
      {
         outputFile.createNewFile();

         try (FileOutputStream outStream = new FileOutputStream(outputFile, false)) {
            outStream.write(buf);
            outStream.flush();
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
         image_name = null;
      }

      return image_name;
   }
   
   private static synchronized void saveCacheInfo()
   {
      //Сохраняем map в файл
      try
      {
         File file = new File(Constants.cacheDir, "images");
         file.createNewFile();
         try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file))) {
            os.writeObject(imageMap);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   private static void loadCacheInfo()
   {
      //Загружаем map из файла
      try
      {
         File file = new File(Constants.cacheDir, "images");
         // Creates an empty file when none exists. Reading that file then throws, the exception is
         // caught, and the map stays as it was.
         file.createNewFile();
         ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));
         // Replaces the map object wholesale with the one read back.
         imageMap = (Map<String, String>)is.readObject();
         is.close();
         
         cacheLoaded = true;
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
}
