package apinew.model;

/**
 * One stay of field 18, sent as "STAYINFO&lt;id&gt;": info. Time is kept locally only.
 */
public class StayInfo {

    public final String id;
    public final String info;
    public final String time;

    public StayInfo(String id, String info, String time) {
        this.id = id;
        this.info = info;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "StayInfo{id='" + id + "', info='" + info + "', time='" + time + "'}";
    }
}
