/*
 * Picks the description, files and video sections out of a JSON array of display items by matching
 * words in each item's lower-cased title.
 */
package com.ib.xmlshop.data.model;

import com.google.gson.Gson;
import com.ib.xmlshop.data.json.DisplayItem;
import com.ib.xmlshop.data.json.ExtraDisplay;

import timber.log.Timber;

public class CategoryInfo {
   public DisplayItem description;
   public DisplayItem files;
   public DisplayItem videos;
   public int filterCount = 0;
   public CategoryInfo(){}
   public CategoryInfo(String json){
       Timber.v(json);
       Gson gson=new Gson();
       // Parse failures are caught and ignored, which leaves all three fields null. When several
       // titles contain the same word, the last one wins, and one item can fill more than one
       // field.
       try {
           ExtraDisplay extraDisplay = gson.fromJson(json, ExtraDisplay.class);
           if(extraDisplay!=null&&extraDisplay.size()>0){
               for (DisplayItem item : extraDisplay) {
                   if(item.title!=null&&item.title.toLowerCase().contains("описание")){
                       description = item;
                   }
                   if(item.title!=null&&item.title.toLowerCase().contains("файлы")){
                       files = item;
                   }
                   if(item.title!=null&&item.title.toLowerCase().contains("видео")){
                       videos = item;
                   }
               }
           }
       } catch (Exception  e) {
       }

   }
}
