package app.db.schema;

import android.location.Location;

import java.io.Serializable;

/**
 * Starts with status "No", no location, an empty note and no track time, so callers must check location for null.
 */
public class LocationInfo implements Serializable {
	public String status="No";
    public Location location=null;
    public String note="";
    public String trackTime="";
}
