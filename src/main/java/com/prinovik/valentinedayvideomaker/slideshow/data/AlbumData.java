/*
 * Holds one media folder (bucket id, name, path, modification time) and the ImageData list
 * gathered for it. AlbumComparator orders these folders either by case-insensitive name or by
 * dateModified, ascending or descending. The SORT_* constants give the int values the comparator
 * tests for type and order.
 */
package com.prinovik.valentinedayvideomaker.slideshow.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AlbumData {
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_ASC = 0;
    public static final int SORT_DESC = 1;
    public long bucketid;
    public String bucketname;
    public String bucketPath;
    public long dateModified;
    /**
     * Starts empty; callers fill it with the folder's images.
     */
    public List<ImageData> listimagebyalbum = new ArrayList();

    public AlbumData(long id, String name, String path) {
        this.bucketid = id;
        this.bucketname = name;
        this.bucketPath = path;
    }

    public static class AlbumComparator implements Comparator<AlbumData> {
        int sortOrder;
        int sortType;

        public AlbumComparator() {
            this.sortType = 0;
            this.sortOrder = 0;
        }

        public AlbumComparator(int type, int order) {
            this.sortType = type;
            this.sortOrder = order;
        }

        /**
         * A sortType of 0 sorts by name and any other value sorts by date; a sortOrder of 0 is
         * ascending and any other value is descending, done by swapping the operands.
         */
        public int compare(AlbumData folder1, AlbumData folder2) {
            if (this.sortType == 0) {
                if (this.sortOrder == 0) {
                    return folder1.bucketname.toLowerCase().compareTo(folder2.bucketname.toLowerCase());
                }
                return folder2.bucketname.toLowerCase().compareTo(folder1.bucketname.toLowerCase());
            } else if (this.sortOrder == 0) {
                // For example, dateModified 5 and 3 give 2, a positive result, so folder1 sorts
                // after folder2.
                return (int) (folder1.dateModified - folder2.dateModified);
            } else {
                return (int) (folder2.dateModified - folder1.dateModified);
            }
        }
    }
}
