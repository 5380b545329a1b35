package fentetec.Event;

import java.util.ArrayList;

import fentetec.Exceptions.InvalidLocationException;
import fentetec.Exceptions.InvalidFentetecEventException;
import fentetec.Utilities.Logger;

/**
 * Constructs a new FentetecEvent holding tags, URL, event name and location.
 */
public class FentetecEvent {

    private STEvent event = new STEvent();

    private FentetecEvent(Builder builder) {
        // The event is cloned so this FentetecEvent holds an STEvent instance separate from the
        // builder's, which can go on being changed and built again.
        event = builder.stevent.clone();
    }

    /**
     * This returns the held instance itself, so changes made through it affect this FentetecEvent.
     */
    public STEvent getSTEvent() {
        return event;
    }

    /**
     * Builder class for {@link fentetec.Event.FentetecEvent} objects.
     */
    public static class Builder {

        private STEvent stevent = new STEvent();

        /**
         * Add an STEvent tag on the user as soon as the event occurs.
         *
         * @param tag An STEvent tag to add to the user.
         * @return Implementation of Builder.
         */
        public Builder tag(String tag) {
            stevent.addTag(tag);
            return this;
        }

        /**
         * Add multiple STEvent tags on the user as soon as the event occurs.
         *
         * @param tags STEvent tags to add to the user.
         * @return Implementation of Builder.
         */
        public Builder tags(ArrayList<String> tags) {
            stevent.addTags(tags);
            return this;
        }

        /**
         * Store an STEvent URL to record the page or deep link the user is navigating to.
         *
         * @param url An STEvent URL to store.
         * @return Implementation of Builder.
         */
        public Builder url(String url) {
            stevent.setUrl(url);
            return this;
        }

        /**
         * Record the name of the occurred STEvent.
         *
         * @param event The name of the occurred event
         * @return Implementation of Builder
         */
        public Builder event(String event) {
            stevent.setEvent(event);
            return this;
        }

        /**
         * Attach a location (latitude, longitude) to the app STEvent.
         * An invalid location is logged and ignored.
         *
         * @param latitude The latitude of the location to be added.
         * @param longitude The longitude of the location to be added.
         * @return Implementation of Builder
         */
        public Builder location(double latitude, double longitude) {
            try {
                stevent.setLocation(latitude, longitude);
            } catch (InvalidLocationException e) {
                // An invalid pair is only logged. The chain continues and build() can still
                // succeed.
                Logger.e(e.getMessage());
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Validates FentetecEvent object and returns built FentetecEvent object.
         * @return Implementation of FentetecEvent
         * @throws InvalidFentetecEventException Throws if no tag, URL or event is provided
         */
        public FentetecEvent build() throws InvalidFentetecEventException {
            // Validity is checked first, so an invalid builder never gets a date.
            if (!stevent.isValid()) {
                throw new InvalidFentetecEventException();
            }
            // The date is stamped when build() is called, not when the event is queued or sent.
            // Calling build() again restamps the builder's event.
            stevent.setDate(System.currentTimeMillis());
            return new FentetecEvent(this);
        }
    }
}
