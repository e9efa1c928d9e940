/*
 * Static settings for a three-column image grid: padding between cells, the album directory and
 * the list of accepted image file extensions.
 */
package com.example.ops;

import java.util.Arrays;
import java.util.List;

public class AppConstant {
 
    // Number of columns of Grid View
    public static final int NUM_OF_COLUMNS = 3;
 
    // Gridview image padding
    public static final int GRID_PADDING = 8;
 
    // Image directory
    public static final String PHOTO_ALBUM = "/";   
 
    // supported file formats
    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
  
}
