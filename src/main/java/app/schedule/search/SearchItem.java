/*
 * Models one row of the search list: either a BODY row carrying a SearchResult, or a HEADER row
 * carrying only a year string.
 */
package app.schedule.search;

import kotlin.jvm.internal.Intrinsics;

import app.schedule.model.SearchResult;

public final class SearchItem {
   private SearchResult data;
   private RowType type;
   private String year;

   /**
    * Makes a BODY row with no data and an empty year. The other two constructors chain here, then
    * set their own type and value.
    */
   public SearchItem() {
      this.type = RowType.BODY;
      this.year = "";
   }

   public SearchItem(SearchResult data) {
      this();
      Intrinsics.checkNotNullParameter(data, "data");
      this.type = RowType.BODY;
      this.data = data;
   }

   public SearchItem(String year) {
      this();
      Intrinsics.checkNotNullParameter(year, "year");
      this.type = RowType.HEADER;
      this.year = year;
   }

   public final SearchResult getData() {
      return this.data;
   }

   public final RowType getType() {
      return this.type;
   }

   public final String getYear() {
      return this.year;
   }
}
