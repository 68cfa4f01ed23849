/*
 * Holds one SNAP_UPLOAD_DATA row. After an insert, SnapUploadDataDao stores the generated row id
 * in id. duration and ttl are required numbers, and the two strings may be null.
 */
package ru.pelraro.dao;

/**
 * A snap upload in progress; its id ties the upload record to the snap.
 */
public class SnapUploadData {
    public Long id;
    public int duration;
    public long ttl;
    public String parameters;
    public String settings;

    public SnapUploadData(Long id, int duration, long ttl, String parameters, String settings) {
        this.id = id;
        this.duration = duration;
        this.ttl = ttl;
        this.parameters = parameters;
        this.settings = settings;
    }
}
