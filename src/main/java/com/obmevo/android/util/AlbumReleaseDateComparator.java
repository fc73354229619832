/*
 * Sorts albums newest first by parsing both release date strings with the API date format and
 * comparing the resulting dates.
 */
package com.obmevo.android.util;

import com.obmevo.android.classes.Album;
import com.obmevo.android.global.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class AlbumReleaseDateComparator implements Comparator<Album> {

        @Override
        public int compare(Album lhs, Album rhs) {
            String lhsStringDate = lhs.getReleaseDate();
            String rhsStringDate = rhs.getReleaseDate();
            SimpleDateFormat formatter = new SimpleDateFormat(Constants.API_DATE_FORMAT);
            Date lhsDate, rhsDate;
            int ret=0;
            try {
                lhsDate = formatter.parse(lhsStringDate);
                rhsDate = formatter.parse(rhsStringDate);
                // Reversed order: a later lhs returns -1 so it precedes rhs, and equal dates leave
                // ret at 0.
                if(lhsDate.after(rhsDate))
                    ret=-1;
                else if(rhsDate.after(lhsDate))
                    ret=1;
            } catch (ParseException e) {
                // On a parse failure ret stays 0, so an album with an unparsable date compares
                // equal to any other album.
                Util.logwtf(this, "Error while parsing date");
            }
            return ret;
        }
}
