/*
 * Holds one storage location: a mount path, a display label and its free space in megabytes. The
 * fields are public and also exposed through getters and setters. The constructor leaves free
 * space at 0.
 */
package utils;

public class StorageItem {

    public String mount;
    public String label;
    public long availableSpaceMB;

    public StorageItem(String mount, String label) {
        this.mount = mount;
        this.label = label;
    }

    public long getAvailableSpaceMB() {
        return availableSpaceMB;
    }

    public String getLabel() {
        return label;
    }

    public String getMount() {
        return mount;
    }

    public void setAvailableSpace(long availableSpaceMB) {
        this.availableSpaceMB = availableSpaceMB;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }
}
