/*
 * Shows Place objects as list rows, each with a title, place name, address, open status and image,
 * after sorting them in place by a chosen key. The constructor keeps the caller's list, which is
 * also the list given to ArrayAdapter, and sorts it straight away. sort() can be called again
 * after sortType changes. getView reads the Place at each position of that sorted list and takes
 * the address, open text and image URL from its first location or its images. It then fills a
 * recycled row through a ViewHolder kept in the row's tag.
 */
package com.milezo.thebigshared;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TheListArrayAdapter extends ArrayAdapter<Place> {
    private final Activity context;
    private final List<Place> places;

    /**
     * This field is public so a caller can change the key before calling sort(). Only "number",
     * "name", "place" and "date" change the order.
     */
    public String sortType;

    static class PlacePositionComparator implements Comparator<Place> {
        String sortType;
        public PlacePositionComparator(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Place p1, Place p2) {
            // Any other sortType leaves result at 0 for every pair, so the stable Collections.sort
            // keeps the current order.
            int result = 0;
            if ("number".equals(sortType)) {
                // Positions are compared directly rather than subtracted, and equal positions
                // leave result at 0.
                if( p1.position > p2.position ) result = 1;
                if( p1.position < p2.position) result = -1;
            } else if ("name".equals(sortType)) {
                result = p1.title.compareToIgnoreCase(p2.title);
            } else if ("place".equals(sortType)) {
                result = p1.placeName.compareToIgnoreCase(p2.placeName);
            } else if ("date".equals(sortType)) {
                result = p1.visitedAt.compareTo(p2.visitedAt);
            }
            return result;
        }
    }

    static class ViewHolder {
        public TextView titleLabel;
        public TextView placeNameLabel;
        public TextView addressLabel;
        public TextView openLabel;
        public ImageView locationImageView;
    }

    public TheListArrayAdapter(Activity context, List<Place> places, String sortType) {
        super(context, R.layout.table_row_the_list, places);
        this.context= context;
        this.sortType=sortType;
        this.places=places;
        sort();
    }

    public void sort() {
        // This sorts the very list held by the superclass and by the caller, so adapter rows and
        // the caller's indexes stay in the same order.
        Collections.sort(this.places, new PlacePositionComparator(this.sortType));
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView= view;
        // The holder is only filled when a new row is inflated, because recycled rows already
        // carry a holder in their tag.
        ViewHolder viewHolder= new ViewHolder();

        Place place= places.get(position);
        Location location = null;
        // Only the first location in the collection's iteration order supplies the address and the
        // open status.
        if (place.locations.size() > 0) {
            location = (Location) place.locations.toArray()[0];
        }

        String address = null;
        if (location == null) address = "Roving - see twitter";
        else address = location.address1;

        String open = null;
        if( location == null) open = "times vary";
        else if (location.isOpen()) open = "open";
        else open = "closed";

        // Use the place's own image, otherwise the first image found on any of its locations
        Image image = null;
        if (place.images.size() > 0) {
            image = (Image) place.images.toArray()[0];
        } else {
            for (Object element : place.locations.toArray()) {
                Location loc = (Location) element;
                if (loc.images.size() > 0) {
                    image = (Image) loc.images.toArray()[0];
                    break;
                }
            }
        }
        // With no image the URL stays empty, and placeholder_food is passed as the default
        // drawable.
        String url = "";
        if (image != null) url = image.largeUrl;

        if (rowView == null) {
            LayoutInflater inflater= context.getLayoutInflater();
            rowView= inflater.inflate(R.layout.table_row_the_list, null);

            viewHolder.titleLabel= (TextView) rowView.findViewById(R.id.titleLabel);
            viewHolder.placeNameLabel= (TextView) rowView.findViewById(R.id.placeNameLabel);
            viewHolder.addressLabel= (TextView) rowView.findViewById(R.id.addressLabel);
            viewHolder.openLabel= (TextView) rowView.findViewById(R.id.openLabel);
            viewHolder.locationImageView= (ImageView) rowView.findViewById(R.id.locationImageView);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder= (ViewHolder) rowView.getTag();

        // For example, position 4 and title "Tacos" give "4. Tacos".
        holder.titleLabel.setText(place.position + ". " + place.title);
        holder.placeNameLabel.setText(place.placeName);
        holder.addressLabel.setText(address);

        // For example, a price() of "$$" with an open location gives "$$ • open".
        String priceAndOpen = place.price() + " " + '\u2022' + " " + open;
        holder.openLabel.setText(priceAndOpen);
        UrlImageViewHelper.setUrlDrawable(holder.locationImageView, url, R.drawable.placeholder_food);

        return rowView;
    }
}
