package com.dailypedia.dbFileDownload;

public interface PopulateDataInterface {
    /**
     * Called once the quotes database is in place, from the download's callback or by the screen
     * itself when the file was already there.
     */
    void populateQuotes();
}
