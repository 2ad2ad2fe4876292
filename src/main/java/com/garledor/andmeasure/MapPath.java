/*
 * Tracks the markers of one drawn map path in three insertion-ordered collections: marker id to
 * position, marker id to Marker, and a plain list of Markers. It also holds name, description,
 * date, colors, mode and metric setting. addMarker, removeMarker and updateMarkerPosition keep the
 * collections in step and refresh each marker's title with its coordinates. Only the fields and
 * the id-to-position map are written to a Parcel, so an unparcelled path has positions but no
 * Marker objects until reAddMarkers places new markers on a map.
 */
package com.garledor.andmeasure;

import ui.MapUtils;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*===============================================================================================
	NOTES...... Controller for a drawn map area
===============================================================================================*/
public class MapPath implements Parcelable {
	
	private String name, description;
	// Markers
	private LinkedHashMap positions = new LinkedHashMap<String, LatLng>();
	/**
	 * Uses the same keys as positions; LinkedHashMap keeps insertion order, which removeLastMarker
	 * relies on.
	 */
	private LinkedHashMap markers = new LinkedHashMap<String, Marker>();
	/**
	 * Insertion-ordered list that backs indexOfMarker.
	 */
	private ArrayList markerList = new ArrayList<Marker>();
	
	private int lineColor, fillColor, mode, metricSystem;
	private Date date;
	
	
	public MapPath() { }
	
	/**
	 * The title puts latitude and longitude on separate lines, each with %f's six decimal places.
	 */
	private void updateMarkerLabel( Marker marker ) {
		marker.setTitle(String.format("Lat: %f", marker.getPosition().latitude) + 
				"\n" + String.format("Lon: %f", marker.getPosition().longitude) );
	}
	
	public void addMarker( Marker marker ) {
		positions.put(marker.getId(), marker.getPosition());
		markers.put(marker.getId(), marker);
		markerList.add(marker);
		updateMarkerLabel(marker);
	}
	
	/**
	 * Positions are copied out first because addMarker writes back into positions. The map assigns
	 * new marker ids, so positions ends up keyed by the new ids in the original order.
	 */
	public void reAddMarkers( GoogleMap map, Context context ) {
		List list = new ArrayList<LatLng>();
		for( Object obj : positions.entrySet() ) { 
			list.add( ((Map.Entry) obj).getValue() );
		}
		positions.clear();
		
		Iterator it = list.iterator();
		while( it.hasNext() ) {
			addMarker( map.addMarker( 
					MapUtils.createMarkerOptions( 
							(LatLng) it.next(),
							context
			)));
		}
	}
	
	public void clear() {
		positions.clear();
		markers.clear();
		markerList.clear();
	}
	
	public int indexOfMarker(Marker marker ) {
		return markerList.indexOf(marker);
	}
	
	/**
	 * Returns a new list in insertion order, so a caller can change it without touching the path.
	 */
	public ArrayList getPositions() {
		return new ArrayList<LatLng>( positions.values() );
	}
	
	/**
	 * Counted from positions, which after unparcelling can hold entries that have no matching
	 * Marker.
	 */
	public int getMarkerCount() {
		return positions.size();
	}
	
	/**
	 * Walks the insertion-ordered entries to reach the most recently added marker, then removes it
	 * through removeMarker. Does nothing when there are no markers.
	 */
	public void removeLastMarker() {
		Map.Entry last = null;
		if( markers != null && markers.size() > 0) {
			Iterator it = markers.entrySet().iterator();
			while( it.hasNext() ) {
				last = (Map.Entry) it.next();
			}
			if( last != null ) {
				if( markers.containsKey(last.getKey()) ) {
					removeMarker( (Marker)last.getValue() );
				}
			}
		}
		
	}
	
	/**
	 * Returns true only when the id was in positions, and only then is the marker taken off the
	 * map. The id is dropped from markers and markerList either way.
	 */
	public boolean removeMarker( Marker marker ) {
		boolean found = false;
		if( markers.containsKey(marker.getId())) {
			markers.remove(marker.getId());
		}
		if( positions.containsKey(marker.getId())) {
			positions.remove(marker.getId());
			marker.remove();
			found = true;
		}
		markerList.remove(marker);
		return found;
	}
	
	/**
	 * Stores the marker's current position, for example after a drag, and refreshes its title. For
	 * an unknown id it returns false and changes nothing.
	 */
	public boolean updateMarkerPosition(Marker marker) {
		boolean found = false;
		if( positions.containsKey(marker.getId())) {
			positions.put(marker.getId(), marker.getPosition());
			updateMarkerLabel(marker);
			found = true;
		} 
		return found;
	}
	
	public String toString() {
		return "MapPath [name=" + this.name +
				", description=" + this.description + 
				", date=" + this.date + 
				", lineColor=" + this.lineColor + 
				", fillColor=" + this.fillColor +
				", mode=" + this.mode + 
				", metricSystem=" + this.metricSystem +
				", markers=" + this.positions +
				"]";
	}
	
	// Parcelable implementation
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.name);
        parcel.writeString(this.description);
        // -1 stands for no date; the Parcel constructor turns it back into null.
        long millis = -1;
        if( this.date != null ) {
                millis = this.date.getTime();
        }
        parcel.writeLong(millis);
        parcel.writeInt(this.lineColor);
        parcel.writeInt(this.fillColor);
        parcel.writeInt(this.mode);
        parcel.writeInt(this.metricSystem);
        // The count is written first so the reader knows how many key/position pairs follow.
        int positionsCount = this.positions.size();
        parcel.writeInt(positionsCount);
        if( positionsCount > 0 ) {
                for( Object obj : this.positions.entrySet() ) {
                        parcel.writeString(((Map.Entry<String, LatLng>) obj).getKey());
                        parcel.writeParcelable(((Map.Entry<String, LatLng>) obj).getValue(), flags);
                }
        }
	}
	
	public static final Parcelable.Creator<MapPath> CREATOR  = new Parcelable.Creator<MapPath>() {
		public MapPath createFromParcel(Parcel in ) {
			return new MapPath(in);
		}
	
		public MapPath[] newArray(int size) {
			return new MapPath[size];
		}
	};
	
	/**
	 * Reads values in exactly the order writeToParcel writes them, so changing one requires
	 * changing the other. markers and markerList stay empty here.
	 */
	public MapPath(Parcel in) {
		this.name = in.readString();
		this.description = in.readString();
		long millis = in.readLong();
		if( millis != -1 ) {
			this.date = new Date( millis );
		}
		this.lineColor = in.readInt();
		this.fillColor = in.readInt();
		this.mode = in.readInt();
		this.metricSystem = in.readInt();
		int posCount = in.readInt();
		
		for( int i = 0; i < posCount; i++ ) {
			this.positions.put( in.readString(), in.readParcelable(LatLng.class.getClassLoader()));
		}
	}
	
	
}
