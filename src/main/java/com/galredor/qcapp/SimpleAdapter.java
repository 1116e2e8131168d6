/*
 * Shows a list of Contact rows whose first row is a highlighted header, and lets a search narrow
 * the rows below it. getView draws each row from itemList. The filter always searches
 * mStringFilterList, the list given to the constructor. It publishes its result by swapping
 * itemList and asking the list to redraw. Every non-empty search keeps the header at position 0,
 * so its grey styling stays in place. The longer constructor also keeps a message, the message's
 * last space-separated word and an id.
 */
package com.galredor.qcapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimpleAdapter extends ArrayAdapter<Contact> implements Filterable {

    private Context context;
    private List<Contact> itemList;
    SQLiteDatabase db;
    String tempmsg;
    String ticketid;
    String msg;

    public SimpleAdapter(List<Contact> itemList, Context context, String s,String id,SQLiteDatabase db)
    {
        super(context, android.R.layout.simple_list_item_1, itemList);
        this.itemList = itemList;
        this.context = context;
        this.db=db;
        // mStringFilterList keeps the constructor's list as the search source. setItemList does
        // not change it, so later searches still start from this list.
        this.mStringFilterList = itemList;
        // Splits on single spaces and keeps the last piece. For "close ticket 42", parts is
        // ["close","ticket","42"] and tempmsg becomes "42".
        String parts[] =s.split(" ");
        tempmsg = parts[parts.length-1];


        this.msg =s;

        this.ticketid =id;
    }
    public SimpleAdapter(List<Contact> itemList, Context context, SQLiteDatabase db) {

        super(context, android.R.layout.simple_list_item_1,itemList);
        this.itemList = itemList;
        this.context = context;
        this.db=db;
        this.mStringFilterList = itemList;
    }

    @Override
    public int getCount() {
        if (itemList != null)
            return itemList.size();
        return 0;
    }

    @Override
    public Contact getItem(int position) {
        if (itemList != null)
            return itemList.get(position);
        return null;
    }


    /**
     * Each id comes from the Contact's hashCode, so contacts with equal hashes share an id. With
     * no list, the id is 0.
     */
    @Override
    public long getItemId(int position) {
        if (itemList != null)
            return itemList.get(position).hashCode();
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view passed back by the ListView is reused as it is; a new row is inflated only when
        // none is given.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.adapter_list, null);
        }

        final Contact contact = itemList.get(position);
        TextView SiteId = (TextView) convertView.findViewById(R.id.siteid);
        TextView SiteName = (TextView) convertView.findViewById(R.id.alarm);
        // The first row is the header and is shown highlighted
        if (position==0){
            // Both branches set the background because a reused view may come from the other kind
            // of row and would otherwise keep its colour.
            convertView.setBackgroundColor( Color.LTGRAY);
            SiteId.setText(contact.getSiteid());
            SiteName.setText(contact.getSitename());
        }

        else {


            SiteId.setText(contact.getSiteid());
            convertView.setBackgroundColor( Color.WHITE);
            // Data rows show the site name and location joined by a comma, e.g. name "Depot" and
            // location "North" give "Depot,North".
            SiteName.setText(contact.getSitename()+","+contact.getLocation());


        }

        return convertView;

    }
    public List<Contact> getItemList()
    {
        return itemList;
    }
    /**
     * Replaces only the displayed list and does not redraw by itself. The filter's source stays
     * the constructor's list.
     */
    public void setItemList(List<Contact> itemList)
    {
        this.itemList = itemList;
    }

    public static class ViewHolder {
        public TextView siteid;
        public TextView sitename;
        public TextView location;
    }

   //******************For Search Functionality in adapter************
    ValueFilter valueFilter;
    List<Contact> mStringFilterList;
    int loader;

    @Override
    public Filter getFilter() {

        // The filter is created once and then returned on every call.
        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();

            if(constraint != null && constraint.length()>0){
                ArrayList<Contact> filterList=new ArrayList<Contact>();

                // Keep the header row at the top of the filtered list
                filterList.add(new Contact(mStringFilterList.get(0).getSiteid(), mStringFilterList.get(0).getSitename(), mStringFilterList.get(0).getLocation(),"","","","",""));
                // The loop starts at 1 because row 0 has already been copied as the header, with
                // its last five fields left empty.
                for(int i=1;i<mStringFilterList.size();i++){
                    // The query is lowercased with the default locale on every pass. The result is
                    // the same each time, and it is compared against the lowercased id and name,
                    // so matching ignores case.
                    constraint = constraint.toString().toLowerCase(Locale.getDefault());

                    String tempSiteid = mStringFilterList.get(i).getSiteid();
                    String tempSitename = mStringFilterList.get(i).getSitename();
                    tempSiteid = tempSiteid.toLowerCase(Locale.getDefault());
                    tempSitename = tempSitename.toLowerCase(Locale.getDefault());

                    // A substring match on either field keeps the row. For example, query "ab"
                    // keeps a row with id "XAB1" because "xab1" contains "ab".
                    if((tempSiteid.contains(constraint)) || (tempSitename.contains(constraint))){

                        // Matches are copied into new Contact objects with all eight fields rather
                        // than added as the source objects.
                        filterList.add(new Contact(mStringFilterList.get(i).getSiteid(), mStringFilterList.get(i).getSitename(), mStringFilterList.get(i).getLocation(),mStringFilterList.get(i).getLatitude(),mStringFilterList.get(i).getLongitude(),mStringFilterList.get(i).getOwnername(),mStringFilterList.get(i).getContactno(),mStringFilterList.get(i).getRadius()));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;

            }else
            {
                // A null or empty query puts back the whole source list, header included.
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }

            return results;
        }

        @Override
        //Invoked in the UI thread to publish the filtering results in the user interface
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. From here getView and getCount read the filtered list until
            // the next filter pass.
            itemList=(ArrayList<Contact>) results.values;

            notifyDataSetChanged();
        }
    }
}
