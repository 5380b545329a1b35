package fentetec.Event;

import java.util.ArrayList;
import java.util.List;

import fentetec.Exceptions.InvalidLocationException;

/**
 * @hide
 * An app event: tags, URL, event name, date and an optional location. Wrapped by {@link FentetecEvent}, stored on
 * disk by the queue and sent by the sender.
 */
public class STEvent implements Cloneable {

    /**
     * Events older than this (one week, in milliseconds) are expired and never sent.
     */
    private static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

    private ArrayList<String> tags = new ArrayList<String>();
    private String url;
    private String event;
    private long date;
    private double latitude;
    private double longitude;
    private boolean hasLocation = false;

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void addTags(ArrayList<String> tags) {
        this.tags.addAll(tags);
    }

    public List<String> getTags() {
        return tags;
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return url != null;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public boolean hasEvent() {
        return event != null;
    }

    /**
     * @param date The date of the event in milliseconds since the epoch.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    /**
     * Set the location of the event.
     *
     * @param latitude Latitude, from -90 to 90.
     * @param longitude Longitude, from -180 to 180.
     * @throws InvalidLocationException Throws if either value is out of its range; the location is left unchanged.
     */
    public void setLocation(double latitude, double longitude) throws InvalidLocationException {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new InvalidLocationException();
        }
        this.latitude = latitude;
        this.longitude = longitude;
        hasLocation = true;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    /**
     * Returns <code>true</code> if the event holds at least one tag, URL or event name.
     *
     * @return <code>true</code> if the event can be sent
     */
    public boolean isValid() {
        return hasTags() || hasUrl() || hasEvent();
    }

    /**
     * Returns <code>true</code> once the event's date is more than one week old.
     *
     * @return <code>true</code> if the event is too old to be sent
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - date > MAX_AGE;
    }

    /**
     * Returns a copy of this event that holds its own list of tags.
     */
    @Override
    public STEvent clone() {
        try {
            STEvent copy = (STEvent) super.clone();
            copy.tags = new ArrayList<String>(tags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
