/*
 * Feeds a RecyclerView with search results grouped by year. setItems flattens a list of
 * SearchResult into SearchItem rows, putting a HEADER row before each run of results that share a
 * year. getItemViewType and onCreateViewHolder then turn HEADER rows into year views and all other
 * rows into entry views. toggleOrder takes the current body rows, reverses them and rebuilds the
 * grouping through setItems. Tapping an entry's calendar icon passes that result's id to the
 * listener.
 */
package app.schedule.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.schedule.model.SearchResult;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.co.gartalio.simpleschedulewidget.R;

import kotlin.jvm.internal.Intrinsics;

public final class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private final Context context;
   /**
    * Starts true and is flipped by each toggleOrder, so it records how many times the order has
    * been flipped. It matches the real order only if the rows were first set newest first.
    */
   private boolean newestFirst;
   private final boolean compact;
   /**
    * The caller's list itself, stored without copying. setItems clears and refills it in place, so
    * the caller sees every change. It holds HEADER rows, which carry only a year, and BODY rows,
    * which carry data.
    */
   private final List<SearchItem> items;
   private final OnSearchClickListener listener;

   public SearchAdapter(Context context, List<SearchItem> items, boolean compact, OnSearchClickListener listener) {
      super();
      Intrinsics.checkNotNullParameter(context, "mContext");
      Intrinsics.checkNotNullParameter(items, "mList");
      Intrinsics.checkNotNullParameter(listener, "mListener");
      this.context = context;
      this.items = items;
      this.compact = compact;
      this.listener = listener;
      // Starts newest first. Only toggleOrder changes the flag.
      this.newestFirst = true;
   }

   /**
    * Parses the result's date HTML, built with the compact flag, into styled text: HtmlCompat in
    * legacy mode from API 24, the one-argument Html.fromHtml before that. Call it only for rows
    * with data, because HEADER rows have none and checkNotNull would throw.
    */
   private final Spanned getDateText(int position) {
      Spanned text;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         SearchResult data = this.items.get(position).getData();
         Intrinsics.checkNotNull(data);
         text = androidx.core.text.HtmlCompat.fromHtml(data.getDateHtml(this.context, this.compact), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
      } else {
         SearchResult data = this.items.get(position).getData();
         Intrinsics.checkNotNull(data);
         text = Html.fromHtml(data.getDateHtml(this.context, this.compact));
      }

      return text;
   }

   /**
    * Works like getDateText but parses the subject HTML, which takes neither the context nor the
    * compact flag.
    */
   private final Spanned getSubjectText(int position) {
      Spanned text;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         SearchResult data = this.items.get(position).getData();
         Intrinsics.checkNotNull(data);
         text = androidx.core.text.HtmlCompat.fromHtml(data.getSubjectHtml(), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
      } else {
         SearchResult data = this.items.get(position).getData();
         Intrinsics.checkNotNull(data);
         text = Html.fromHtml(data.getSubjectHtml());
      }

      return text;
   }

   /**
    * Reads the row at the position captured when the view was bound and hands that result's id to
    * the listener.
    */
   private static final void onItemClicked(SearchAdapter adapter, int position, View view) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      SearchResult data = adapter.items.get(position).getData();
      Intrinsics.checkNotNull(data);
      String id = data.getId();
      adapter.listener.onSearchClick(id);
   }

   public final boolean isNewestFirst() {
      return this.newestFirst;
   }

   // Flips the flag and rebuilds the rows from the body entries.
   public final void toggleOrder() {
      this.newestFirst = !this.newestFirst;
      // HEADER rows are dropped here. setItems creates them again from the reversed body order.
      Iterable<SearchItem> source = this.items;
      ArrayList<SearchItem> bodyItems = new ArrayList<>();
      for (SearchItem item : source) {
         if (item.getType() == RowType.BODY) {
            bodyItems.add(item);
         }
      }

      // collectionSizeOrDefault presizes the list to the number of body rows.
      Collection<SearchResult> results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bodyItems, 10));
      Iterator<SearchItem> iterator = bodyItems.iterator();

      while(iterator.hasNext()) {
         SearchResult data = iterator.next().getData();
         Intrinsics.checkNotNull(data);
         results.add(data);
      }

      List<SearchResult> list = CollectionsKt.toMutableList(results);
      // Reverses rather than sorts. For rows 2024 A, 2024 B, 2023 C the result is C, B, A, which
      // setItems regroups as header 2023, C, header 2024, B, A.
      CollectionsKt.reverse(list);
      this.setItems(list);
      // A full refresh is used because the count and positions of header rows can change.
      this.notifyDataSetChanged();
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public int getItemViewType(int position) {
      // The enum code doubles as the view type, and onCreateViewHolder maps it back with
      // fromValue.
      return this.items.get(position).getType().getValue();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // The holder class, not the row's type, picks the branch. Only HEADER codes create a
      // YearViewHolder, so every other row is bound as an entry and must carry data.
      if (holder instanceof YearViewHolder) {
         ((YearViewHolder)holder).getYearView().setText(this.items.get(position).getYear());
      } else if (holder instanceof EntryViewHolder) {
         EntryViewHolder entry = (EntryViewHolder)holder;
         entry.getDateView().setText(this.getDateText(position));
         entry.getSubjectView().setText(this.getSubjectText(position));
         // The lambda captures this bind's position. The listener goes on the calendar icon only,
         // not the whole row.
         entry.getCalendarView().setOnClickListener(view -> onItemClicked(this, position, view));
         // No underline when the next row starts a new year.
         if (this.items.size() > position + 1 && this.items.get(position + 1).getType() == RowType.HEADER) {
            // Both branches set a background because recycled views can still carry the underline
            // drawable.
            entry.getRootView().setBackgroundColor(Color.TRANSPARENT);
         } else {
            // The last row also takes this branch, since no next row exists to be a header.
            entry.getRootView().setBackgroundResource(R.drawable.background_search_with_underline);
         }
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // HEADER gets the year layout. FOOTER, SECTION, BODY and any unknown code all get the entry
      // layout.
      switch (RowType.Companion.fromValue(viewType)) {
         case HEADER:
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_schedule_adapter_search_year, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   \u2026arch_year, parent, false)");
            return new YearViewHolder(view);
         default:
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_schedule_adapter_search, parent, false);
            Intrinsics.checkNotNullExpressionValue(view, "from(parent.context)\n   \u2026er_search, parent, false)");
            return new EntryViewHolder(view);
      }
   }

   // Inserts a year header row before the first entry and whenever the year changes.
   public final void setItems(List<SearchResult> list) {
      Intrinsics.checkNotNullParameter(list, "list");
      // This does not notify the adapter. Callers other than toggleOrder must call
      // notifyDataSetChanged themselves.
      this.items.clear();
      int size = list.size();
      // year starts empty, but the first iteration sets it before any comparison is made. An empty
      // list leaves items empty, with no headers.
      String year = "";

      int index;
      for(index = 0; index < size; ++index) {
         SearchResult result = list.get(index);
         List<SearchItem> target;
         SearchItem item;
         // The first result always gets a header of its own year.
         if (index == 0) {
            year = result.getYear();
            this.items.add(new SearchItem(year));
            target = this.items;
            item = new SearchItem(result);
         } else {
            // Only a change from the previous result's year adds a header, so the input must
            // already be grouped by year. Years 2024, 2023, 2024 would give three headers, showing
            // 2024 twice.
            if (!Intrinsics.areEqual(year, result.getYear())) {
               year = result.getYear();
               this.items.add(new SearchItem(year));
            }

            target = this.items;
            item = new SearchItem(result);
         }

         target.add(item);
      }

   }

   /**
    * Finds the date, subject and calendar views once, at construction. The root view is kept so
    * binding can switch its background.
    */
   public static final class EntryViewHolder extends RecyclerView.ViewHolder {
      private TextView dateView;
      private ImageView calendarView;
      private View rootView;
      private TextView subjectView;

      public EntryViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         this.rootView = itemView;
         View view = itemView.findViewById(R.id.adapter_date);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.adapter_date)");
         this.dateView = (TextView)view;
         view = itemView.findViewById(R.id.adapter_subject);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.adapter_subject)");
         this.subjectView = (TextView)view;
         view = itemView.findViewById(R.id.adapter_calendar);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.adapter_calendar)");
         this.calendarView = (ImageView)view;
      }

      public final ImageView getCalendarView() {
         return this.calendarView;
      }

      public final TextView getDateView() {
         return this.dateView;
      }

      public final View getRootView() {
         return this.rootView;
      }

      public final TextView getSubjectView() {
         return this.subjectView;
      }
   }

   /**
    * Receives the id of the result whose calendar icon was tapped.
    */
   public interface OnSearchClickListener {
      void onSearchClick(String id);
   }

   /**
    * Holds the single text view that shows a header row's year.
    */
   public static final class YearViewHolder extends RecyclerView.ViewHolder {
      private TextView yearView;

      public YearViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         View view = itemView.findViewById(R.id.adapter_year);
         Intrinsics.checkNotNullExpressionValue(view, "itemView.findViewById(R.id.adapter_year)");
         this.yearView = (TextView)view;
      }

      public final TextView getYearView() {
         return this.yearView;
      }
   }
}
