/*
 * Renders each Site as a row showing its id, a 30% thumbnail decoded from its stored image path,
 * and controls to enlarge the photo or send the device's location for that site. getView builds
 * every row and its click handlers. Those handlers look up their site by the row's position in
 * itemList at click time. A location tap asks GPSTracker for coordinates and uploads them through
 * multipart_upload6. When the reply is Success, it writes them into the trbltckt row. Searching
 * narrows itemList to sites whose id starts with the query, always reading the constructor's list
 * kept in mStringFilterList.
 */
package com.galredor.qcapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SitelistAdapter extends ArrayAdapter<Site> implements Filterable {

    private Context context;
    private List<Site> itemList;
    SQLiteDatabase db;
    String siteid;
    Site currentSite;
    Bitmap bitampimage;
    static File imagePath;

    public SitelistAdapter(List<Site> itemList, Context context, SQLiteDatabase db) {

        super(context, android.R.layout.simple_list_item_1,itemList);
        this.itemList = itemList;
        this.context = context;
        this.db=db;
        // itemList and mStringFilterList start as the same list. The filter later swaps itemList
        // but always reads mStringFilterList.
        this.mStringFilterList = itemList;
    }

    @Override
    public int getCount() {
        if (itemList != null)
            return itemList.size();
        return 0;
    }

    @Override
    public Site getItem(int position) {
        if (itemList != null)
            return itemList.get(position);
        return null;
    }


    @Override
    public long getItemId(int position) {
        // Each id comes from Site.hashCode. With no list, the id is 0.
        if (itemList != null)
            return itemList.get(position).hashCode();
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;


             // A new row is inflated on every call and convertView is not reused, so each row gets
             // fresh views and listeners.
             holder= new Holder();
             final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             convertView = layoutInflater.inflate(R.layout.siteinfo_list, null);


            holder.tv = (TextView) convertView.findViewById(R.id.siteid);
            holder.cam = (Button) convertView.findViewById(R.id.cam);
            holder.loc = (Button) convertView.findViewById(R.id.capture);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            // currentSite is a shared field, reassigned on every bind. The click handlers below
            // read their own row through position.
            currentSite = itemList.get(position);
            holder.tv.setText(currentSite.getSiteid());


             try{
                 final int bitmapWidth, bitmapHeight;

                 // If decodeFile returns null for a path it cannot decode, getWidth throws into
                 // the catch below and the row shows no thumbnail.
                 bitampimage = BitmapFactory.decodeFile(currentSite.getImgname());

                 bitmapWidth = bitampimage.getWidth();
                 // Each side is 30% of the original, truncated, so a 2000x1500 photo becomes
                 // 600x450.
                 int newWidth = (int) (bitmapWidth*0.3);

                 bitmapHeight = bitampimage.getHeight();
                 int newHeight = (int) (bitmapHeight*0.3);

                Bitmap scaled_image = Bitmap.createScaledBitmap(bitampimage, newWidth, newHeight, true);
                holder.img.setImageBitmap(scaled_image);

                 // The full-size bitmap is released from the field once the scaled copy is set on
                 // the row.
                 bitampimage = null;
             }catch (Exception e){
                 e.printStackTrace();
             }
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        // The dialog shows whatever bitmap this row's ImageView holds at the
                        // moment of the click.
                        imageviewOnclick(holder.img,itemList.get(position).getSiteid());

                    }catch(Exception e){e.printStackTrace();}
                }

            });
            holder.loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    GPSTracker mGPS = new GPSTracker(context, db);
                    // Coordinates are read only when tracking is enabled. Otherwise the user is
                    // offered the system location settings.
                    if (mGPS.getIsGPSTrackingEnabled()) {
                        Toast.makeText(context, "Location successfully captured", Toast.LENGTH_SHORT).show();
                        final String lat = String.valueOf(mGPS.latitude);
                        final String longi = String.valueOf(mGPS.longitude);
                        String siteid = itemList.get(position).getSiteid();

                        // Coordinates are compared as strings. If either one is exactly "0.0",
                        // nothing is uploaded and the no-signal toast shows instead; for example,
                        // lat 0.0 with longi 12.5 takes the else branch.
                        if (!lat.equals("0.0") && !longi.equals("0.0")) {
                            // The anonymous subclass overrides onPostExecute so the local table is
                            // only changed when the task finishes. Response and db1 are inherited
                            // from multipart_upload6.
                            multipart_upload6 location = new multipart_upload6(context, lat, longi, itemList.get(position).getSiteid(), db) {
                                @Override
                                protected void onPostExecute(String result) {
                                    try {
                                        // Only a reply equal to "Success", ignoring case, writes
                                        // the coordinates. Any other reply leaves the row
                                        // unchanged.
                                        if (Response.equalsIgnoreCase("Success")) {
                                            String sql1 = "update trbltckt set Latitude = ? ,  Longitude = ? where SiteId = ?";
                                            // The update uses lat, longi and the siteid read at
                                            // click time, so a filter change after the click
                                            // cannot move it to another row.
                                            db1.execSQL(sql1, new Object[]{lat, longi, siteid});
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            location.execute("https://sites.example:8000/api/updatesite");
                        } else {
                            Toast.makeText(context, "GPS signal not found", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        try {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                            final String message = "GPS is disabled in your device. Enable it?";
                            // Because the dialog is not cancelable, only its two buttons close it.
                            alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Nothing here retries the capture. The user taps the button
                                    // again after turning GPS on.
                                    Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    context.startActivity(callGPSSettingIntent);
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        return convertView;
    }
    public List<Site> getItemList() {
        return itemList;
    }

    public void setItemList(List<Site> itemList) {
        this.itemList = itemList;
    }

    //******************For Search Functionality in adapter************
    ValueFilter valueFilter;
    List<Site> mStringFilterList;

    @Override
    public Filter getFilter() {

        // The filter is created once and reused for every query.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<Site> filterList = new ArrayList<Site>();
                for (int i = 0; i < mStringFilterList.size(); i++) {

                    int length = constraint.length();
                    // Prefix match on the site id; ids shorter than the query cannot match
                    String id = mStringFilterList.get(i).getSiteid();
                    // For example, query "ab" keeps "AB12" because its first two characters equal
                    // "AB" when case is ignored, but it drops "XAB1". The length check runs first
                    // so substring never gets an end past the id.
                    if (id.length() >= length && (constraint.toString().equalsIgnoreCase(id.substring(0, length)))) {
                        // Matches are copied into new Site objects holding the id and image name.
                        filterList.add(new Site(mStringFilterList.get(i).getSiteid(), mStringFilterList.get(i).getImgname()));

                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty query puts the whole constructor list back.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        //Invoked in the UI thread to publish the filtering results in the user interface
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here getView, getCount and the click handlers all index into the filtered list.
            itemList = (ArrayList<Site>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Reuses the thumbnail already in the row rather than decoding the file again, so the dialog
     * shows it at thumbnail size, cropped to fill. If the row's drawable is missing or is not a
     * BitmapDrawable, the exception is caught and no dialog opens.
     */
    public void imageviewOnclick(ImageView img, String siteid) {
        try{
            Bitmap preview =( (BitmapDrawable) img.getDrawable() ).getBitmap();
            this.siteid =siteid;
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.siteimg_dialog);
            ImageView image = (ImageView) dialog.findViewById(R.id.image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(preview);

            Button dialogButton = (Button) dialog.findViewById(R.id.button);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Holds one row's views, and getView creates a new one for each row. cam is looked up here,
     * but its listener is attached by SiteinfoActivity.
     */
    public class Holder {
        TextView tv;
        Button cam, loc;
        ImageView img;
    }
}
