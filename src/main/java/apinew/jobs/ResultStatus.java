/*
 * Defines the integer status codes that jobs compare in onJobStatusUpdate, and an IntDef
 * annotation that lets lint limit annotated ints to these six values.
 */
package apinew.jobs;

import androidx.annotation.IntDef;

public interface ResultStatus {

    int STATUS_ON_STARTED = 0x0;
    int STATUS_ON_PROGRESS = 0x1;
    int STATUS_ON_FINISHED = 0x2;
    int STATUS_ON_CANCELED = 0x3;
    int STATUS_ON_ERROR = 0x4;
    int STATUS_NO_INTERNET = 0x5;

    @IntDef({STATUS_ON_STARTED, STATUS_ON_PROGRESS, STATUS_ON_FINISHED, STATUS_ON_CANCELED, STATUS_ON_ERROR, STATUS_NO_INTERNET})
    @interface JobStatus {
    }
}
