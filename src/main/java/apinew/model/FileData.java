package apinew.model;

import java.util.List;

/**
 * No SerializedName annotations and no constructor; all three fields are null until set, and the getters
 * return them unchanged.
 */
public class FileData {

    public String response;

    public List<String> messages;

    public String ifplid;

    public String getIfplid() {
        return ifplid;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "FileData{" +
                "response='" + response + '\'' +
                ", messages=" + messages +
                ", ifplid='" + ifplid + '\'' +
                '}';
    }
}
