/*
 * Extends Document with a list uuid and a state code that starts at STATE_UNKNOWN, plus the
 * installed copy the document was compared against.
 */
package com.DradeNor.database.model.airports;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public class DocumentListItem extends Document {
    public final int mUuid;
    public int mDocumentState = DocumentStateUtil.STATE_UNKNOWN;
    public Document mInstalledDocument;

    public DocumentListItem(int uuid, String docid, String docType, String displayName, String origFileName, String airportUrn, String section, long fileSize, String heading, String userEmail, String effectiveDate, String effectiveEndDate) {
        super(docid, docType, displayName, origFileName, airportUrn, section, fileSize, heading, userEmail, effectiveDate, effectiveEndDate);
        this.mUuid = uuid;
    }

    public int getUuid() {
        return mUuid;
    }

    /**
     * The allowed range, -4 to 2, spans the DocumentStateUtil constants. The installed document
     * may be null, as it is when the state is STATE_NOT_DOWNLOADED.
     */
    public void includeInstalledDocument(@IntRange(from = -4L, to = 2L) int documentState, @Nullable Document installedDocument) {
        this.mDocumentState = documentState;
        this.mInstalledDocument = installedDocument;
    }

    public int getDocumentState() {
        return mDocumentState;
    }

    /**
     * Changes only the state and keeps the stored installed document.
     */
    public void setDocumentState(int documentState) {
        this.mDocumentState = documentState;
    }
}
